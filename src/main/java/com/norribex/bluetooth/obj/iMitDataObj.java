/*
 * Decodes one meter packet into four display lines with units, an error text and a mark for an
 * error or an OL line. The constructor reads the header bytes: error code, mode, location and unit
 * index. It then builds four big-endian 32-bit values from bytes 8 to 23 and picks a unit for each
 * line from the mode and unit index. Each line is formatted through GetLineText, which calls
 * datatoString. The setters only overwrite stored results and do not reformat anything.
 */
package com.norribex.bluetooth.obj;

import com.norribex.bluetooth.BleUtil;

public class iMitDataObj extends BaseIMITDataObj {

    private int markType;
    private int measureLocation;
    private int recMode;
    private int cadvalue;
    private String strUnit;
    private String strResultUnit;
    private String[] lineUnitArray;
    private String line1Unit;
    private int measuredata[];
    private int databuf[];
    private String errorStr;
    private int errorCode;
    private String strDataline1;
    private String strDataline2;
    private String strDataline3;
    private String strDataline4;

    /**
     * Null or empty input leaves every field at its default. Otherwise the buffer needs at least
     * 24 bytes, and byte 7 must be 0 to 5 to index arrayUnit, or the reads below throw.
     */
    public iMitDataObj(byte[] databuf) {
        if (databuf == null || databuf.length <= 0) {
            return;
        }

        BleUtil.dec_hex(databuf);

        //过滤符号位
        this.databuf = new int[databuf.length];
        for (int i = 0; i < databuf.length; i++) {
            // Maps signed bytes to 0..255. Byte -1 gives (256 - 1) % 256 = 255, and byte 5 gives
            // 261 % 256 = 5.
            this.databuf[i] = (256 + (int) databuf[i]) % 256;
        }

        // 0xF0 means no mark and 0xFF means an error. A value of 0 to 3, set further down, names
        // the first line that holds OL.
        this.markType = 0xF0;

        //获取error标识和工作模式
        this.errorCode = this.databuf[4];
        if (this.errorCode != 0) {
            this.markType = 0xFF;
        }

        // Codes not listed leave errorStr null, so GetLineText(3) then returns null.
        switch (this.errorCode) {
            case 0xCC:
                this.errorStr = "Triangular Relationship";
                break;
            case 0xD0:
                this.errorStr = "Over Range";
                break;
            case 0xFF:
                this.errorStr = "Hardware Applause";
                break;
        }

        this.recMode = this.databuf[5];
        this.measureLocation = this.databuf[6];

        String arrayUnit[] = {" ", "m", "in", "in+", "ft", "ft&in"};
        // Index 0 gives a blank unit. No branch of datatoString matches it, so those lines come
        // out null.
        this.strUnit = arrayUnit[this.databuf[7]];

        //获取测量值
        measuredata = new int[4];
        for (int i = 0; i < measuredata.length; ++i) {
            measuredata[i] = ((this.databuf[i * 4 + 8] << 24) & 0xFF000000);
            measuredata[i] |= ((this.databuf[i * 4 + 9] << 16) & 0x00FF0000);
            measuredata[i] |= ((this.databuf[i * 4 + 10] << 8) & 0x0000FF00);
            measuredata[i] |= (this.databuf[i * 4 + 11] & 0x000000FF);
        }

        // When the first value is empty, modes 0x15/0x16 switch the base unit to area and
        // 0x17/0x18 switch it to volume. The unit is metric when the unit index is 1 and feet
        // otherwise.
        if (measuredata[0] == 0xEFFFFFFF) {
            if (this.recMode == 0x15 || this.recMode == 0x16) {
                if (this.databuf[7] == 1) {
                    this.strUnit = "m\u00B2";
                } else {
                    this.strUnit = "ft\u00B2";
                }
            }
            if (this.recMode == 0x17 || this.recMode == 0x18) {
                if (this.databuf[7] == 1) {
                    this.strUnit = "m\u00B3";
                } else {
                    this.strUnit = "ft\u00B3";
                }
            }
        }

        //设置单位
        if (this.recMode == 0x08 || this.recMode == 0x0D
                || this.recMode == 0x0E
                || this.recMode == 0x0F || this.recMode == 0x10) {
            // These modes show degrees on the first line. datatoString divides by ten, so 455
            // shows as 45.5.
            this.line1Unit = "\u00B0";
        } else {
            this.line1Unit = this.strUnit;
        }

        // The result line gets an area unit in modes 0x03, 0x15 and 0x16, and a volume unit in
        // 0x04, 0x17 and 0x18. Only unit index 1 gives metric; any other index gives square or
        // cubic feet.
        switch (this.recMode) {
            case 0x03:
            case 0x15:
            case 0x16:
                if (this.databuf[7] == 1) {
                    this.strResultUnit = "m\u00B2";
                } else {
                    this.strResultUnit = "ft\u00B2";
                }
                break;
            case 0x04:
            case 0x17:
            case 0x18:
                if (this.databuf[7] == 1) {
                    this.strResultUnit = "m\u00B3";
                } else {
                    this.strResultUnit = "ft\u00B3";
                }
                break;
            default:
                this.strResultUnit = this.strUnit;
                break;
        }

        // Only the first and last lines can differ from the base unit; the two middle lines always
        // use it.
        this.lineUnitArray = new String[4];
        this.lineUnitArray[0] = this.line1Unit;
        this.lineUnitArray[1] = this.strUnit;
        this.lineUnitArray[2] = this.strUnit;
        this.lineUnitArray[3] = this.strResultUnit;

        if (this.errorCode == 0) {
            int i = 0;
            if (this.recMode == 0x0D || this.recMode == 0x0E
                    || this.recMode == 0x0F
                    || this.recMode == 0x10) {
                i = 1;  //CAD只判断Result
            }
            for (; i < 4; i++) {
                if (this.measuredata[i] == 0xEFFFFFFE) {
                    //=>OL，对应的第几行就是值
                    this.markType = i;
                    break;
                }
            }
        }
        //状态图展示数据
        strDataline1 = GetLineText(0);
        strDataline2 = GetLineText(1);
        strDataline3 = GetLineText(2);
        strDataline4 = GetLineText(3);

        //CAD表记录最后一个数据Result
        this.cadvalue = measuredata[3];
    }

