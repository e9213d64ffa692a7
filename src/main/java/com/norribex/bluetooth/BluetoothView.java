/*
 * Dialog that lists nearby Bluetooth devices, connects to the one the user taps, and passes
 * connection state and decoded meter data to one registered listener. onCreate builds the views
 * and registers a callback on the BleLibClass singleton. Each device that callback reports goes
 * through addlistview into listmap, and listmap backs the SimpleAdapter. The search button clears
 * the list, starts the scan and starts two indicators: a spinning animation and a dot ticker run
 * by the handler. A Connecting state stops both indicators.
 */
package com.norribex.bluetooth;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.velrotro.imit.protocol.Protocol6650;
import com.velrotro.imitble.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** * 蓝牙连接的View * */
public class BluetoothView extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	public static BluetoothSocket btSocket;
	private String tag = this.getClass().getSimpleName();
	private boolean debug = false;

	/**
	 * Logs only when debug is true. With the field fixed at false, nothing is written.
	 */
	private void showLog(String text) {
		if (debug) {
			Log.e(tag, text);
		}
	}

	private boolean chicksearch = false;// 记录是否已经搜索过

	private RotateAnimation mAnim;
	private String PREFS_NAME = "BluetoothDeviceName";

	private OnBlueViewCallBack onBlueViewCallBack;

	private TextView title;// 提示信息
	private Button search;// 搜索
	private Context context;// 关联activity

	private ListView listview;// 数据列表
	private View listviewlongVIew;
	private SimpleAdapter listadapter;// 数据列表适配器
	private List<Map<String, Object>> listmap;// 数据

	private TextView tv_point;

	/** 数据 */
	private String coninfo = "";
	private String coninfo2 = "";
	private String coninfo3 = "";
	private String coninfo4 = "";
	private String parinfo = "";
	private String bluttoothMark = "";
	private String ReNamebluttooth = "";
	private BleLibClass bleLibClass;

	/**
	 * 初始化界面
	 * 
	 * @param context
	 *            Activity
	 */
	public BluetoothView(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * 初始化界面
	 * 
	 * @param context
	 *            Activity
	 * @param theme
	 *            风格
	 */
	public BluetoothView(Context context, int theme) {
		super(context, theme);
		this.context = context;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialoglayout);
		// Status texts are loaded once here. coninfo is shown when a row is tapped, and coninfo3
		// on Connected or Service.
		coninfo = RtoString(R.string.Bluetooth_ConnectInfo1);
		coninfo2 = RtoString(R.string.Bluetooth_ConnectInfo2);
		coninfo3 = RtoString(R.string.Bluetooth_ConnectInfo3);
		coninfo4 = RtoString(R.string.Bluetooth_ConnectInfo4);
		parinfo = RtoString(R.string.Bluetooth_Parinfo5);
		bluttoothMark = RtoString(R.string.Bluetooth_Rename1);
		ReNamebluttooth = RtoString(R.string.Bluetooth_Rename2);
		// Created here so each onCreate starts with an empty MAC list. addlistview relies on it
		// being non-null, which holds because the callback that feeds it is registered later in
		// this method.
		lstDevicesMAC = new ArrayList<String>();
		mAnim = (RotateAnimation) AnimationUtils.loadAnimation(context,
				R.anim.rotating);

		tv_point = (TextView) findViewById(R.id.tv_point);
		search = (Button) findViewById(R.id.dialog_image_search);
		search.setOnClickListener(this);

		title = (TextView) findViewById(R.id.Bluetooth_dialogTitle);

		// 获得数据列表
		listview = (ListView) findViewById(R.id.dialog_listview);
		// 得到数据
		listmap = new ArrayList<Map<String, Object>>();
		// 为listview绑定事件
		listview.setOnItemClickListener(this);
		listview.setOnItemLongClickListener(this);
		// 生成适配器
		listadapter = new SimpleAdapter(getContext(), listmap,
				R.layout.dialog_listviewitem, new String[] { "name", "mac",
						"flag" }, new int[] { R.id.dialoglistviewName,
						R.id.dialoglistviewMac, R.id.dialoglistviewconnectFlag });
		// 与listview data绑定
		listview.setAdapter(listadapter);

		// 设置蓝牙回调
		bleLibClass = BleLibClass.getInstance();
		// Device reports fill the list. Data objects and state changes are forwarded to
		// onBlueViewCallBack when one is set.
		bleLibClass.setBlueCallback(new BleLibClass.BluetoothLeCallback() {

			@Override
			public void onInitState(boolean initok) {
			}

			@Override
			public void onDevice(BluetoothDevice bdevice, String name,
					String mac) {
				addlistview(bdevice);
			}

			@Override
			public void onDataObject(Protocol6650 obj) {
				if (onBlueViewCallBack != null) {
					onBlueViewCallBack.onDataObject(obj);
				}
			}

			@Override
			public void onConnectState(BluetoothStateClass bleDeviceState,
					String mac) {
				switch (bleDeviceState) {
				// Connecting ends the search display: the title changes to the searched text, the
				// search icon stops spinning, and the dot ticker loses both its text and any
				// queued tick.
				case Connecting:
					title.setText(RtoString(R.string.Bluetooth_Searched));
					if (mAnim != null) {
						mAnim.cancel();
					}
					tv_point.setText("");
					handler.removeMessages(CHANGE_TITLE_WHAT);
					break;
				// Connected and Service share the same title text.
				case Connected:
				case Service:
					title.setText(coninfo3);
					break;
				default:
					break;
				}
				// Forwarded for every state, including states that change no title.
				if (onBlueViewCallBack != null) {
					onBlueViewCallBack.onConnectState(bleDeviceState, mac);
				}
			}

			@Override
			public void onDataByteCallBack(byte[] data) {

			}
		});
	}

	@Override
	public void dismiss() {
		// Only the animation needs stopping here. The dot ticker ends itself on its next tick,
		// because isShowing() then returns false.
		if (mAnim != null) {
			mAnim.cancel();
		}
		super.dismiss();
	}

	@Override
	public void hide() {
		if (mAnim != null) {
			mAnim.cancel();
		}
		super.hide();
	}

	private List<String> lstDevicesMAC;

	/**
	 * 添加数据
	 * 
	 * @param bluetooth
	 */
	private void addlistview(BluetoothDevice bluetooth) {
		// Devices with no name or address are ignored. The MAC list drops repeat reports, so two
		// reports of one address give one row. The adapter is refreshed even when nothing was
		// added.
		if (bluetooth != null && bluetooth.getName() != null
				&& bluetooth.getAddress() != null) {
			if(!lstDevicesMAC.contains(bluetooth.getAddress())){
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("device", bluetooth);
				map.put("name", bluetooth.getName());
				map.put("mac", bluetooth.getAddress());
				listmap.add(map);
				lstDevicesMAC.add(bluetooth.getAddress());
			}
			((SimpleAdapter) listview.getAdapter()).notifyDataSetChanged();
		}
	}

	private String RtoString(int strID) {
		return getContext().getResources().getString(strID);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		return false;
	}

	// 点击连接设备
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The MAC comes from the tapped row's map. The scan is stopped after the connect request
		// is made.
		if (bleLibClass != null) {
			title.setText(coninfo);
			bleLibClass.connectDevice((String) listmap.get(position).get("mac"));
			bleLibClass.stopScanBleDevice();
		}
	}

	/**
	 * 设置标题
	 */
	public void setListViewTile(int redID) {
		// title is null until onCreate has run, so a call made before then is ignored.
		if (title != null) {
			title.setText(redID);
		}
	}

	/**
	 * 回调按钮 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_image_search:
			search.startAnimation(mAnim);
			// Removing queued ticks first keeps a single tick chain. Without it, each press would
			// add another chain and the dots would cycle faster.
			handler.removeMessages(CHANGE_TITLE_WHAT);
			handler.sendEmptyMessage(CHANGE_TITLE_WHAT);
			chicksearch = true;
			// Rows and MACs are cleared together, so devices seen in an earlier scan can be added
			// again.
			listmap.clear();
			lstDevicesMAC.clear();
			listadapter.notifyDataSetChanged();
			bleLibClass.startScanBleDevice();
			title.setText(R.string.Bluetooth_Searching);
			break;
		default:
			break;

		}
	}

	public void setBluetoothCallback(OnBlueViewCallBack onblueviewcallback) {
		// Only one listener is held. A new one replaces the old.
		if (onBlueViewCallBack != null) {
			onBlueViewCallBack = null;
		}
		onBlueViewCallBack = onblueviewcallback;
	}

	public interface OnBlueViewCallBack {
		/** 蓝牙状态 */
		void onConnectState(BluetoothStateClass state, String address);

		/** 数据返回 */
		void onDataObject(Protocol6650 obj);
	}

	private static final char SUFFIX = '.';
	private static final int CHANGE_TITLE_WHAT = 0x01;
	private static final int CHNAGE_TITLE_DELAYMILLIS = 300;
	private static final int MAX_SUFFIX_NUMBER = 3;

	// 搜索时循环显示 1~3 个点
	private Handler handler = new Handler() {
		// Dot count shown last, from 0 to 3.
		private int num = 0;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHANGE_TITLE_WHAT:
				StringBuilder sb = new StringBuilder();
				// num 0 gives one dot, 1 gives two and 2 gives three. At 3 it resets to 0, so the
				// next tick shows one dot again.
				if (num >= MAX_SUFFIX_NUMBER) {
					num = 0;
				}
				for (int i = ++num; i > 0; i--) {
					sb.append(SUFFIX);
				}
				tv_point.setText(sb.toString());

				// Reschedules every 300 ms only while the dialog is showing. Once hidden, the
				// chain stops and num resets, so the next search starts from one dot.
				if (isShowing()) {
					handler.sendEmptyMessageDelayed(CHANGE_TITLE_WHAT,
							CHNAGE_TITLE_DELAYMILLIS);
				} else {
					num = 0;
				}
				break;
			default:
				break;
			}
		}

	};
}
