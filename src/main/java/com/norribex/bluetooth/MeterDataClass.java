/*
 * Singleton that wraps each raw meter packet in a Protocol6650 object and hands it to the one
 * registered MeterDataCallback. The packet is dropped when no callback is set.
 */
package com.norribex.bluetooth;

import android.content.Context;

import com.velrotro.imit.protocol.Protocol6650;

public class MeterDataClass {
    private MeterDataCallback datacallback;

    private static MeterDataClass mymeterclass;

    public static synchronized MeterDataClass getInstance() {
        if (mymeterclass == null)
            mymeterclass = new MeterDataClass();
        return mymeterclass;
    }

    private int secondCode;

    public void loadData(Context context, byte[] data) {
        // data must hold at least two bytes. The second byte is kept unsigned.
        secondCode = getShort(data[1]);
        Protocol6650 meterdataObj = new Protocol6650(context, data);
        if (datacallback != null)
            datacallback.onMeterData(meterdataObj);
    }

    /**
     * 处理signed bytes bit等数据类型=>无符号
     *
     * @return int
     */
    public int getShort(byte b) {
        // Keeps the low 8 bits, so byte -1 becomes 255 and 0x7F stays 127.
        return (b & 0x000000FF);
    }

    public void setOnDataCallback(MeterDataCallback callback) {
        datacallback = callback;
    }

    public interface MeterDataCallback {
        void onMeterData(Protocol6650 data);
    }
}