    public iMitDataObj() {

    }

    /**
     * Raw values are thousandths of a metre, so 1234 with m gives 1.234. Imperial units first
     * multiply by 39.37 inches or 3.281 feet per metre. A unit with no branch here returns null.
     */
    public String datatoString(int data, String strunit) {
        String tempString = null;
        double tempdata = 0.0;

        if (data == 0xEFFFFFFF) {
            //空值
            return "";
        } else if (data == 0xEFFFFFFE) {
            //OL
            return "- - -";
        }

        // Trace with data 1000 and ft&in: 39370 thousandths of an inch, ft = 3, remainder 3370, q
        // = 3, FinBui = 370, up = 370*16/1000 = 5, giving 3'03" 5/16. in+ keeps all whole inches
        // in q and prints no feet.
        if (strunit.equals("ft&in") || strunit.equals("in+")) {
            tempdata = (float) (data * 39.37);
            int ft = 0;
            ft = (int) (tempdata / 12 / 1000);
            if (strunit.equals("ft&in")) {
                tempdata = tempdata - ft * 1000 * 12;
            }
            int q = 0;
            q = (int) (tempdata / 1000);
            int i = 0;
            int up = 0;
            int down = 0;
            int FinBui = 0;
            int temp = 0;
            FinBui = (int) (tempdata - q * 1000);
            temp = FinBui;

            up = temp * 16 / 1000;
            down = 16;

            // Reduces the sixteenths by halving up to three times. up 8 goes 8/16, 4/8, 2/4, then
            // 1/2.
            for (i = 0; i < 3; i++) {
                if (up % 2 == 0) {
                    up = up / 2;
                    down = down / 2;
                } else
                    break;
            }

            // Any negative part selects the other branch, which prints absolute values after a
            // U+2010 hyphen.
            if (ft >= 0 && q >= 0 && up >= 0 && down >= 0) {
                if (up == 0) {
                    //不用输出1/16
                    if (strunit.equals("ft&in"))
                        tempString = String.format("%d'%d%d\"", ft,
                                q / 10, q % 10);
                    else
                        tempString = String.format("%d", q);
                } else {
                    if (strunit.equals("ft&in"))
                        tempString = String.format("%d'%d%d\" %d/%d", ft, q / 10,
                                q % 10, up, down);
                    else
                        tempString = String.format("%d  %d/%d", q, up, down);
                }
            } else {
                if (up == 0) {
                    //不用输出1/16
                    if (strunit.equals("ft&in"))
                        tempString = String.format("\u2010%d'%d%d\"", Math.abs(ft), Math.abs(q / 10), Math.abs(q % 10));
                    else
                        tempString = String.format("\u2010%d", Math.abs(q));
                } else {
                    if (strunit.equals("ft&in"))
                        tempString = String.format("\u2010%d'%d%d\" %d/%d", Math.abs(ft), Math.abs(q / 10), Math.abs(q % 10),
                                Math.abs(up), Math.abs(down));
                    else
                        tempString = String.format("\u2010%d  %d/%d", Math.abs(q), Math.abs(up), Math.abs(down));
                }
            }
        } else if (strunit.equals("\u00B0")) {
            tempdata = data / 10.0;
            tempString = String.format("%.1f", tempdata);
        } else if (strunit.equals("in")) {
            // Adds 0.005 before %.1f. Data 1000 gives 39.37 + 0.005 = 39.375, shown as 39.4.
            tempdata = data * 39.37;
            tempdata /= 1000;
            tempdata += 0.005;
            tempString = String.format("%.1f", tempdata);
        } else if (strunit.equals("m") || strunit.equals("m\u00B2") || strunit.equals("m\u00B3")) {
            tempdata = data / 1000.0;
            tempString = String.format("%.3f", tempdata);
        } else if (strunit.equals("ft")) {
            // 0.0005, half of the last shown digit, is subtracted before %.3f. The same step is
            // used for square and cubic feet.
            tempdata = (double) data * 3.281;
            tempdata /= 1000;
            tempString = String.format("%.3f", tempdata - 0.0005);
        } else if (strunit.equals("ft\u00B2")) {
            tempdata = (double) data * 3.281 * 3.281;
            tempdata /= 1000;
            tempString = String.format("%.3f", tempdata - 0.0005);
        } else if (strunit.equals("ft\u00B3")) {
            tempdata = (double) data * 3.281 * 3.281 * 3.281;
            tempdata /= 1000;
            tempString = String.format("%.3f", tempdata - 0.0005);
        }
        return tempString;
    }

    public String GetLineText(int line) {
        String tempstr;
        String tempunit;

        if (this.errorCode != 0) {
            switch (line) {
                case 0:
                    return "";
                case 1:
                    return "";
                case 2:
                    return "Err";
                case 3:
                    tempstr = this.errorStr;
                    return tempstr;
            }
        }

        tempunit = this.lineUnitArray[line];
        tempstr = datatoString(this.measuredata[line], tempunit);

        if (this.recMode == 11) {
            if (line == 1 && this.measuredata[line] >= 0 && this.measuredata[line] <= 60) {
                tempstr = String.format("%02d", this.measuredata[line]);
                return tempstr;
            }
            if (line == 2) {
                return "SEC";
            }
        }

        // Empty text from an empty value, and the null of an unhandled unit, get no unit appended.
        if (tempstr != null && !tempstr.equals("") && !tempunit.equals("ft&in")) {
            // in+ text is only a number, so the suffix in is added. ft&in text already carries its
            // foot and inch marks.
            if (tempunit.equals("in+")) {
                tempstr += "in";
            } else {
                tempstr += tempunit;
            }
        }
        return tempstr;
    }

    /**
     * Holds the fourth raw value from the constructor, not its formatted text.
     */
    public int getCADValue() {
        return cadvalue;
    }

    public void setCADValue(int value) {
        this.cadvalue = value;
    }

    public int getRecMode() {
        return recMode;
    }

    public void setRecMode(int recMode) {
        this.recMode = recMode;
    }

    public int getMeasureLocation() {
        return measureLocation;
    }

    public void setMeasureLocation(int measureLocation) {
        this.measureLocation = measureLocation;
    }

    public int getMarkType() {
        return markType;
    }

    public void setMarkType(int markType) {
        this.markType = markType;
    }

    public String getStrDataline1() {
        return strDataline1;
    }

    /**
     * The line setters replace stored text only. GetLineText still builds from the raw values.
     */
    public void setStrDataline1(String strDataline1) {
        this.strDataline1 = strDataline1;
    }

    public String getStrDataline2() {
        return strDataline2;
    }

    public void setStrDataline2(String strDataline2) {
        this.strDataline2 = strDataline2;
    }

    public String getStrDataline3() {
        return strDataline3;
    }

    public void setStrDataline3(String strDataline3) {
        this.strDataline3 = strDataline3;
    }

    public String getStrDataline4() {
        return strDataline4;
    }

    public void setStrDataline4(String strDataline4) {
        this.strDataline4 = strDataline4;
    }
}
