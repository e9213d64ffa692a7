/*
 * Turns one instrument frame into display values and text. The two-argument constructor creates
 * the ValData holders, then iniFromBytes copies the payload into unsigned ints, checks the 0x55
 * 0xAA header and branches on the mode byte to fill up to four readings and the flag fields. A
 * second pass in the same method builds the unit, parameter, result, status and test-result
 * strings, fetching labels through mContext. RCD auto sequences span several frames, so their step
 * readings, chosen sub-functions and finished slot texts live in static fields of
 * DataAnalyze_SDCard, which this class both reads and writes. Callers read the outcome through the
 * getters and getDataObjMode.
 */
package com.velrotro.imit.protocol;

import android.content.Context;
import android.util.Log;

import com.norribex.bluetooth.obj.DataObjMode;
import com.velrotro.imitble.R;

/**
 * An instance made by the two-argument constructor starts with fresh holders from initDataValue,
 * so flags one frame leaves on a ValData object don't carry into a later instance. State shared
 * between frames goes only through the DataAnalyze_SDCard statics.
 */
public class Protocol6650 {
	
	/**
	 * Only the formatting pass reads this, to fetch label strings for INSULATION, LOW_OHM,
	 * VOLTAGE, LOOP_PFC and RCD frames; EARTH frames never touch it. It stays null with the
	 * no-argument constructor.
	 */
	protected Context mContext;
	
	/**
	 * Each of the four readings comes from a two-byte word plus one format byte: ValData1 from
	 * databuf[offset+4..6], ValData2 from offset+7..9, ValData3 from offset+10..12 and ValData4
	 * from offset+13..15. EARTH, INSULATION and LOW_OHM fill only the first two.
	 */
	public ValData ValData1 ;// 显示数据1
	public ValData ValData2 ;// 显示数据2
	public ValData ValData3 ;// 显示数据3
	public ValData ValData4 ;// 显示数据4
	/**
	 * LOOP_PFC frames hand all eight x fields to this object; RCD frames hand it only the slot
	 * filed for the current step, or at replay step 0 the slots restored from the stash.
	 */
	public RCDValue RcdValue;
	
	/**
	 * Starts empty and keeps that value when iFunction falls outside EARTH to RCD, for example
	 * after a frame whose header didn't match.
	 */
	public String strfunction = "";//功能
	public String strresults;//测量数据
	public String strparameters;//测量参数
	public String strstatus;//状态标识
	public String strtestresult;//测试状态
	
	/**
	 * Set to 1 for EARTH and 0 for INSULATION and LOW_OHM; for VOLTAGE, LOOP_PFC and RCD it comes
	 * from the low nibble of the status byte, with 6 taking over when bits 0x70 of
	 * databuf[offset+12] are set.
	 */
	public int bottompicIndex;//底部图片
	
	
	public String strValue1 ;// 显示字符1
	public String strValue2 ;// 显示字符2
	public String strUnit1 ;// 显示单位1
	public String strUnit2 ;// 显示单位2
	
	/**
	 * The six labels share one width so the lines of an RCD auto result line up; each is followed
	 * by the slot text and the ms unit, e.g. "x1/2   0°  :" + "25.3" + "ms".
	 */
	private static String strLabelX12_0 = "x1/2   0°  :";// 标注x12_0
	private static String strLabelX12_180 = "x1/2   180°:";// 标注x12_180
	private static String strLabelX1_0 = "x1     0°  :";// 标注x1_0
	private static String strLabelX1_180 = "x1     180°:";// 标注x1_180
	private static String strLabelX5_0 = "x5     0°  :";// 标注x5_0
	private static String strLabelX5_180 = "x5     180°:";// 标注x5_180
	
	public String strF1Name ;// F1名称
	public String strF1Value ;// F1内容
	public String strF2Name ;// F2名称
	public String strF2Value ;// F2内容
	public String strF3Name ;// F3名称
	public String strF3Value ;// F3内容
	public String strF4Name ;// F4名称
	public String strF4Value ;// F4内容
	/**
	 * Six slot texts in the order x12_0, x12_180, x1_0, x1_180, x5_0, x5_180, built from those
	 * fields; in an RCD Auto frame without the test flag, any non-empty DataAnalyze_SDCard.data1
	 * to data6 replaces the matching text.
	 */
	public String strRCD1 ;// RCD x1/2 0°
	public String strRCD2 ;// RCD x1/2 180°
	public String strRCD3 ;// RCD x1 0°
	public String strRCD4 ;// RCD x1 180°
	public String strRCD5 ;// RCD x5 0°
	public String strRCD6 ;// RCD x5 180°
	/**
	 * Side-voltage texts filled in the VOLTAGE, LOOP_PFC and RCD passes; all three read "---" when
	 * dNpe holds the no-data value 5.000001E06.
	 */
	public String strNpe ;// NPE
	public String strLpe ;// LPE
	public String strLn ;// LN
	public String strUL ;// UL
	public String strUF ;// UF
	/**
	 * Appended to every RCD auto slot line, whatever strUnit1 holds.
	 */
	private static String unit = "ms";
	/**
	 * Set to the matching mode code by the branch that decoded the frame; on a fresh instance it
	 * stays 0 when no branch runs, and since 0 is below RCD the formatting pass then takes its
	 * first branch.
	 */
	public int iFunction ;// 功能键
	/**
	 * iSubFunc comes from databuf[0] in every mode except EARTH, and iSubFuncF2 to F4 from
	 * databuf[1] to databuf[3] in the modes that read them. The formatting pass uses them as array
	 * indexes into label tables, so each must fit its mode's table.
	 */
	public int iSubFunc ;// 子功能键
	public int iSubFuncF2 ;// 子功能键
	public int iSubFuncF3 ;// 子功能键
	public int iSubFuncF4 ;// 子功能键
	/**
	 * dUl and dUf feed the UL and UF texts; dLpe, dNpe and dLn are set together, either to the
	 * decoded side voltages or all three to 5.000001E06.
	 */
	public double dUl ;// UL
	public double dUf ;// UF
	public double dLpe ;// LPE
	public double dNpe ;// NPE
	public double dLn ;// LN
	/**
	 * Set to true when an RCD Auto frame reports step 0 while a test runs; iniFromBytes never sets
	 * it back to false.
	 */
	public boolean test=false;
	
	/**
	 * Stays null unless one of the mode branches runs.
	 */
	DataObjMode dataMode;
	
	/**
	 * Codes compared with the mode byte databuf[offset+2]. Their order matters: the formatting
	 * pass tests iFunction < RCD and indexes strfunctions by iFunction-EARTH, so EARTH to RCD must
	 * stay consecutive.
	 */
	public int EARTH=49;//地阻
	public int INSULATION=50;//绝缘
	public int LOW_OHM=51;//低欧
	public int VOLTAGE=52;//电压
	public int LOOP_PFC=53;//环路
	public int RCD=54;//RCD
	public int RCD_AUTO=55;
	/**
	 * Each mode branch decodes these from databuf[1..4] and the status bytes at offset+16 and
	 * offset+18, and the bit that feeds a flag differs between modes, so check the branch before
	 * relying on one.
	 */
	public boolean bBeepFlag,bLockFlag,bAlarmFlag,bHighFlag,bTestFlag,bTestRet;
	public boolean bCalFlag;//标定 
	public boolean bTesting;
	public boolean bHoldFlag;
	public boolean bWarnFlag;
	/**
	 * Index in databuf of the 0x55 header byte; databuf[0..4] before it hold the sub-function and
	 * switch bytes. Every measurement read is written relative to this value, so changing it moves
	 * all of them.
	 */
	public static int offset=5;
	/**
	 * Unsigned copy of the frame without its first three and last three bytes, rebuilt on each
	 * iniFromBytes call.
	 */
	int []databuf;
	public boolean bRecord;
	int []measuredata;
	/**
	 * Holds the raw mode byte of the last frame whose header matched.
	 */
	int recMode;
	public boolean isTest() {
		return test;
	}
	public void setTest(boolean test) {
		this.test = test;
	}
	public int getRecMode() {
		return recMode;
	}
	public void setRecMode(int recMode) {
		this.recMode = recMode;
	}
	public int[] getMeasuredata() {
		return measuredata;
	}
	public void setMeasuredata(int[] measuredata) {
		this.measuredata = measuredata;
	}
	public boolean isbRecord() {
		return bRecord;
	}
	public void setbRecord(boolean bRecord) {
		this.bRecord = bRecord;
	}
	public boolean isbWarnFlag() {
		return bWarnFlag;
	}
	public void setbWarnFlag(boolean bWarnFlag) {
		this.bWarnFlag = bWarnFlag;
	}
	public boolean isbCalFlag() {
		return bCalFlag;
	}
	public void setbCalFlag(boolean bCalFlag) {
		this.bCalFlag = bCalFlag;
	}
	public boolean isbBeepFlag() {
		return bBeepFlag;
	}
	public void setbBeepFlag(boolean bBeepFlag) {
		this.bBeepFlag = bBeepFlag;
	}
	public boolean isbHoldFlag() {
		return bHoldFlag;
	}
	public void setbHoldFlag(boolean bHoldFlag) {
		this.bHoldFlag = bHoldFlag;
	}
	public boolean isbLockFlag() {
		return bLockFlag;
	}
	public void setbLockFlag(boolean bLockFlag) {
		this.bLockFlag = bLockFlag;
	}
	public boolean isbAlarmFlag() {
		return bAlarmFlag;
	}
	public void setbAlarmFlag(boolean bAlarmFlag) {
		this.bAlarmFlag = bAlarmFlag;
	}
	public boolean isbHighFlag() {
		return bHighFlag;
	}
	public void setbHighFlag(boolean bHighFlag) {
		this.bHighFlag = bHighFlag;
	}
	public boolean isbTestFlag() {
		return bTestFlag;
	}
	public void setbTestFlag(boolean bTestFlag) {
		this.bTestFlag = bTestFlag;
	}
	public boolean isbTestRet() {
		return bTestRet;
	}
	public void setbTestRet(boolean bTestRet) {
		this.bTestRet = bTestRet;
	}
	public boolean isbTesting() {
		return bTesting;
	}
	public void setbTesting(boolean bTesting) {
		this.bTesting = bTesting;
	}
	public int getiFunction() {
		return iFunction;
	}
	public void setiFunction(int iFunction) {
		this.iFunction = iFunction;
	}
	public int getiSubFunc() {
		return iSubFunc;
	}
	public void setiSubFunc(int iSubFunc) {
		this.iSubFunc = iSubFunc;
	}
	public int getiSubFuncF2() {
		return iSubFuncF2;
	}
	public void setiSubFuncF2(int iSubFuncF2) {
		this.iSubFuncF2 = iSubFuncF2;
	}
	public int getiSubFuncF3() {
		return iSubFuncF3;
	}
	public void setiSubFuncF3(int iSubFuncF3) {
		this.iSubFuncF3 = iSubFuncF3;
	}
	public int getiSubFuncF4() {
		return iSubFuncF4;
	}
	public void setiSubFuncF4(int iSubFuncF4) {
		this.iSubFuncF4 = iSubFuncF4;
	}
	public double getdLpe() {
		return dLpe;
	}
	public void setdLpe(double dLpe) {
		this.dLpe = dLpe;
	}
	public double getdNpe() {
		return dNpe;
	}
	public void setdNpe(double dNpe) {
		this.dNpe = dNpe;
	}
	public double getdLn() {
		return dLn;
	}
	public void setdLn(double dLn) {
		this.dLn = dLn;
	}
	public double getdUf() {
		return dUf;
	}
	public void setdUf(double dUf) {
		this.dUf = dUf;
	}
	public double getdUl() {
		return dUl;
	}
	public void setdUl(double dUl) {
		this.dUl = dUl;
	}
	public int getBottompicIndex() {
		return bottompicIndex;
	}
	public void setBottompicIndex(int bottompicIndex) {
		this.bottompicIndex = bottompicIndex;
	}
	/**
	 * Creates no holders and no context; parsing needs both, so only the two-argument constructor
	 * yields an instance ready for iniFromBytes.
	 */
	public Protocol6650(){
		
	}
	
	/**
	 * Order matters: initDataValue must run first because iniFromBytes writes straight into the
	 * holders it creates, and mContext must be set before the formatting pass fetches labels.
	 */
	public Protocol6650(Context context,byte[] hexByte){
		mContext = context;
		
		initDataValue();
		iniFromBytes(hexByte);
	}
	
	public String getStrValue1() {
		return strValue1;
	}
	public void setStrValue1(String strValue1) {
		this.strValue1 = strValue1;
	}
	public String getStrValue2() {
		return strValue2;
	}
	public void setStrValue2(String strValue2) {
		this.strValue2 = strValue2;
	}
	public String getStrUnit1() {
		return strUnit1;
	}
	public void setStrUnit1(String strUnit1) {
		this.strUnit1 = strUnit1;
	}
	public String getStrUnit2() {
		return strUnit2;
	}
	public void setStrUnit2(String strUnit2) {
		this.strUnit2 = strUnit2;
	}
	public String getStrF1Name() {
		return strF1Name;
	}
	public void setStrF1Name(String strF1Name) {
		this.strF1Name = strF1Name;
	}
	public String getStrF1Value() {
		return strF1Value;
	}
	public void setStrF1Value(String strF1Value) {
		this.strF1Value = strF1Value;
	}
	public String getStrF2Name() {
		return strF2Name;
	}
	public void setStrF2Name(String strF2Name) {
		this.strF2Name = strF2Name;
	}
	public String getStrF2Value() {
		return strF2Value;
	}
	public void setStrF2Value(String strF2Value) {
		this.strF2Value = strF2Value;
	}
	public String getStrF3Name() {
		return strF3Name;
	}
	public void setStrF3Name(String strF3Name) {
		this.strF3Name = strF3Name;
	}
	public String getStrF3Value() {
		return strF3Value;
	}
	public void setStrF3Value(String strF3Value) {
		this.strF3Value = strF3Value;
	}
	public String getStrF4Name() {
		return strF4Name;
	}
	public void setStrF4Name(String strF4Name) {
		this.strF4Name = strF4Name;
	}
	public String getStrF4Value() {
		return strF4Value;
	}
	public void setStrF4Value(String strF4Value) {
		this.strF4Value = strF4Value;
	}
	public String getStrRCD1() {
		return strRCD1;
	}
	public void setStrRCD1(String strRCD1) {
		this.strRCD1 = strRCD1;
	}
	public String getStrRCD2() {
		return strRCD2;
	}
	public void setStrRCD2(String strRCD2) {
		this.strRCD2 = strRCD2;
	}
	public String getStrRCD3() {
		return strRCD3;
	}
	public void setStrRCD3(String strRCD3) {
		this.strRCD3 = strRCD3;
	}
	public String getStrRCD4() {
		return strRCD4;
	}
	public void setStrRCD4(String strRCD4) {
		this.strRCD4 = strRCD4;
	}
	public String getStrRCD5() {
		return strRCD5;
	}
	public void setStrRCD5(String strRCD5) {
		this.strRCD5 = strRCD5;
	}
	public String getStrRCD6() {
		return strRCD6;
	}
	public void setStrRCD6(String strRCD6) {
		this.strRCD6 = strRCD6;
	}
	public String getStrNpe() {
		return strNpe;
	}
	public void setStrNpe(String strNpe) {
		this.strNpe = strNpe;
	}
	public String getStrLpe() {
		return strLpe;
	}
	public void setStrLpe(String strLpe) {
		this.strLpe = strLpe;
	}
	public String getStrLn() {
		return strLn;
	}
	public void setStrLn(String strLn) {
		this.strLn = strLn;
	}
	
	public String getStrUL() {
		return strUL;
	}
	public void setStrUL(String strUL) {
		this.strUL = strUL;
	}
	public String getStrUF() {
		return strUF;
	}
	public void setStrUF(String strUF) {
		this.strUF = strUF;
	}
	public String getStrfunction() {
		return strfunction;
	}
	public void setStrfunction(String strfunction) {
		this.strfunction = strfunction;
	}
	public String getStrresults() {
		return strresults;
	}
	public void setStrresults(String strresults) {
		this.strresults = strresults;
	}
	public String getStrparameters() {
		return strparameters;
	}
	public void setStrparameters(String strparameters) {
		this.strparameters = strparameters;
	}
	public String getStrstatus() {
		return strstatus;
	}
	public void setStrstatus(String strstatus) {
		this.strstatus = strstatus;
	}
	public String getStrtestresult() {
		return strtestresult;
	}
	public void setStrtestresult(String strtestresult) {
		this.strtestresult = strtestresult;
	}
	public ValData getValData1() {
		return ValData1;
	}
	public void setValData1(ValData valData1) {
		ValData1 = valData1;
	}
	public ValData getValData2() {
		return ValData2;
	}
	public void setValData2(ValData valData2) {
		ValData2 = valData2;
	}
	public ValData getValData3() {
		return ValData3;
	}
	public void setValData3(ValData valData3) {
		ValData3 = valData3;
	}
	public ValData getValData4() {
		return ValData4;
	}
	public void setValData4(ValData valData4) {
		ValData4 = valData4;
	}
	public RCDValue getRcdValue() {
		return RcdValue;
	}
	public void setRcdValue(RCDValue rcdValue) {
		RcdValue = rcdValue;
	}
	public ValData x12_0;
	public ValData x12_180;
	public ValData x1_0;
	public ValData x1_180;
	public ValData x2_0;
	public ValData x2_180;
	public ValData x5_0;
	public ValData x5_180;
	
	public ValData getX12_0() {
		return x12_0;
	}
	public void setX12_0(ValData x12_0) {
		this.x12_0 = x12_0;
	}
	public ValData getX12_180() {
		return x12_180;
	}
	public void setX12_180(ValData x12_180) {
		this.x12_180 = x12_180;
	}
	public ValData getX1_0() {
		return x1_0;
	}
	public void setX1_0(ValData x1_0) {
		this.x1_0 = x1_0;
	}
	public ValData getX1_180() {
		return x1_180;
	}
	public void setX1_180(ValData x1_180) {
		this.x1_180 = x1_180;
	}
	public ValData getX2_0() {
		return x2_0;
	}
	public void setX2_0(ValData x2_0) {
		this.x2_0 = x2_0;
	}
	public ValData getX2_180() {
		return x2_180;
	}
	public void setX2_180(ValData x2_180) {
		this.x2_180 = x2_180;
	}
	public ValData getX5_0() {
		return x5_0;
	}
	public void setX5_0(ValData x5_0) {
		this.x5_0 = x5_0;
	}
	public ValData getX5_180() {
		return x5_180;
	}
	public void setX5_180(ValData x5_180) {
		this.x5_180 = x5_180;
	}
	/**
	 * Gives each reading and each RCD slot its own object. The x fields may later be pointed at
	 * ValData1 or at stashed objects, so these first objects survive only in slots a frame doesn't
	 * touch, such as x2_0 and x2_180.
	 */
	private void initDataValue(){
		ValData1 = new ValData();
		ValData2 = new ValData();
		ValData3 = new ValData();
		ValData4 = new ValData();
		RcdValue = new RCDValue();
		x12_0 = new ValData();
		x12_180 = new ValData();
		x1_0 = new ValData();
		x1_180 = new ValData();
		x2_0 = new ValData();
		x2_180 = new ValData();
		x5_0 = new ValData();
		x5_180 = new ValData();
	}
	/**
	 * Nothing beyond the copy happens unless buffer[2] is 30. Past that test the fixed indexes
	 * need a long frame: the header check reads buffer[9], the VOLTAGE, LOOP_PFC and RCD branches
	 * read databuf up to offset+22, which is buffer[30], and the formatting pass reads
	 * databuf[offset+18] in every case.
	 */
	public void iniFromBytes(byte[] buffer){
		// Three leading and three trailing bytes are dropped; a buffer shorter than six bytes
		// gives a negative size and throws NegativeArraySizeException.
		databuf = new int[buffer.length-6];
        for(int i=0;i<(buffer.length-6);i++)
        {
        	// Adding 256 and taking the remainder maps Java's signed byte onto 0 to 255, e.g. byte
        	// -1 becomes 255 and 0x55 stays 85, so the later comparison with 0xaa and the bit
        	// masks see unsigned values.
        	databuf[i]=(buffer[i+3]+256)%256;
        }
        // The formatting pass below the mode branches also sits inside this test, so it runs even
        // when the header check fails, then with iFunction still 0 on a fresh instance.
        if(buffer[2]==30)
        {
            // The two header bytes come from buffer[8] and buffer[9]; without them no mode branch
            // runs.
            if(databuf[offset+0]==0x55&&databuf[offset+1]==0xaa)
            {
            	
            	// The mode byte follows the header; a value matching none of EARTH to RCD decodes
            	// nothing but still reaches the formatting pass.
            	recMode=databuf[offset+2];
            	if(recMode==EARTH)
            	{
            		dataMode = DataObjMode.EARTH;
                    // Little-endian 16-bit magnitude, low byte first: bytes 0x34 then 0x12 give 52
                    // + 256*18 = 4660. Bit 0x80 of the format byte makes it negative and the low
                    // nibble is the number of decimal places.
                    double d1 = databuf[offset+4]+256*databuf[offset+5];
                    if((databuf[offset+6]&0x80)!=0)
                    	d1 =-d1;
                    int pos1= databuf[offset+6]&0x0f;
                    
                    
                    // With pos1 = 2 the example word 4660 becomes "46.6".
                    String str1 = byteFormat(d1,pos1);
                    
                    char[] ch1= str1.toCharArray();
                    int len = ch1.length;
                    // Cuts the text to five characters, e.g. 65535 with three places gives
                    // "65.535", shown as "65.53".
                    if(len>5)
                    {
                    	str1 = str1.substring(0,5);
                    }

                    ValData1.setStrUnitD("Ω");
                    // ValD receives the unscaled word, 4660 in the example, while the string holds
                    // 46.6; anything reading ValD must scale it by PointPosD.
                    ValData1.setValD(d1);
                    ValData1.setStrValD(str1);
                    ValData1.setPointPosD(pos1);
                    iFunction = EARTH;
                    
                    
                    // In EARTH frames these two switch bytes count as set only when they equal
                    // 0x31, whereas the other modes compare databuf[3] and databuf[4] with 1.
                    bCalFlag=(databuf[3]==0x31)?true:false;
                    bTestFlag=(databuf[4]==0x31)?true:false;
                    // Status byte databuf[offset+16] in EARTH frames: 0x80 warn, 0x08 beep, 0x40
                    // lock, 0x02 hold.
                    bWarnFlag=((databuf[offset+16]&0x80)!=0)?true:false;
                    bBeepFlag=((databuf[offset+16]&0x08)!=0)?true:false;
                    bLockFlag=((databuf[offset+16]&0x40)!=0)?true:false;
                    bHoldFlag=((databuf[offset+16]&0x02)!=0)?true:false;
                    
                    
                    // Second reading from offset+7 and offset+8 with its format byte at offset+9,
                    // decoded the same way as the first.
                    double d2 = databuf[offset+7]+256*databuf[offset+8];
                    if((databuf[offset+9]&0x80)!=0)
                    	d2 =-d2;
                    int pos2 = databuf[offset+9]&0x0f;
                    
                    
                    String str2 = byteFormat(d2,pos2);
                    
                    char[] ch2= str2.toCharArray();
                    len = ch2.length;
                    if(len>5)
                    {
                    	str2 = str2.substring(0,5);
                    }
                    ValData2.setStrUnitD("mA");
                    ValData2.setValD(d2);
                    ValData2.setStrValD(str2);
                    ValData2.setPointPosD(pos2);    
                    
                     
                    // Error byte databuf[offset+17] carries one no-data bit (0x10, 0x20, 0x40,
                    // 0x80) and one overload bit (0x01, 0x02, 0x04, 0x08) for readings 1 to 4;
                    // EARTH reads only the first two pairs.
                    ValData1.setNoData((databuf[offset+17]&0x10)!=0);
                    ValData1.setOlData(((databuf[offset+17]&0x01)!=0));                     
                    ValData2.setNoData((databuf[offset+17]&0x20)!=0);
                    ValData2.setOlData(((databuf[offset+17]&0x02)!=0));   
                    
                    // Byte offset+18: 0x01 alarm, 0x04 test result, 0x02 testing. The formatting
                    // pass turns 0x01 into the HV status tag and the other two into the
                    // test-result text.
                    bAlarmFlag= ((databuf[offset+18]&0x01)!=0);
                    bTestRet = ((databuf[offset+18]&0x04)!=0);
                    bTesting = ((databuf[offset+18]&0x02)!=0);
            		
                    
                    // 5.000001E06 表示无数据, 5.000002E06 表示溢出(OL)
                    if(ValData1.isNoData())
                    	ValData1.setValD(5.000001E06); 
                    else if(ValData1.isOlData())
                    	ValData1.setValD(5.000002E06); 
                   
                    // No-data is tested before overload, so a reading flagged both ways ends up
                    // holding 5.000001E06.
                    if(ValData2.isNoData())
                    	ValData2.setValD(5.000001E06); 
                    else if(ValData2.isOlData())
                    	ValData2.setValD(5.000002E06); 
                    
                    // EARTH, INSULATION and LOW_OHM frames don't fill ValData3 and ValData4, so
                    // these checks act only on flags those objects already carry.
                    if(ValData3.isNoData())
                    	ValData3.setValD(5.000001E06); 
                    else if(ValData3.isOlData())
                    	ValData3.setValD(5.000002E06); 
                    
                    if(ValData4.isNoData())
                    	ValData4.setValD(5.000001E06); 
                    else if(ValData4.isOlData())
                    	ValData4.setValD(5.000002E06); 
            	}
            	else if(recMode==INSULATION)
            	{
            		// Value layout as in EARTH; the first reading's unit comes from the format
            		// byte instead of a fixed string.
            		dataMode = DataObjMode.INSULATION;

                    double d1 = databuf[offset+4]+256*databuf[offset+5];
                    if((databuf[offset+6]&0x80)!=0)
                    	d1 =-d1;
                    int pos1= databuf[offset+6]&0x0f;
                    
                    
                    String str1 = byteFormat(d1,pos1);
                  
                    char[] ch1= str1.toCharArray();
                    int len = ch1.length;
                    if(len>5)
                    {
                    	str1 = str1.substring(0,5);
                    }

                    // Any of bits 4 to 6 selects GΩ: format byte 0x12 gives GΩ with two places,
                    // 0x02 gives MΩ with two places.
                    if(((databuf[offset+6]&0x70)!=0x00))
                    {
                        ValData1.setStrUnitD("GΩ");
                    }
                    else
                    {
                        ValData1.setStrUnitD("MΩ");
                    }
                    ValData1.setValD(d1);
                    ValData1.setStrValD(str1);
                    ValData1.setPointPosD(pos1);
                    iFunction = INSULATION;
                    // INSULATION reads its switches straight from databuf[0..4]: terminal index,
                    // beep, lock, reference index and test, each flag on when its byte is 1. Lock
                    // comes from databuf[2] here rather than from the status byte.
                    iSubFunc = databuf[0];
                    bBeepFlag = databuf[1]==1;
                    bLockFlag = databuf[2]==1;
                    iSubFuncF4 = databuf[3];
                    bTestFlag=(databuf[4]==1);
                    bWarnFlag=((databuf[offset+16]&0x80)!=0);
                    // In this mode calibration is bit 0x20 of the status byte.
                    bCalFlag=((databuf[offset+16]&0x20)!=0);
                    bHoldFlag=((databuf[offset+16]&0x02)!=0);
                    
                    
                    // Second reading, shown in V, from offset+7 to offset+9.
                    double d2 = databuf[offset+7]+256*databuf[offset+8];
                     if((databuf[offset+9]&0x80)!=0)
                    	d2 =-d2;
                    int pos2 = databuf[offset+9]&0x0f;
                    
                    
                    String str2 = byteFormat(d2,pos2);
                    
                    
                    char[] ch2= str2.toCharArray();
                    len = ch2.length;
                    if(len>5)
                    {
                    	str2 = str2.substring(0,5);
                    }
                    ValData2.setStrUnitD("V");
                    ValData2.setValD(d2);
                    ValData2.setStrValD(str2);
                    ValData2.setPointPosD(pos2);
                    
                     
                    ValData1.setNoData((databuf[offset+17]&0x10)!=0);
                    ValData1.setOlData(((databuf[offset+17]&0x01)!=0));                     
                    ValData2.setNoData((databuf[offset+17]&0x20)!=0);
                    ValData2.setOlData(((databuf[offset+17]&0x02)!=0));   
                    
                    bAlarmFlag= ((databuf[offset+18]&0x01)!=0);
                    bTestRet = ((databuf[offset+18]&0x04)!=0);
                    bTesting = ((databuf[offset+18]&0x02)!=0);
            		
                    
                    if(ValData1.isNoData())
                    	ValData1.setValD(5.000001E06); 
                    else if(ValData1.isOlData())
                    	ValData1.setValD(5.000002E06); 
                   
                    if(ValData2.isNoData())
                    	ValData2.setValD(5.000001E06); 
                    else if(ValData2.isOlData())
                    	ValData2.setValD(5.000002E06); 
                    
                    if(ValData3.isNoData())
                    	ValData3.setValD(5.000001E06); 
                    else if(ValData3.isOlData())
                    	ValData3.setValD(5.000002E06); 
                    
                    if(ValData4.isNoData())
                    	ValData4.setValD(5.000001E06); 
                    else if(ValData4.isOlData())
                    	ValData4.setValD(5.000002E06); 
            	}
            	else if(recMode==LOW_OHM)
            	{
            		// Same value layout as EARTH with Ω and mA units; beep, calibration and test
            		// come from databuf[1], databuf[3] and databuf[4], while warn, lock and hold
            		// come from the status byte.
            		dataMode = DataObjMode.LOW_OHM;
                    
                    double d1 = databuf[offset+4]+256*databuf[offset+5];
                    if((databuf[offset+6]&0x80)!=0)
                    	d1 =-d1;
                    int pos1= databuf[offset+6]&0x0f;
                    
                    
                    String str1 = byteFormat(d1,pos1);
                    
                    
                    char[] ch1= str1.toCharArray();
                    int len = ch1.length;
                    if(len>5)
                    {
                    	str1 = str1.substring(0,5);
                    }

                    ValData1.setStrUnitD("Ω");
                    ValData1.setValD(d1);
                    ValData1.setStrValD(str1);
                    ValData1.setPointPosD(pos1);
                    
                    iFunction = LOW_OHM; 
                    iSubFunc = databuf[0];
                    bBeepFlag = (databuf[1]==1) ? true:false;;
                    bCalFlag = (databuf[3]==1) ? true:false;;
                    bTestFlag=(databuf[4]==1) ? true:false;;
                    bWarnFlag=((databuf[offset+16]&0x80)!=0 )? true:false;;
                    bLockFlag= ((databuf[offset+16]&0x40)!=0) ? true:false;;
                    bHoldFlag= ((databuf[offset+16]&0x02)!=0) ? true:false;;
                    
                    double d2 = databuf[offset+7]+256*databuf[offset+8];
                     if((databuf[offset+9]&0x80)!=0)
                    	d2 =-d2;
                    int pos2 = databuf[offset+9]&0x0f;
                    
                    
                    String str2 = byteFormat(d2,pos2);
                    
                    
                    char[] ch2= str2.toCharArray();
                    len = ch2.length;
                    if(len>5)
                    {
                    	str2 = str2.substring(0,5);
                    }
                    ValData2.setStrUnitD("mA");
                    ValData2.setValD(d2);
                    ValData2.setStrValD(str2);
                    ValData2.setPointPosD(pos2);
                    
                     
                    ValData1.setNoData((databuf[offset+17]&0x10)!=0);
                    ValData1.setOlData(((databuf[offset+17]&0x01)!=0));                     
                    ValData2.setNoData((databuf[offset+17]&0x20)!=0);
                    ValData2.setOlData(((databuf[offset+17]&0x02)!=0));   
                    
                    bAlarmFlag= ((databuf[offset+18]&0x01)!=0);
                    bTestRet = ((databuf[offset+18]&0x04)!=0);
                    bTesting = ((databuf[offset+18]&0x02)!=0);
            		
                    
                    if(ValData1.isNoData())
                    	ValData1.setValD(5.000001E06); 
                    else if(ValData1.isOlData())
                    	ValData1.setValD(5.000002E06); 
                   
                    if(ValData2.isNoData())
                    	ValData2.setValD(5.000001E06); 
                    else if(ValData2.isOlData())
                    	ValData2.setValD(5.000002E06); 
                    
                    if(ValData3.isNoData())
                    	ValData3.setValD(5.000001E06); 
                    else if(ValData3.isOlData())
                    	ValData3.setValD(5.000002E06); 
                    
                    if(ValData4.isNoData())
                    	ValData4.setValD(5.000001E06); 
                    else if(ValData4.isOlData())
                    	ValData4.setValD(5.000002E06); 
            	}
            	else if(recMode==VOLTAGE)
            	{
            		//测量电压和频率   相位
            		dataMode = DataObjMode.VOLTAGE;
                    // Error bits are read before the values in VOLTAGE frames; the frequency unit
                    // code 2 below then sets ValData2's no-data flag, winning over bit 0x20.
                    ValData1.setNoData((databuf[offset+17]&0x10)!=0);
                    ValData1.setOlData(((databuf[offset+17]&0x01)!=0));                     
                    ValData2.setNoData((databuf[offset+17]&0x20)!=0);
                    ValData2.setOlData(((databuf[offset+17]&0x02)!=0));  
                    ValData3.setNoData((databuf[offset+17]&0x40)!=0);
                    ValData3.setOlData(((databuf[offset+17]&0x04)!=0));   
                    ValData4.setNoData((databuf[offset+17]&0x80)!=0);
                    ValData4.setOlData(((databuf[offset+17]&0x08)!=0));   
                    
                    bAlarmFlag= ((databuf[offset+18]&0x01)!=0);
                    bAlarmFlag= ((databuf[offset+18]&0x01)!=0);
                    bTestRet = ((databuf[offset+18]&0x04)!=0);
                    bTesting = ((databuf[offset+18]&0x02)!=0);
                    
                    double d1 = databuf[offset+4]+256*databuf[offset+5];
                    if((databuf[offset+6]&0x80)!=0)
                    	d1 =-d1;
                    int pos1= databuf[offset+6]&0x0f;
                    
                
                    String str1 = byteFormat(d1,pos1);
                    
                    
                    char[] ch1= str1.toCharArray();
                    int len = ch1.length;
                    if(len>5)
                    {
                    	str1 = str1.substring(0,5);
                    }
                    
                    
                    // Bits 4 to 6 of the format byte form a unit code: 0 and 1 both V, 2 "---", 3
                    // and 4 the two phase-order texts; any other code leaves the unit as it was.
                    int unit1 = (databuf[offset+6]>>4)&0x07;

                    // Code 0 marks the reading as beyond range; for VOLTAGE the formatting pass
                    // prefixes "<", where other modes use ">".
                    ValData1.setbLess(unit1==0);
                    if(unit1==0)
                    	ValData1.setStrUnitD("V");
                    else if(unit1==1)
                    	ValData1.setStrUnitD("V");
                    else if(unit1==2)
                    	ValData1.setStrUnitD("---");
                    else if(unit1==3)
                    	ValData1.setStrUnitD("1.2.3");
                    else if(unit1==4)
                    	ValData1.setStrUnitD("2.1.3");

                    ValData1.setValD(d1);
                    ValData1.setStrValD(str1);
                    ValData1.setPointPosD(pos1);
                    
                    iFunction = VOLTAGE; 
                    iSubFunc = (databuf[0]);
                    bBeepFlag = (databuf[1]==1) ? true:false;;
                    bCalFlag = (databuf[3]==1) ? true:false;;
                    bTestFlag=(databuf[4]==1) ? true:false;;
                    bWarnFlag=((databuf[offset+16]&0x80)!=0 )? true:false;;
                    bLockFlag= ((databuf[offset+16]&0x40)!=0) ? true:false;;
                    bHoldFlag= ((databuf[offset+16]&0x02)!=0) ? true:false;;

                    double d2=(databuf[offset+7]+256*databuf[offset+8]);
                     if((databuf[offset+9]&0x80)!=0)
                    	d2 =-d2;
                    int pos2 = databuf[offset+9]&0x0f;
                    
                    
                    String str2 = byteFormat(d2,pos2);
                    
                    
                    char[] ch2= str2.toCharArray();
                    len = ch2.length;
                    if(len>5)
                    {
                    	str2 = str2.substring(0,5);
                    }
                    
                    
                    // Frequency unit code: 0 HZ, 1 KHZ, 2 marks no reading in HZ, 3 blank.
                    byte unit2 = (byte) ((databuf[offset+9]>>4)&0x07);
                    if(unit2==0)
                    	ValData2.setStrUnitD("HZ");
                    else if(unit2==1)
                    	ValData2.setStrUnitD("KHZ");
                    else if(unit2==2)
                    {
                    	ValData2.setNoData(true);   
                    	ValData2.setStrUnitD("HZ");
                    }
                    else if(unit2==3)
                    	ValData2.setStrUnitD(" ");

                    ValData2.setValD(d2);
                    ValData2.setStrValD(str2);
                    ValData2.setPointPosD(pos2);
                    
                     
                    
                    // Third reading from offset+10 to offset+12 with a blank unit; its value also
                    // feeds dLpe below.
                    double d3 = databuf[offset+10]+256*databuf[offset+11];
                    if((databuf[offset+12]&0x80)!=0)
                    	d3 =-d3;
                    int pos3= databuf[offset+12]&0x0f;
                    
                    
                    String str3 = byteFormat(d3,pos3);
                    byte unit3 = (byte) ((databuf[offset+12]>>4)&0x07);
                    
                    char[] ch3= str3.toCharArray();
                    int len3 = ch3.length;
                    if(len3>5)
                    {
                    	str3 = str3.substring(0,5);
                    }

                    ValData3.setStrUnitD(" ");
                    ValData3.setValD(d3);
                    ValData3.setStrValD(str3);
                    ValData3.setPointPosD(pos3);
                    
                    {
                        // npe is the word at offset+19 and lpe the word at offset+21, both
                        // unsigned and unscaled.
                        double npe = databuf[offset+19]+256*databuf[offset+20];
                        double lpe = databuf[offset+21]+256*databuf[offset+22];
                        // Bit 0x08 of the status byte decides: when set, dLpe takes ValData3's
                        // unscaled value, dNpe the word npe and dLn the word lpe; when clear, all
                        // three get 5.000001E06. dLpe is read before the overload and no-data
                        // substitution at the end, so a ValData3 flagged as missing still passes
                        // its raw word.
                        if(!((databuf[offset+16]&0x01)!=0))
                        {
                            if(((databuf[offset+16]&0x08)!=0))
                            {
                            	dLpe=ValData3.getValD();
                            	dNpe=npe;
                            	dLn=lpe;
                            }
                            else
                            {
                            	dLpe=5.000001E06;
                            	dLn=5.000001E06;
                            	dNpe=5.000001E06;
                            }
                        }
                        else
                        {

                            if(((databuf[offset+16]&0x08)!=0))
                            {
                            	dLpe=ValData3.getValD();
                            	dNpe=npe;
                            	dLn=lpe;
                            }
                            else
                            {
                            	dLpe=5.000001E06;
                            	dNpe=5.000001E06;
                            	dLn=5.000001E06;
                            }
                        }
                    }
                    
                    // Fourth reading from offset+13 to offset+15, with a blank unit.
                    double d4 = databuf[offset+13]+256*databuf[offset+14];
                    if((databuf[offset+15]&0x80)!=0)
                    	d4 =-d4;
                    int pos4= databuf[offset+15]&0x0f;
                    
                    
                    String str4 = byteFormat(d4,pos4);

                    char[] ch4= str4.toCharArray();
                    int len4 = ch4.length;
                    if(len4>5)
                    {
                    	str4 = str4.substring(0,5);
                    }
                    ValData4.setStrUnitD(" ");
                    ValData4.setValD(d4);
                    ValData4.setStrValD(str4);
                    ValData4.setPointPosD(pos4);
                    
                    if(ValData1.isNoData())
                    	ValData1.setValD(5.000001E06); 
                    else if(ValData1.isOlData())
                    	ValData1.setValD(5.000002E06); 
                   
                    if(ValData2.isNoData())
                    	ValData2.setValD(5.000001E06); 
                    else if(ValData2.isOlData())
                    	ValData2.setValD(5.000002E06); 
                    
                    if(ValData3.isNoData())
                    	ValData3.setValD(5.000001E06); 
                    else if(ValData3.isOlData())
                    	ValData3.setValD(5.000002E06); 
                    
                    if(ValData4.isNoData())
                    	ValData4.setValD(5.000001E06); 
                    else if(ValData4.isOlData())
                    	ValData4.setValD(5.000002E06); 
            	}
            	else if(recMode==LOOP_PFC)	
            	{
            		//回路、相序  PFC/PSC
            		dataMode = DataObjMode.LOOP_PFC;
                    
                    // Flags from the status byte; the calibration value taken here from bit 0x20
                    // is overwritten further down by databuf[3].
                    bWarnFlag = ((databuf[offset+16]&0x80)!=0);
                    bCalFlag = ((databuf[offset+16]&0x20)!=0);
                    bBeepFlag =( (databuf[offset+16]&0x80)!=0);
                    bLockFlag = ((databuf[offset+16]&0x40)!=0);
                    bHoldFlag =( (databuf[offset+16]&0x02)!=0);
                    
                    ValData1.setNoData((databuf[offset+17]&0x10)!=0);
                    ValData1.setOlData(((databuf[offset+17]&0x01)!=0));                     
                    ValData2.setNoData((databuf[offset+17]&0x20)!=0);
                    ValData2.setOlData(((databuf[offset+17]&0x02)!=0));  
                    ValData3.setNoData((databuf[offset+17]&0x40)!=0);
                    ValData3.setOlData(((databuf[offset+17]&0x04)!=0));   
                    ValData4.setNoData((databuf[offset+17]&0x80)!=0);
                    ValData4.setOlData(((databuf[offset+17]&0x08)!=0));   
                    
                    bAlarmFlag= ((databuf[offset+18]&0x01)!=0);
                    bAlarmFlag= ((databuf[offset+18]&0x01)!=0);
                    bTestRet =((databuf[offset+18]&0x04)!=0);
                    bTesting =((databuf[offset+18]&0x02)!=0);
                    
                    
                    // LOOP_PFC applies no sign to the first reading: bit 0x80 of its format byte
                    // sets bLess instead, which the formatting pass shows as a ">" prefix.
                    double d1 = databuf[offset+4]+256*databuf[offset+5];
                    ValData1.setbLess( ((databuf[offset+6]&0x80)!=0));  
                    // Unit code: 0 Ω, 1 mΩ, 2 Ω with the no-data flag forced on; other codes leave
                    // the unit unset.
                    int unit1 = (databuf[offset+6]>>4)&0x07;
                    if(unit1==0)
                    {
                    	ValData1.setStrUnitD("Ω");
                    	
                    }
                    else if(unit1==1)
                    	ValData1.setStrUnitD("mΩ");
                    else if(unit1==2)
                    {
                    	ValData1.setStrUnitD("Ω");
                    	ValData1.setNoData(true);
                    }
                    
                    int pos1= databuf[offset+6]&0x0f;
                    
                
                    String str1 = byteFormat(d1,pos1);
                    
                    
                    char[] ch1= str1.toCharArray();
                    int len = ch1.length;
                    if(len>5)
                    {
                    	str1 = str1.substring(0,5);
                    }


                    ValData1.setValD(d1);
                    ValData1.setStrValD(str1);
                    ValData1.setPointPosD(pos1);
                    
                    iFunction = LOOP_PFC;
                    iSubFunc = databuf[0];
                    // iSubFuncF2 later indexes a two-entry current table, so only 0 and 1 fit.
                    iSubFuncF2 = databuf[1];
                    // This later assignment wins, so calibration in LOOP_PFC ends up as databuf[3]
                    // == 1.
                    bCalFlag = databuf[3]==1;
                    bTestFlag=databuf[4]==1;





                    double d2 = databuf[offset+7]+256*databuf[offset+8];
                    ValData2.setbLess( ((databuf[offset+9]&0x80)!=0)); 
                    // Unit code: 0 A, 1 KA, 2 A with no-data forced on, 3 blank, 4 Ω.
                    int unit2 = (databuf[offset+9]>>4)&0x07;
                    int pos2 = databuf[offset+9]&0x0f;
                    
                
                    String str2 = byteFormat(d2,pos2);
                     
                    char[] ch2= str2.toCharArray();
                    len = ch2.length;
                    if(len>5)
                    {
                    	str2 = str2.substring(0,5);
                    }                   
                                    
                    
               
                        

                    if(unit2==0)
                    	ValData2.setStrUnitD("A");
                    else if(unit2==1)
                    	ValData2.setStrUnitD("KA");
                    else if(unit2==2)
                    {
                    	ValData2.setNoData(true);
                    	ValData2.setStrUnitD("A");
                    }
                    else if(unit2==3)
                    	ValData2.setStrUnitD("");
                    else if(unit2==4)
                    	ValData2.setStrUnitD("Ω");


                    ValData2.setValD(d2);
                    ValData2.setStrValD(str2);
                    ValData2.setPointPosD(pos2);
                    
                     
                    // Third reading, signed and shown in V; it also feeds dLpe below.
                    double d3 = databuf[offset+10]+256*databuf[offset+11];
                    if((databuf[offset+12]&0x80)!=0)
                    	d3 =-d3;
                    int unit3 = (databuf[offset+12]>>4)&0x07;
                    int pos3 = databuf[offset+12]&0x0f;
                    
                    String str3 = byteFormat(d3,pos3);
                    
                    char[] ch3= str3.toCharArray();
                    int len3 = ch3.length;
                    if(len3>5)
                    {
                    	str3 = str3.substring(0,5);
                    }

                    ValData3.setStrUnitD("V");
                    ValData3.setValD(d3);
                    ValData3.setStrValD(str3);
                    ValData3.setPointPosD(pos3);


                    
                    // Same side-voltage decoding as in VOLTAGE; bit 0x08 of the status byte picks
                    // between the decoded words and 5.000001E06 for all three.
                    double npe = databuf[offset+19]+256*databuf[offset+20];
                    double lpe = databuf[offset+21]+256*databuf[offset+22];
                    // d5 is the same word as d4 below but never negated, so dUl keeps the
                    // magnitude while ValData4 carries the signed value in HZ.
                    double d5 = databuf[offset+13]+256*databuf[offset+14];

					dUl = d5;

                    if(!((databuf[offset+16]&0x01)!=0))
                    {
                        if(((databuf[offset+16]&0x08)!=0))
                        {
                        	dLpe=ValData3.getValD();
                            dNpe=npe;
                            dLn=lpe;
                        }
                        else
                        {
                        	dLpe=5.000001E06;
                        	dNpe=5.000001E06;
                        	dLn=5.000001E06;
                        }
                    }
                    else
                    {

                        if(((databuf[offset+16]&0x08)!=0))
                        {
                        	dLpe=ValData3.getValD();
                        	dNpe=npe;
                        	dLn=lpe;
                        }
                        else
                        {
                        	dLpe=5.000001E06;
                        	dNpe=5.000001E06;
                        	dLn=5.000001E06;
                        }
                    }
                    
                    double d4 = databuf[offset+13]+256*databuf[offset+14];
                    if((databuf[offset+15]&0x80)!=0)
                    	d4 =-d4;
                    byte unit4 = (byte) ((databuf[offset+15]>>4)&0x07);
                    int pos4 = databuf[offset+15]&0x0f;
                    

                    String str4 = byteFormat(d4,pos4);
                    
                    char[] ch4= str4.toCharArray();
                    int len4 = ch4.length;
                    if(len4>5)
                    {
                    	str4 = str4.substring(0,5);
                    }


                    ValData4.setStrUnitD("HZ");
                    ValData4.setValD(d4);
                    ValData4.setStrValD(str4);
                    ValData4.setPointPosD(pos4);

                    
                	// LOOP_PFC frames mark the six auto slots as no-data with 5.000001E06, then
                	// hand all eight x fields to RcdValue; x2_0 and x2_180 keep whatever they
                	// already hold.
                	x12_0.NoData=true;
                	x12_180.NoData=true;
                	x1_0.NoData=true;
                	x1_180.NoData=true;
                	x5_0.NoData=true;
                	x5_180.NoData=true;

                	x12_0.ValD=5.000001E06;
                	x12_180.ValD=5.000001E06;
                	x1_0.ValD=5.000001E06;
                	x1_180.ValD=5.000001E06;
                	x5_0.ValD=5.000001E06;
                	x5_180.ValD=5.000001E06;
                	
                	RcdValue.setX12_0(x12_0);
                	RcdValue.setX12_180(x12_180);
                	RcdValue.setX1_0(x1_0);
                	RcdValue.setX1_180(x1_180);
                	RcdValue.setX2_0(x2_0);
                	RcdValue.setX2_180(x2_180);
                	RcdValue.setX5_0(x5_0);
                	RcdValue.setX5_180(x5_180);
                	
                    if(ValData1.isNoData())
                    	ValData1.setValD(5.000001E06); 
                    else if(ValData1.isOlData())
                    	ValData1.setValD(5.000002E06); 
                   
                    if(ValData2.isNoData())
                    	ValData2.setValD(5.000001E06); 
                    else if(ValData2.isOlData())
                    	ValData2.setValD(5.000002E06); 
                    
                    if(ValData3.isNoData())
                    	ValData3.setValD(5.000001E06); 
                    else if(ValData3.isOlData())
                    	ValData3.setValD(5.000002E06); 
                    
                    if(ValData4.isNoData())
                    	ValData4.setValD(5.000001E06); 
                    else if(ValData4.isOlData())
                    	ValData4.setValD(5.000002E06); 
            	}
            	else if(recMode==RCD)
            	{
            		//RCD
            		dataMode = DataObjMode.RCD;
                   
                    // As in VOLTAGE, error bits are read first so the unit codes below can force
                    // the no-data flag afterwards.
                    ValData1.setNoData((databuf[offset+17]&0x10)!=0);
                    ValData1.setOlData(((databuf[offset+17]&0x01)!=0));                     
                    ValData2.setNoData((databuf[offset+17]&0x20)!=0);
                    ValData2.setOlData(((databuf[offset+17]&0x02)!=0));  
                    ValData3.setNoData((databuf[offset+17]&0x40)!=0);
                    ValData3.setOlData(((databuf[offset+17]&0x04)!=0));   
                    ValData4.setNoData((databuf[offset+17]&0x80)!=0);
                    ValData4.setOlData(((databuf[offset+17]&0x08)!=0));   
                    
                    bWarnFlag = ((databuf[offset+16]&0x80)!=0);
                    bCalFlag = ((databuf[offset+16]&0x20)!=0);
                    bBeepFlag =( (databuf[offset+16]&0x80)!=0);
                    bLockFlag = ((databuf[offset+16]&0x40)!=0);
                    bHoldFlag =( (databuf[offset+16]&0x02)!=0);

                    bAlarmFlag =( (databuf[offset+18]&0x01)!=0);
                    bTestRet =((databuf[offset+18]&0x04)!=0);
                    bTesting =((databuf[offset+18]&0x02)!=0);    
                    
                    // Unsigned in RCD; bit 0x80 of the format byte sets bLess instead of a sign.
                    double d1 = databuf[offset+4]+256*databuf[offset+5];
                    ValData1.setbLess( ((databuf[offset+6]&0x80)!=0));  
                    // Only bits 5 and 6 form the unit code here: 0 mS, 1 mA, 2 no reading; code 3
                    // leaves the unit unset. Bit 4 is the decimal flag and the low nibble is the
                    // step code read by the Auto sequence below.
                    int unit1 = (databuf[offset+6]>>5)&0x03;
                    if(unit1==0)
                    	ValData1.setStrUnitD("mS");
                    else if(unit1==1)
                    	ValData1.setStrUnitD("mA");
                    else if(unit1==2)
                    {
                    	ValData1.setNoData(true);
                    	ValData1.setOlData(false);
                    	ValData1.setStrUnitD("mS");
                    	// iSubFunc is reloaded from databuf[0] a few lines below, so this test
                    	// reads this frame's sub-function from databuf[0] itself.
                    	if(databuf[0]==0x05)
                    		ValData1.setStrUnitD("mA");
                    }
                    // A single bit, so the reading has 0 or 1 decimal places: word 253 with bit 4
                    // set shows "25.3". RCD doesn't cut this text to five characters.
                    int pos1= (databuf[offset+6]>>4)&0x01;
                
                    String str1 = byteFormat(d1,pos1);

                    ValData1.setValD(d1);
                    ValData1.setStrValD(str1);
                    ValData1.setPointPosD(pos1);

                   
                    // All four sub-function bytes are kept; iSubFunc later indexes the six-entry
                    // strRcdF1 table, whose entry 0 is "Auto".
                    iFunction = RCD;
                    iSubFunc = databuf[0];
                    iSubFuncF2 = databuf[1];
                    iSubFuncF3 = databuf[2];
                    iSubFuncF4 = databuf[3];
                    bTestFlag=databuf[4]==1;
                  	// Frames without the test flag record their sub-functions in the statics, so a
                  	// later frame with the test flag can still find the Auto setting in F1TEMP.
                  	if(!bTestFlag)
                	{
                	  	DataAnalyze_SDCard.F1TEMP=iSubFunc;
                	  	DataAnalyze_SDCard.F2TEMP=iSubFuncF2;
                	  	DataAnalyze_SDCard.F3TEMP=iSubFuncF3;
                	  	DataAnalyze_SDCard.F4TEMP=iSubFuncF4;
                	}

                    // Scaled by a fixed ten rather than by pos2, e.g. word 2305 gives 230.5; pos2
                    // is only stored.
                    double d2 = (databuf[offset+7]+256*databuf[offset+8])/10.0;
                    
                    ValData2.setbLess( ((databuf[offset+9]&0x80)!=0));  
                    int unit2 = (databuf[offset+9]>>4)&0x07;
                    int pos2 = (databuf[offset+9]&0x0f);
                    
                
                    String str2 = String.valueOf(d2);

                    // Unit code: 0 mA, 1 mS, 2 V with no-data forced on, 3 V.
                    if(unit2==0)
                    	ValData2.setStrUnitD("mA");
                    else if(unit2==1)
                    	ValData2.setStrUnitD("mS");
                    else if(unit2==2)
                    {
                    	ValData2.setNoData(true);
                    	ValData2.setStrUnitD("V");
                    }
                    else if(unit2==3)
                    	ValData2.setStrUnitD("V");

                    ValData2.setValD(d2);
                    ValData2.setStrValD(str2);
                    ValData2.setPointPosD(pos2);
                    
                     
                    // Third reading, signed and in V; it feeds dLpe below.
                    double d3 = databuf[offset+10]+256*databuf[offset+11];
                    if((databuf[offset+12]&0x80)!=0)
                    	d3 =-d3;
                    byte unit3 = (byte) ((databuf[offset+12]>>4)&0x07);
                    int pos3 = (databuf[offset+12]&0x0f);
                    
                    String str3 = byteFormat(d3,pos3);
                    
      

                    ValData3.setStrUnitD("V");
                    ValData3.setValD(d3);
                    ValData3.setStrValD(str3);
                    ValData3.setPointPosD(pos3);


                    
                    double npe = databuf[offset+19]+256*databuf[offset+20];
                    double lpe = databuf[offset+21]+256*databuf[offset+22];
                    // dUl takes the unsigned word at offset+13, and dUf takes ValData2's value
                    // before the substitution below, so a missing ValData2 still gives its raw
                    // value; the UF text checks no-data on its own.
                    double d5 = databuf[offset+13]+256*databuf[offset+14];

					dUl = d5;
					dUf = ValData2.getValD();

                    if(!((databuf[offset+16]&0x01)!=0))
                    {
                        if(((databuf[offset+16]&0x08)!=0))
                        {
                        	dLpe=ValData3.getValD();
                            dNpe=npe;
                            dLn=lpe;
                        }
                        else
                        {
                        	dLpe=5.000001E06;
                        	dNpe=5.000001E06;
                        	dLn=5.000001E06;
                        }
                    }
                    else
                    {

                        if(((databuf[offset+16]&0x08)!=0))
                        {
                        	dLpe=ValData3.getValD();
                        	dNpe=npe;
                        	dLn=lpe;
                        }
                        else
                        {
                        	dLpe=5.000001E06;
                        	dNpe=5.000001E06;
                        	dLn=5.000001E06;
                        }
                    }
                    
                    double d4 = databuf[offset+13]+256*databuf[offset+14];
                    if((databuf[offset+15]&0x80)!=0)
                    	d4 =-d4;
                    byte unit4 = (byte) ((databuf[offset+15]>>4)&0x07);
                    int pos4 = databuf[offset+15]&0x0f;
                    String str4 = byteFormat(d4,pos4);
                    
      

                    ValData4.setStrUnitD("V");
                    ValData4.setValD(d4);
                    ValData4.setStrValD(str4);
                    ValData4.setPointPosD(pos4);
                    
                    // RCD also replaces the display text, so "---" or "OL" reaches every reader of
                    // getStrValD, including slots and stash entries that share ValData1.
                    if(ValData1.isNoData())
                    {
                    	ValData1.setValD(5.000001E06); 
                    	ValData1.setStrValD("---"); 
                    }
                    else if(ValData1.isOlData())
                    {
                    	ValData1.setValD(5.000002E06);
                    	ValData1.setStrValD("OL"); 
                    }
                   
                    if(ValData2.isNoData())
                    {
                    	ValData2.setValD(5.000001E06); 
                    	ValData2.setStrValD("---");
                    }
                    else if(ValData2.isOlData())
                    {
                    	ValData2.setValD(5.000002E06); 
                    	ValData2.setStrValD("OL");
                    }
                    
                    if(ValData3.isNoData())
                    {
                    	ValData3.setValD(5.000001E06); 
                    	ValData3.setStrValD("---");
                    }
                    else if(ValData3.isOlData())
                    {
                    	ValData3.setValD(5.000002E06); 
                    	ValData3.setStrValD("OL");
                    }
                    
                    if(ValData4.isNoData())
                    {
                    	ValData4.setValD(5.000001E06); 
                    	ValData4.setStrValD("---");
                    }
                    else if(ValData4.isOlData())
                    {
                    	ValData4.setValD(5.000002E06); 
                    	ValData4.setStrValD("OL");
                    }
                    // With neither the test-result nor the testing bit set, a fresh sequence
                    // starts: sub-functions are recorded, all six stash entries are dropped, and
                    // in Auto the current reading is filed by its step code.
                    if(!bTestRet&&!bTesting)
                    {
                    	DataAnalyze_SDCard.F1TEMP=iSubFunc;
                    	DataAnalyze_SDCard.F2TEMP=iSubFuncF2;
                    	DataAnalyze_SDCard.F3TEMP=iSubFuncF3;
                    	DataAnalyze_SDCard.F4TEMP=iSubFuncF4;
                    	DataAnalyze_SDCard.ValData_0_1=null;
                    	DataAnalyze_SDCard.ValData_0_2=null;
                    	DataAnalyze_SDCard.ValData_1_1=null;
                    	DataAnalyze_SDCard.ValData_1_2=null;
                    	DataAnalyze_SDCard.ValData_5_1=null;
                    	DataAnalyze_SDCard.ValData_5_2=null;
                        switch (iSubFunc) {
					case 0:
                        // Step code from the low nibble of the first format byte: 1 x12_0, 2
                        // x12_180, 3 x1_0, 4 x1_180, 7 x5_0, 8 x5_180; codes 5, 6 and others file
                        // nothing here.
                        switch(databuf[offset+6]&0x0f)
                        {
                            case 1:
                            	// The slot shares ValData1's object rather than a copy, so it sees
                            	// any later change made to that object.
                            	x12_0=ValData1;   
                            	RcdValue.setX12_0(x12_0);
                            break;
                            case 2:
                            	x12_180=ValData1;  
                            	RcdValue.setX12_180(x12_180);
                            break;
                            case 3:
                            	x1_0=ValData1;  
                            	RcdValue.setX1_0(x1_0);
                            break;
                            case 4:
                            	x1_180=ValData1;    
                            	RcdValue.setX1_180(x1_180);
                            break;
                            case 7:
                            	x5_0=ValData1;      
                            	RcdValue.setX5_0(x5_0);
                            break;
                            case 8:
                            	x5_180=ValData1;     
                            	RcdValue.setX5_180(x5_180);
                            break;
                            default:
                                break;

                        }
						break;
					default:
						// Later tests win: no-data replaces OL, which replaces the ">" form, so a
						// reading flagged both over range and missing shows "----". The second
						// value and unit are cleared because RCD shows one reading.
						strValue1 =ValData1.getStrValD();
						if(ValData1.isbLess())
							strValue1 = ">"+ValData1.getStrValD();
						if(ValData1.isOlData())
							strValue1 = "OL";
						if(ValData1.isNoData())
							strValue1 = "----";
						strUnit1 = ValData1.getStrUnitD();
						strValue2 ="";
						strUnit2 = "";
						break;
					}
                    }
                    else
                    {
                    	
                    	// While a test runs in Auto, the same step code decides which slot
                    	// receives the reading, but here steps 5 and 6 file the x5 pair, where the
                    	// idle path uses 7 and 8.
                    	if(iSubFunc==0)
                    	{
                   
                    		int ValBit = 0;
                    		ValBit = databuf[offset+6]&0x0f;
                    		// State bit 0x40 selects the replay path. There, step 0 sets test and
                    		// restores every stored slot, and step 1 reloads x1/2 0° from the
                    		// stash, when it holds one, instead of storing the current reading.
                    		// Without the bit, step 1 stores ValData1.
                    		if((databuf[offset+18]&0x40)!=0)
                    		{
                    				
                    			switch(ValBit)
                    			{
	                    			case 0:
	                    				test = true;
	                    				if(DataAnalyze_SDCard.ValData_0_1!=null)
	    	                    		{
	    	                    			x12_0=DataAnalyze_SDCard.ValData_0_1;
	                                       	RcdValue.setX12_0(x12_0);
	    	                    		}
	    	                    				
	                    				if(DataAnalyze_SDCard.ValData_0_2!=null)
	    	                    		{
	    	                    			x12_180=DataAnalyze_SDCard.ValData_0_2; 
	                                       	RcdValue.setX12_180(x12_180);
	    	                    		}
	                        		
	                    				if(DataAnalyze_SDCard.ValData_1_1!=null)
	    	                    		{
	    	                    			x1_0=DataAnalyze_SDCard.ValData_1_1; 
	    	                    			RcdValue.setX1_0(x1_0);
	    	                    		}
	                        		
	                    				if(DataAnalyze_SDCard.ValData_1_2!=null)
	    	                    		{
	    	                    			x1_180=DataAnalyze_SDCard.ValData_1_2;    
	    	                    			RcdValue.setX1_180(x1_180);
	    	                    		}
	                        		
	                    				if(DataAnalyze_SDCard.ValData_5_1!=null)
	    	                    		{
	    	                    			x5_0=DataAnalyze_SDCard.ValData_5_1;  
	    	                    			RcdValue.setX5_0(x5_0);
	    	                    		}
	                    				
	                    				if(DataAnalyze_SDCard.ValData_5_2!=null)
	    	                    		{
	    	                    			x5_180=DataAnalyze_SDCard.ValData_5_2;  
	    	                    			RcdValue.setX5_180(x5_180);
	    	                    		}
	                    				break;
	                    			case 1:
	                    				//x12
	                    				if(DataAnalyze_SDCard.ValData_0_1!=null)
	                    				{
	                    					x12_0=DataAnalyze_SDCard.ValData_0_1;
	                    					RcdValue.setX12_0(x12_0);
	                    				}
	                    				break;
	                    			// Steps 2 to 6 of the replay path behave exactly as in the
	                    			// path below.
	                    			case 2:
	                    				x12_0=DataAnalyze_SDCard.ValData_0_1;
	                    				//x12_180
	                    				x12_180 = ValData1;
	                    				DataAnalyze_SDCard.ValData_0_2 = ValData1;  
	                    				RcdValue.setX12_180(x12_180);
	                    				break;
	                    			case 3:
	                    				x12_0=DataAnalyze_SDCard.ValData_0_1;
	                    				x12_180=DataAnalyze_SDCard.ValData_0_2; 
	                    				//x1_0
	                    				x1_0=ValData1;  
	                    				DataAnalyze_SDCard.ValData_1_1=ValData1;
	                    				RcdValue.setX1_0(x1_0);
	                    				break;
	                    			case 4:
	                    				x12_0=DataAnalyze_SDCard.ValData_0_1;
	                    				x12_180=DataAnalyze_SDCard.ValData_0_2; 
	                    				x1_0=DataAnalyze_SDCard.ValData_1_1;
	                    				//x1_180
	                    				x1_180 = ValData1;  
	                    				DataAnalyze_SDCard.ValData_1_2 = ValData1;    
	                    				RcdValue.setX1_180(x1_180);
	                    				break;
	                    			case 5:
	                    				x12_0=DataAnalyze_SDCard.ValData_0_1;
	                    				x12_180=DataAnalyze_SDCard.ValData_0_2; 
	                    				x1_0=DataAnalyze_SDCard.ValData_1_1;
	                    				x1_180=DataAnalyze_SDCard.ValData_1_2;    
	                    				//x5_0
	                    				x5_0 = ValData1;      
	                    				DataAnalyze_SDCard.ValData_5_1 = ValData1;   
	                    				RcdValue.setX5_0(x5_0);
	                    				break;
	                    			case 6:
	                    				x12_0=DataAnalyze_SDCard.ValData_0_1;
	                    				x12_180=DataAnalyze_SDCard.ValData_0_2; 
	                    				x1_0=DataAnalyze_SDCard.ValData_1_1;
	                    				x1_180=DataAnalyze_SDCard.ValData_1_2; 
	                    				x5_0=DataAnalyze_SDCard.ValData_5_1;  
	                    				//x5_180
	                    				x5_180 = ValData1;     
	                    				DataAnalyze_SDCard.ValData_5_2 = ValData1;    
	                    				RcdValue.setX5_180(x5_180);
	                    				break;
	                    				default:
	                    					break;
	                    			}

                    		}
                    		else
                    		{
                    			// Each step k reloads the earlier slots from the stash and files
                    			// the current reading as slot k and its stash entry. Step 3, for
                    			// example, takes x12_0 and x12_180 from ValData_0_1 and
                    			// ValData_0_2 and stores ValData1 as x1_0 and ValData_1_1. Only
                    			// the newly filed slot goes to RcdValue, and a reloaded slot is
                    			// null when its stash entry is.
                    			switch(ValBit)
                    			{
	                    			case 0:
	                    				test = true;
	                    				break;
		                    		case 1:
	                    				//x12
	                    				x12_0=ValData1;   
	                    				DataAnalyze_SDCard.ValData_0_1 = ValData1;  
	                    				RcdValue.setX12_0(x12_0);
	                    				break;
	                    			case 2:
	                    				x12_0=DataAnalyze_SDCard.ValData_0_1;
	                    				//x12_180
	                    				x12_180 = ValData1;
	                    				DataAnalyze_SDCard.ValData_0_2 = ValData1;  
	                    				RcdValue.setX12_180(x12_180);
	                    				break;
	                    			case 3:
	                    				x12_0=DataAnalyze_SDCard.ValData_0_1;
	                    				x12_180=DataAnalyze_SDCard.ValData_0_2; 
	                    				//x1_0
	                    				x1_0=ValData1;  
	                    				DataAnalyze_SDCard.ValData_1_1=ValData1;
	                    				RcdValue.setX1_0(x1_0);
	                    				break;
	                    			case 4:
	                    				x12_0=DataAnalyze_SDCard.ValData_0_1;
	                    				x12_180=DataAnalyze_SDCard.ValData_0_2; 
	                    				x1_0=DataAnalyze_SDCard.ValData_1_1;
	                    				//x1_180
	                    				x1_180 = ValData1;  
	                    				DataAnalyze_SDCard.ValData_1_2 = ValData1;    
	                    				RcdValue.setX1_180(x1_180);
	                    				break;
	                    			case 5:
	                    				x12_0=DataAnalyze_SDCard.ValData_0_1;
	                    				x12_180=DataAnalyze_SDCard.ValData_0_2; 
	                    				x1_0=DataAnalyze_SDCard.ValData_1_1;
	                    				x1_180=DataAnalyze_SDCard.ValData_1_2;    
	                    				//x5_0
	                    				x5_0 = ValData1;      
	                    				DataAnalyze_SDCard.ValData_5_1 = ValData1;   
	                    				RcdValue.setX5_0(x5_0);
	                    				break;
	                    			case 6:
	                    				x12_0=DataAnalyze_SDCard.ValData_0_1;
	                    				x12_180=DataAnalyze_SDCard.ValData_0_2; 
	                    				x1_0=DataAnalyze_SDCard.ValData_1_1;
	                    				x1_180=DataAnalyze_SDCard.ValData_1_2; 
	                    				x5_0=DataAnalyze_SDCard.ValData_5_1;  
	                    				//x5_180
	                    				x5_180 = ValData1;     
	                    				DataAnalyze_SDCard.ValData_5_2 = ValData1;    
	                    				RcdValue.setX5_180(x5_180);
	                    				break;
	                    				default:
	                    					break;
	                    			}
                    		
                    				
                    		}
                       }
                    	else
    					{
							// Non-Auto sub-functions format the single reading as in the idle case
							// above.
							strValue1 =ValData1.getStrValD();
							if(ValData1.isbLess())
								strValue1 = ">"+ValData1.getStrValD();
							if(ValData1.isOlData())
								strValue1 = "OL";
							if(ValData1.isNoData())
								strValue1 = "----";
							strUnit1 = ValData1.getStrUnitD();
                    		strValue2 ="";
                    		strUnit2 = "";

    					}
                    }
            	}
            } 
            // Modes below RCD, and a frame that no branch decoded, format the first two readings
            // here. OL is tested before no-data, so a reading carrying both shows "OL", unlike the
            // RCD paths where no-data wins.
            if(!(iFunction == RCD) && iFunction < RCD)
    		{
    			strValue1 =ValData1.getStrValD();
    			strValue2 =ValData2.getStrValD();
       			// A VOLTAGE reading flagged by unit code 0 reads like "<12.0", any other mode's
       			// flagged reading like ">12.0"; OL or no-data below replaces either form.
       			if(ValData1.isbLess()&&iFunction==VOLTAGE)
    				strValue1 = "<"+ValData1.getStrValD();
    			if(ValData1.isbLess()&&iFunction!=VOLTAGE)
    				strValue1 = ">"+ValData1.getStrValD();
    				
    			if(ValData1.isOlData())
    				strValue1 = "OL";
    			else if(ValData1.isNoData())
    				strValue1 = "----";
    			
    			if(ValData2.isOlData())
    				strValue2 = "OL";
    			else if(ValData2.isNoData())
    				strValue2 = "----";
    			
    			strUnit1 = ValData1.getStrUnitD();
    			strUnit2 = ValData2.getStrUnitD();
    		} 
	        else if(bTestFlag)
	        {
	        	Log.e("按了TEST","按了TEST");
	        	// RCD frame with the test flag: F1TEMP, the sub-function last recorded, decides
	        	// between the six slot texts and the single reading.
	        	if(DataAnalyze_SDCard.F1TEMP==0)
            	{
		            try{
		                    // Each slot text: OL, then no-data replacing it, then ">" prefixed to
		                    // whatever remains, so a slot both missing and beyond range reads
		                    // ">----". A null slot makes getStrValD throw; the catch prints the
		                    // trace and leaves strRCD1 to strRCD6 as they were, since they are
		                    // assigned only after all six reads succeed.
		                    String strTemp1 =x12_0.getStrValD();
		                    String strTemp2 =x12_180.getStrValD();
		                    String strTemp3 =x1_0.getStrValD();
		                    String strTemp4 =x1_180.getStrValD();
		                    String strTemp5 =x5_0.getStrValD();
		                    String strTemp6 =x5_180.getStrValD();
		                    
		

		                    if(x12_0.isOlData())
		                    	strTemp1 = "OL";
		                    if(x12_0.isNoData())
		                    	strTemp1 = "----";
		                    if(x12_0.isbLess())
		                    	strTemp1 = ">"+strTemp1;
		                    
		                    if(x12_180.isOlData())
		                    	strTemp2  = "OL";
		                    if(x12_180.isNoData())
		                    	strTemp2 = "----";
		                    if(x12_180.isbLess())
		                    	strTemp2 = ">"+strTemp2;
		                    
		                    if(x1_0.isOlData())
		                    	strTemp3 = "OL";
		                    if(x1_0.isNoData())
		                    	strTemp3 = "----";
		                    if(x1_0.isbLess())
		                    	strTemp3 = ">"+strTemp3;

		                    
		                    if(x1_180.isOlData())
		                    	strTemp4 = "OL";
		                    if(x1_180.isNoData())
		                    	strTemp4 = "----";
		                    if(x1_180.isbLess())
		                    	strTemp4 = ">"+strTemp4;
		                    
		                    if(x5_0.isOlData())
		                    	strTemp5 = "OL";
		                    if(x5_0.isNoData())
		                    	strTemp5 = "----";
		                    if(x5_0.isbLess())
		                    	strTemp5 = ">"+strTemp5;
		                    
		                    if(x5_180.isOlData())
			                    strTemp6 = "OL";
			                if(x5_180.isNoData())
			                    strTemp6= "----";
			                if(x5_180.isbLess())
			                    strTemp6 = ">"+strTemp6;
			                    
			                    
			                strRCD1=strTemp1;
			                strRCD2=strTemp2;
			                strRCD3=strTemp3;
			                strRCD4=strTemp4;
			                strRCD5=strTemp5;
			                strRCD6=strTemp6;
		            }catch(Exception e)
		            {
		            	e.printStackTrace();
		            }
            	}
	        	else
	        	{
	        		// bLess first sets the ">" form; OL or no-data replace it; only when none of
	        		// these applies does the plain text go in.
	        		if(ValData1.isbLess())
            			strValue1 = ">"+ValData1.getStrValD();
                
	        		if(ValData1.isOlData())
	        			strValue1 = "OL";
	        		else if(ValData1.isNoData())
	        			strValue1 = "----";
            	
            	
	        		else if(!ValData1.isbLess()) strValue1 =ValData1.getStrValD();
            	
	        		strUnit1 = ValData1.getStrUnitD();
	        		strValue2 ="";
	        		strUnit2 = "";
	        	}
	        }
		    else
		    {
		    	// Without the test flag, RCD frames refresh the stored sub-functions here.
		    	DataAnalyze_SDCard.F1TEMP=iSubFunc;
				DataAnalyze_SDCard.F2TEMP=iSubFuncF2;
				DataAnalyze_SDCard.F3TEMP=iSubFuncF3;
				DataAnalyze_SDCard.F4TEMP=iSubFuncF4;
		    	if(iSubFunc==0)
		    	{
		    		// This branch and its else build the same six slot texts and fill-once copies.
		    		// The x field reads sit outside the try, so every slot must be non-null when
		    		// an Auto frame arrives without the test flag, or the exception leaves
		    		// iniFromBytes.
		    		if(iSubFuncF2!=0 && iSubFuncF2!=1 && iSubFuncF2!=6)
	    			{
		    			
		                    String strTemp1 =x12_0.getStrValD();
		                    String strTemp2 =x12_180.getStrValD();
		                    String strTemp3 =x1_0.getStrValD();
		                    String strTemp4 =x1_180.getStrValD();
		                    String strTemp5 =x5_0.getStrValD();
		                    String strTemp6 =x5_180.getStrValD();
		                    
		

		                    if(x12_0.isOlData())
		                    	strTemp1 = "OL";
		                    if(x12_0.isNoData())
		                    	strTemp1 = "----";
		                    if(x12_0.isbLess())
		                    	strTemp1 = ">"+strTemp1;
		                    
		                    if(x12_180.isOlData())
		                    	strTemp2  = "OL";
		                    if(x12_180.isNoData())
		                    	strTemp2 = "----";
		                    if(x12_180.isbLess())
		                    	strTemp2 = ">"+strTemp2;
		                    
		                    if(x1_0.isOlData())
		                    	strTemp3 = "OL";
		                    if(x1_0.isNoData())
		                    	strTemp3 = "----";
		                    if(x1_0.isbLess())
		                    	strTemp3 = ">"+strTemp3;

		                    
		                    if(x1_180.isOlData())
		                    	strTemp4 = "OL";
		                    if(x1_180.isNoData())
		                    	strTemp4 = "----";
		                    if(x1_180.isbLess())
		                    	strTemp4 = ">"+strTemp4;
		                    
		                    if(x5_0.isOlData())
		                    	strTemp5 = "OL";
		                    if(x5_0.isNoData())
		                    	strTemp5 = "----";
		                    if(x5_0.isbLess())
		                    	strTemp5 = ">"+strTemp5;
		                    
		                    if(x5_180.isOlData())
			                    strTemp6 = "OL";
			                if(x5_180.isNoData())
			                    strTemp6= "----";
			                if(x5_180.isbLess())
			                    strTemp6 = ">"+strTemp6;
			       
			           
			                strRCD1=strTemp1;
			                strRCD2=strTemp2;
			                strRCD3=strTemp3;
			                strRCD4=strTemp4;
			                strRCD5=strTemp5;
			                strRCD6=strTemp6;
			                try
			                {
			                	// Each dataN is written only while it equals "", so a stored slot
			                	// text is never overwritten here; a null dataN throws inside the
			                	// try, the trace is printed and the remaining copies are skipped.
			                	if(DataAnalyze_SDCard.data1.equals(""))
			                	{
			                		DataAnalyze_SDCard.data1 = x12_0.strValD;
			                		if(x12_0.isOlData())
			        					DataAnalyze_SDCard.data1 = "OL";
			        				if(x12_0.isNoData())
			        					DataAnalyze_SDCard.data1 = "----";
			        				if(x12_0.isbLess())
			        					DataAnalyze_SDCard.data1 = ">"+DataAnalyze_SDCard.data1;
			                	}
			                	if(DataAnalyze_SDCard.data2.equals(""))
			                	{
			                		DataAnalyze_SDCard.data2 = x12_180.strValD;
			                		if(x12_180.isOlData())
			        					DataAnalyze_SDCard.data2 = "OL";
			        				if(x12_180.isNoData())
			        					DataAnalyze_SDCard.data2 = "----";
			        				if(x12_180.isbLess())
			        					DataAnalyze_SDCard.data2 = ">"+DataAnalyze_SDCard.data2;
			                	}
			                	if(DataAnalyze_SDCard.data3.equals(""))
			                	{
			                		DataAnalyze_SDCard.data3 = x1_0.strValD;
			                		if(x1_0.isOlData())
			        					DataAnalyze_SDCard.data3 = "OL";
			        				if(x1_0.isNoData())
			        					DataAnalyze_SDCard.data3 = "----";
			        				if(x1_0.isbLess())
			        					DataAnalyze_SDCard.data3 = ">"+DataAnalyze_SDCard.data3;
			                	}
			                	if(DataAnalyze_SDCard.data4.equals(""))
			                	{
			                		DataAnalyze_SDCard.data4 = x1_180.strValD;
			                		if(x1_180.isOlData())
			        					DataAnalyze_SDCard.data4 = "OL";
			        				if(x1_180.isNoData())
			        					DataAnalyze_SDCard.data4 = "----";
			        				if(x1_180.isbLess())
			        					DataAnalyze_SDCard.data4 = ">"+DataAnalyze_SDCard.data4;
			                	}
			                	if(DataAnalyze_SDCard.data5.equals(""))
			                	{
			                		DataAnalyze_SDCard.data5 = x5_0.strValD;
			                		if(x5_0.isOlData())
			        					DataAnalyze_SDCard.data5 = "OL";
			        				if(x5_0.isNoData())
			        					DataAnalyze_SDCard.data5 = "----";
			        				if(x5_0.isbLess())
			        					DataAnalyze_SDCard.data5 = ">"+DataAnalyze_SDCard.data5;
			                	}
			                	if(DataAnalyze_SDCard.data6.equals(""))
			                	{
			                		DataAnalyze_SDCard.data6 = x5_180.strValD;
			                		if(x5_180.isOlData())
			        					DataAnalyze_SDCard.data6 = "OL";
			        				if(x5_180.isNoData())
			        					DataAnalyze_SDCard.data6 = "----";
			        				if(x5_180.isbLess())
			        					DataAnalyze_SDCard.data6 = ">"+DataAnalyze_SDCard.data6;
			                	}
			                }catch(Exception e)
			                {
			                	e.printStackTrace();
			                }
			               }else
		    			{
		    				// Same texts and copies as the branch above, for iSubFuncF2 of 0, 1 or
		    				// 6.
		    				String strTemp1 =x12_0.getStrValD();
		                    String strTemp2 =x12_180.getStrValD();
		                    String strTemp3 =x1_0.getStrValD();
		                    String strTemp4 =x1_180.getStrValD();
		                    String strTemp5 =x5_0.getStrValD();
		                    String strTemp6 =x5_180.getStrValD();
		                    
		

		                    if(x12_0.isOlData())
		                    	strTemp1 = "OL";
		                    if(x12_0.isNoData())
		                    	strTemp1 = "----";
		                    if(x12_0.isbLess())
		                    	strTemp1 = ">"+strTemp1;
		                    
		                    if(x12_180.isOlData())
		                    	strTemp2  = "OL";
		                    if(x12_180.isNoData())
		                    	strTemp2 = "----";
		                    if(x12_180.isbLess())
		                    	strTemp2 = ">"+strTemp2;
		                    
		                    if(x1_0.isOlData())
		                    	strTemp3 = "OL";
		                    if(x1_0.isNoData())
		                    	strTemp3 = "----";
		                    if(x1_0.isbLess())
		                    	strTemp3 = ">"+strTemp3;

		                    
		                    if(x1_180.isOlData())
		                    	strTemp4 = "OL";
		                    if(x1_180.isNoData())
		                    	strTemp4 = "----";
		                    if(x1_180.isbLess())
		                    	strTemp4 = ">"+strTemp4;
		                    
		                    if(x5_0.isOlData())
		                    	strTemp5 = "OL";
		                    if(x5_0.isNoData())
		                    	strTemp5 = "----";
		                    if(x5_0.isbLess())
		                    	strTemp5 = ">"+strTemp5;
		                    
		                    if(x5_180.isOlData())
			                    strTemp6 = "OL";
			                if(x5_180.isNoData())
			                    strTemp6= "----";
			                if(x5_180.isbLess())
			                    strTemp6 = ">"+strTemp6;
			                    
			                    
			                strRCD1=strTemp1;
			                strRCD2=strTemp2;
			                strRCD3=strTemp3;
			                strRCD4=strTemp4;
			                strRCD5=strTemp5;
			                strRCD6=strTemp6;
			                try
			                {
			                	if(DataAnalyze_SDCard.data1.equals(""))
			                	{
			                		DataAnalyze_SDCard.data1 = x12_0.strValD;
			                		if(x12_0.isOlData())
			        					DataAnalyze_SDCard.data1 = "OL";
			        				if(x12_0.isNoData())
			        					DataAnalyze_SDCard.data1 = "----";
			        				if(x12_0.isbLess())
			        					DataAnalyze_SDCard.data1 = ">"+DataAnalyze_SDCard.data1;
			                	}
			                	if(DataAnalyze_SDCard.data2.equals(""))
			                	{
			                		DataAnalyze_SDCard.data2 = x12_180.strValD;
			                		if(x12_180.isOlData())
			        					DataAnalyze_SDCard.data2 = "OL";
			        				if(x12_180.isNoData())
			        					DataAnalyze_SDCard.data2 = "----";
			        				if(x12_180.isbLess())
			        					DataAnalyze_SDCard.data2 = ">"+DataAnalyze_SDCard.data2;
			                	}
			                	if(DataAnalyze_SDCard.data3.equals(""))
			                	{
			                		DataAnalyze_SDCard.data3 = x1_0.strValD;
			                		if(x1_0.isOlData())
			        					DataAnalyze_SDCard.data3 = "OL";
			        				if(x1_0.isNoData())
			        					DataAnalyze_SDCard.data3 = "----";
			        				if(x1_0.isbLess())
			        					DataAnalyze_SDCard.data3 = ">"+DataAnalyze_SDCard.data3;
			                	}
			                	if(DataAnalyze_SDCard.data4.equals(""))
			                	{
			                		DataAnalyze_SDCard.data4 = x1_180.strValD;
			                		if(x1_180.isOlData())
			        					DataAnalyze_SDCard.data4 = "OL";
			        				if(x1_180.isNoData())
			        					DataAnalyze_SDCard.data4 = "----";
			        				if(x1_180.isbLess())
			        					DataAnalyze_SDCard.data4 = ">"+DataAnalyze_SDCard.data4;
			                	}
			                	if(DataAnalyze_SDCard.data5.equals(""))
			                	{
			                		DataAnalyze_SDCard.data5 = x5_0.strValD;
			                		if(x5_0.isOlData())
			        					DataAnalyze_SDCard.data5 = "OL";
			        				if(x5_0.isNoData())
			        					DataAnalyze_SDCard.data5 = "----";
			        				if(x5_0.isbLess())
			        					DataAnalyze_SDCard.data5 = ">"+DataAnalyze_SDCard.data5;
			                	}
			                	if(DataAnalyze_SDCard.data6.equals(""))
			                	{
			                		DataAnalyze_SDCard.data6 = x5_180.strValD;
			                		if(x5_180.isOlData())
			        					DataAnalyze_SDCard.data6 = "OL";
			        				if(x5_180.isNoData())
			        					DataAnalyze_SDCard.data6 = "----";
			        				if(x5_180.isbLess())
			        					DataAnalyze_SDCard.data6 = ">"+DataAnalyze_SDCard.data6;
			                	}
			                }catch(Exception e)
			                {
			                	e.printStackTrace();
			                }
			               }
		    	}else{
		    		
		    		// strValue1 already holds the text set in the RCD branch; only bLess, OL and
		    		// no-data change it here.
		    		if(ValData1.isbLess())
						strValue1 = ">"+ValData1.getStrValD();
						
						if(ValData1.isOlData())
							strValue1 = "OL";
						else if(ValData1.isNoData())
							strValue1 = "----";
		    		
		    		strUnit1 = ValData1.getStrUnitD();
		    		strValue2 ="";
		    		strUnit2 = "";
		    	}
		    }
            
            // EARTH shows no switch labels; the result is the two readings joined by a comma, e.g.
            // "46.6Ω,12.3mA".
            if(iFunction == EARTH)
            {
            	
    			strF1Name ="";
    			strF1Value =""  ;
    			strF2Name ="";
    			strF2Value ="";
    			strF3Name ="";
    			strF3Value ="";
    			strF4Name ="";
    			strF4Value ="";
    			bottompicIndex = 1;
	            strparameters = "";
	            strresults =strValue1  +  strUnit1+","+
	            		strValue2 +  strUnit2;

            }
            // Raw frame bytes serve as indexes: iSubFunc must be 0 to 3 and iSubFuncF4 0 to 10, or
            // the lookup throws ArrayIndexOutOfBoundsException. The parameters name only terminal
            // and reference, so iSubFunc 2 with iSubFuncF4 4 gives the terminal label, "=500,",
            // the reference label and "=2.0MΩ".
            if(iFunction == INSULATION)
            {
            	String[] strInsulation1 ={"125v","250v","500","1000"};
            	String[] strInsulation2 ={"OFF","ON"};
            	String[] strInsulation4 ={"0.125MΩ","0.25MΩ","0.5MΩ","1.0MΩ","2.0MΩ","5.0MΩ","10.0MΩ","20.0MΩ","50.0MΩ","100MΩ","200MΩ"};
            	
            	int beep;
            	int lock;
            	
        		// beep and lock become 0 or 1 to index the OFF/ON table.
        		if(isbBeepFlag())
        		{
        			beep = 1;
        		}else
        		{
        			beep = 0;
        		}
        		if(isbLockFlag())
        		{
        			lock = 1;
        		}else
        		{
        			lock = 0;
        		}
            	
        		// mContext must be non-null from here on in every mode except EARTH.
        		strF1Name = mContext.getString(R.string.terminal);
        		strF1Value = strInsulation1[iSubFunc];
        		strF2Name = mContext.getString(R.string.beeper);
        		strF2Value = strInsulation2[beep];
        		strF3Name = mContext.getString(R.string.lock);
        		strF3Value = strInsulation2[lock];
        		strF4Name = mContext.getString(R.string.reference);
        		strF4Value = strInsulation4[iSubFuncF4];
        		
    			bottompicIndex = 0;

	            strparameters =
	    			strF1Name+"="+
	    			strF1Value +","+

	    			strF4Name +"="+
	    			strF4Value;

	            strresults =strValue1  +  strUnit1+","+
	            		strValue2 +  strUnit2;
            	
            }
            // iSubFunc must be 0 to 7 for the continuity table; the calibration flag picks "" or
            // "PIC_CLRZERO" for the zero label. The parameters list only the F1 pair.
            if(iFunction == LOW_OHM)
            {
            	String[] strLowohm1 ={"0.5Ω","1.0Ω","2.0Ω","5.0Ω","10.0Ω","20.0Ω","50.0Ω","100.0Ω"};
            	String[] strLowohm2 ={"OFF","ON"};
            	String[] strLowohm4 ={"","PIC_CLRZERO"};
            	
            	int beep;
            	int zero;
            	
        		if(isbBeepFlag())
        		{
        			beep = 1;
        		}else
        		{
        			beep = 0;
        		}
        		if(isbCalFlag())
        		{
        			zero = 1;
        		}else
        		{
        			zero = 0;
        		}
            	
        		strF1Name = mContext.getString(R.string.coninuity);
        		strF1Value = strLowohm1[iSubFunc];
        		strF2Name = mContext.getString(R.string.beeper);
        		strF2Value = strLowohm2[beep];
        		strF3Name = "";
        		strF3Value = "";
        		strF4Name = mContext.getString(R.string.zero);
        		strF4Value = strLowohm4[zero];
        		
    			bottompicIndex = 0;

	            strparameters =
	    			strF1Name+"="+
	    			strF1Value;

	            strresults =strValue1  +  strUnit1+","+
	            		strValue2 +  strUnit2;
            }
            // iSubFunc must be 0 to 3; entry 3 is "Phase", which also picks the "Phase" suffix of
            // strfunction below.
            if(iFunction == VOLTAGE)
            {
            	String[] strVoltage1 ={"L-PE","N-PE","L-N","Phase"};
            	
        		strF1Name = mContext.getString(R.string.phase);
        		strF1Value = strVoltage1[iSubFunc];
        		strF2Name = "";
        		strF2Value = "";
        		strF3Name = "";
        		strF3Value = "";
        		strF4Name = "";
        		strF4Value = "";
        		
        		strNpe= String.format("%.0f",dNpe);
        		strLpe= String.format("%.0f",dLpe);
        		strLn= String.format("%.0f",dLn);
        		// Only dNpe is tested, since the decoding sets all three to 5.000001E06 together.
        		// Otherwise each value shows as Java's double text, e.g. 230.0 shows as "230.0".
        		if(dNpe==5.000001E06)
        		{
        			strNpe ="---";  
        			strLpe ="---";  
        			strLn ="---";  
                }
                else
                {
                    strNpe= String.valueOf(dNpe);
                    strLpe= String.valueOf(dLpe);
                    strLn= String.valueOf(dLn);
                    
                }

	            strparameters =
	    			strF1Name+"="+
	    			strF1Value;

	            // databuf[0] of 0, 1 or 2 gives the frequency and the three side voltages, e.g.
	            // "50.0HZ,L-PE=230.0V,N-PE=0.0V,L-N=230.0V"; 3 and any other value put the first
	            // reading in front.
	            if(databuf[0]==0)
	            {
	            	strresults = strValue2 +  strUnit2+","+
		            		"L-PE="+strLpe+"V,"+
		            		"N-PE="+strNpe+"V,"+
		            		"L-N="+strLn+"V";  
	            }
	            else if(databuf[0]==1)
	            {
	            	strresults = strValue2 +  strUnit2+","+
		            		"L-PE="+strLpe+"V,"+
		            		"N-PE="+strNpe+"V,"+
		            		"L-N="+strLn+"V";  
	            }
	            else if(databuf[0]==2)
	            	strresults = strValue2 +  strUnit2+","+
		            		"L-PE="+strLpe+"V,"+
		            		"N-PE="+strNpe+"V,"+
		            		"L-N="+strLn+"V";  
	            else if(databuf[0]==3)
	            {
	            	
	            	strresults =strValue1  +  strUnit1+","+
		            		strValue2 +  strUnit2+","+
		            		"L-PE="+strLpe+"V,"+
		            		"N-PE="+strNpe+"V,"+
		            		"L-N="+strLn+"V";  
	            }
	            else
	            {
	            	
	            	strresults =strValue1  +  strUnit1+","+
		            		strValue2 +  strUnit2+","+
		            		"L-PE="+strLpe+"V,"+
		            		"N-PE="+strNpe+"V,"+
		            		"L-N="+strLn+"V";  
	            }
            
            }
            // iSubFunc and iSubFuncF2 must each be 0 or 1 for the two-entry tables; the
            // calibration flag again picks "" or "PIC_CLRZERO".
            if(iFunction == LOOP_PFC)
            {
            	String[] strLoop1 ={"L-PE","L-N"};
            	String[] strLoop2 ={"NO Trip","Hi Amp"};
            	String[] strLoop4 ={"","PIC_CLRZERO"};
            	
            	int zero;
            	
        		if(isbCalFlag())
        		{
        			zero = 1;
        		}else
        		{
        			zero = 0;
        		}
            	
        		strF1Name =mContext.getString(R.string.pfc);
        		strF1Value = strLoop1 [iSubFunc];
        		strF2Name = mContext.getString(R.string.current);
        		strF2Value = strLoop2 [iSubFuncF2];
        		strF3Name = "";
        		strF3Value = "";
        		strF4Name = mContext.getString(R.string.zero);
        		strF4Value = strLoop4[zero];

        		// strUL keeps the "UL:" form while the result string uses the "UL=" form, e.g. dUl
        		// 230 gives "UL=230 V"; both turn to dashes when ValData3 is flagged no-data.
        		strUL= String.format("UL:%.0f V",dUl);
                String strtempul = String.format("UL=%.0f V",dUl);
        		if(ValData3.isNoData())
        		{
        			strUL ="UL=---- V";
                    strtempul ="UL=---- V";
                }

        		strNpe= String.format("%.0f",dNpe);
        		strLpe= String.format("%.0f",dLpe);
        		strLn= String.format("%.0f",dLn);
        		// Same test as in VOLTAGE: dashes when dNpe holds 5.000001E06, otherwise Java's
        		// double text.
        		if(dNpe==5.000001E06)
        		{
        			strNpe ="---";
            		strLpe ="---";
            		strLn ="---";
                }
                else
                {
                	strNpe= String.valueOf(dNpe) ;
                	strLpe= String.valueOf(dLpe) ;
                	strLn= String.valueOf(dLn) ;
                    
                }

        		// The calibration flag picks "NG" or "OK" for the zero label. Sub-function 0 is
        		// written as PFC and includes the current setting; 1 is written as PSC and leaves
        		// it out, e.g. the pfc label, "=L-PE,PFC,", the current label, "=NO Trip," and the
        		// zero label with "=OK".
        		String[] strTemps={"NG","OK"}; 
        		if(iSubFunc==0)
        		{
	            strparameters =
	    			strF1Name+"="+
	    			strF1Value+","+
	    			"PFC,"+

	    			strF2Name+"="+
	    			strF2Value+","+

	    			strF4Name +"="+
	    			strTemps[zero];
        		}
        		else
        		{
        			strparameters =
        	    			strF1Name+"="+
        	    			strF1Value+","+
        	    			"PSC,"+
        	    			strF4Name +"="+
        	    			strTemps[zero];
        		}

	            // Two readings plus the UL text, e.g. "0.52Ω,442A,UL=230 V".
	            strresults =strValue1  +  strUnit1+","+
	            		strValue2 +  strUnit2+","+strtempul;
	            		
              
            }
            // iSubFunc must be 0 to 5 for strRcdF1, and iSubFuncF3 0 to 3 for the type table.
            if(iFunction == RCD)
		    {
                String[] strRcdF1 ={"Auto","X1/2","X1","X2","X5","RAMP"};
                String[] strRcdF20 ={"30mA","100mA","300mA","500mA","650mA","1000mA","10mA"};
                String[] strRcdF21 ={"30mA","100mA","300mA","500mA","650mA","10mA"};
                String[] strRcdF22 ={"30mA","100mA","10mA"};
		        String[] strRcdF3 ={"AC G","AC S","DC G","DC S"};
		        String[] strRcdF4 ={"0°","180°"};
                
        		strF1Name = "RCD";
        		strF1Value = strRcdF1[iSubFunc];
        		strF2Name = mContext.getString(R.string.tripcurrent);
        		// Without the test flag the current table depends on the sub-function: 0 to 2 use
        		// the seven-entry table (indexes 0 to 6), 3 and 5 the six-entry one, 4 the
        		// three-entry one. The label is saved in F2_VALUE so later test-flag frames show
        		// the same current; any other iSubFunc leaves strF2Value as it was, null on a
        		// fresh instance.
        		if(!bTestFlag)
                {
        			if(iSubFunc==0)
        			{
        				strF2Value = strRcdF20[iSubFuncF2];
        				
        				DataAnalyze_SDCard.F2_VALUE=strF2Value;
        			}
        			else if(iSubFunc==1)
        			{
        				strF2Value = strRcdF20[iSubFuncF2];
        				DataAnalyze_SDCard.F2_VALUE=strF2Value; 
        			}
        			else if(iSubFunc==2)
        			{
        				strF2Value = strRcdF20[iSubFuncF2];
        				DataAnalyze_SDCard.F2_VALUE=strF2Value; 
        			}
        			else if(iSubFunc==3)
        			{
        				strF2Value = strRcdF21[iSubFuncF2];
        				DataAnalyze_SDCard.F2_VALUE=strF2Value; 
        			}
        			else if(iSubFunc==5)
        			{
        				strF2Value = strRcdF21[iSubFuncF2];
        				strUnit1= "mA";
        				DataAnalyze_SDCard.F2_VALUE=strF2Value; 
        			}
        			else if(iSubFunc==4)
        			{
        				strF2Value = strRcdF22[iSubFuncF2];
        				DataAnalyze_SDCard.F2_VALUE=strF2Value; 
        			}
                }
    			else
    			{
    				// With the test flag the current label comes from the stored F2_VALUE, and a
    				// recorded sub-function 5 keeps the unit at mA as in the branch above.
    				strF2Value = DataAnalyze_SDCard.F2_VALUE;
    				if(DataAnalyze_SDCard.F1TEMP==5)
    					strUnit1= "mA";
    			}
        		
        		strF3Name = mContext.getString(R.string.typeofrcd);
        		strF3Value = strRcdF3[iSubFuncF3];
        		// The 0°/180° setting is shown only outside Auto; Auto covers both phases through
        		// its six slots.
        		if(iSubFunc!=0)
        		{
        			strF4Name ="0°/180°" ;
            		strF4Value = strRcdF4[iSubFuncF4];
        		}
        		else
        		{
        			strF4Name ="" ;
            		strF4Value = "";
        		}
        		
        		// UF keeps one decimal and UL none, e.g. dUf 12.34 gives "UF:12.3 V"; no-data on
        		// ValData2 or ValData4 turns them into dashes.
        		strUL= String.format("UL:%.0f V",dUl);
        		strUF= String.format("UF:%.1f V",dUf);
        		if(ValData2.isNoData())
        			strUF ="UF:---- V";
        		if(ValData4.isNoData())
        			strUL ="UL:---- V";

        		// Rounded to whole volts, e.g. 229.6 gives "230"; RCD keeps this rounded form
        		// unless dNpe holds 5.000001E06.
        		strNpe= String.format("%.0f",dNpe);
        		strLpe= String.format("%.0f",dLpe);
        		strLn= String.format("%.0f",dLn);
        		if(dNpe==5.000001E06)
        		{
        			strNpe ="---";
            		strLpe ="---";  
            		strLn ="---";  
                }
            	
            	strparameters =
        			strF2Name+"="+
        			strF2Value+","+

        			strF3Name +"="+
        			strF3Value;
            	
            	// Without the test flag, non-Auto sub-functions give a one-reading result, e.g.
            	// "Phase=0°,25.3mS,L-PE=230V,N-PE=0V,L-N=230V,UF:1.2 V,UL:230 V".
            	if(!bTestFlag)
            	{
            		DataAnalyze_SDCard.F1TEMP=iSubFunc;
                	DataAnalyze_SDCard.F2TEMP=iSubFuncF2;
                	DataAnalyze_SDCard.F3TEMP=iSubFuncF3;
                	DataAnalyze_SDCard.F4TEMP=iSubFuncF4;
            		if(iSubFunc!=0)
            		{

		            	strresults =
			    			"Phase="+

			    			strF4Value+","+

			    			strValue1 +  strUnit1+","+
			    			"L-PE="+strLpe+"V,"+
	                    		"N-PE="+strNpe+"V,"+
	                    		"L-N="+strLn+"V,"+
	                    		strUF+","+
	                    		strUL;
            		}
            		else
            		{
            			// Stored fill-once texts take precedence over the slot texts built from
            			// this frame's x fields.
            			if(!DataAnalyze_SDCard.data1.equals(""))
                			strRCD1 = DataAnalyze_SDCard.data1;
                		if(!DataAnalyze_SDCard.data2.equals(""))
                			strRCD2 = DataAnalyze_SDCard.data2;
                		if(!DataAnalyze_SDCard.data3.equals(""))
                			strRCD3 = DataAnalyze_SDCard.data3;
                		if(!DataAnalyze_SDCard.data4.equals(""))
                			strRCD4 = DataAnalyze_SDCard.data4;
                		if(!DataAnalyze_SDCard.data5.equals(""))
                			strRCD5 = DataAnalyze_SDCard.data5;
                		if(!DataAnalyze_SDCard.data6.equals(""))
                			strRCD6 = DataAnalyze_SDCard.data6;
                		
                		// Trip currents of 10, 30 and 100 mA list all six slots; other currents
                		// stop after the two x1 lines and leave out the x5 pair. Each line is
                		// label, slot text and "ms", e.g. "x1/2   0°  :25.3ms".
                		if(strF2Value.equals("10mA")||strF2Value.equals("30mA")||strF2Value.equals("100mA"))
            			{


            				strresults =
    		    			 strLabelX12_0+strRCD1+unit+","+
    		    			 strLabelX12_180+strRCD2+unit+","+
    		    			 strLabelX1_0+strRCD3+unit+","+
    		    			 strLabelX1_180+strRCD4+unit+","+
    		    			 strLabelX5_0+strRCD5+unit+","+
    		    			 strLabelX5_180+strRCD6+unit+","+
    		    			 strUF+","+
    		    			 strUL;
    		    			 

            			}
            			
            			else{

            				strresults =
    		   
    				    			strLabelX12_0+strRCD1+unit+","+
    				    			strLabelX12_180+strRCD2+unit+","+
    				    			strLabelX1_0+strRCD3+unit+","+
    				    			strLabelX1_180+strRCD4+unit+","+
    				    			strUF+","+
    				    			strUL;
		        		}
            		}
            	}
            	else
            	{
            		
            		// With the test flag the layout follows the recorded F1TEMP: Auto lists the
            		// slots as above, any other sub-function gives phase, reading, UF and UL
            		// without side voltages.
            		if(DataAnalyze_SDCard.F1TEMP==0)
            		{
            			if(strF2Value.equals("10mA")||strF2Value.equals("30mA")||strF2Value.equals("100mA"))
            			{


            				strresults =
    		    			 strLabelX12_0+strRCD1+unit+","+
    		    			 strLabelX12_180+strRCD2+unit+","+
    		    			 strLabelX1_0+strRCD3+unit+","+
    		    			 strLabelX1_180+strRCD4+unit+","+
    		    			 strLabelX5_0+strRCD5+unit+","+
    		    			 strLabelX5_180+strRCD6+unit+","+
    		    			 strUF+","+
    		    			 strUL;
    		    			 

            			}
            			
            			else{

            				strresults =
		   
				    			strLabelX12_0+strRCD1+unit+","+
				    			strLabelX12_180+strRCD2+unit+","+
				    			strLabelX1_0+strRCD3+unit+","+
				    			strLabelX1_180+strRCD4+unit+","+
				    			strUF+","+
				    			strUL;
		        		}
            		}
            		else
            		{
            			strresults =
            					"Phase="+

                    			strF4Value+","+

                    			strValue1 +  strUnit1+","+
                    			
                    			strUF+","+
                    			strUL;
            		}
            	}
            
            }
            // Low nibble of the status byte: 0 gives 3, 1 gives 2, 2 gives 4, 3 gives 5, and 4 to
            // 15 leave the index unchanged, 0 on a fresh instance. Bits 0x70 of the third
            // reading's format byte then set 6 over all of these.
            if(iFunction == VOLTAGE || iFunction == LOOP_PFC || iFunction == RCD)
            {
            	switch(databuf[offset+16]&0x0f)
            	{
            	case 0:bottompicIndex =3; break;
            	case 1:bottompicIndex =2; break;
            	case 2:bottompicIndex =4; break;
            	case 3:bottompicIndex =5; break;
            	}
            	if(((databuf[offset+12]&0x70)!=0))
            		bottompicIndex =6; 
	                
            }
    		
    		// The VOLTAGE and RCD entries end in a comma because text is appended below: "RCD,"
    		// plus "X1" gives "RCD,X1", and "VOLTAGE/PHASE," plus "Voltage" gives
    		// "VOLTAGE/PHASE,Voltage".
    		String[] strfunctions = 
                {"EARTH", "INSULATION", "LOW OHM", "VOLTAGE/PHASE,", "LOOP/PFC", "RCD,"};
    		
            // EARTH to RCD (table offsets 0 to 5) read the table. For RCD the F1 label below is
            // appended to the table entry.
            if(iFunction-EARTH<6&&iFunction-EARTH>-1)
                strfunction = strfunctions[iFunction-EARTH];

            if(iFunction == RCD)
            {
            	strfunction= strfunction+strF1Value;
            }
            
            if(iFunction == VOLTAGE)
            {
                // Sub-function 3 is the "Phase" entry of strVoltage1.
                if(iSubFunc == 3)
                {
                    
                    strfunction+="Phase";
                }
                else
                {

                    strfunction+="Voltage";
                }
            }
            // Swaps the word Ohm for the symbol in the final result text; a null result is left
            // alone.
            if(strresults!=null)
            	strresults = strresults.replace("Ohm", "Ω");

            String strHiV="";
            String strBeep="";
            String strLock="";
            String strHold="";
            String strWarn="";
            // Each set flag adds its tag with a trailing comma, e.g. hold and warn give
            // "Hold,Warn,". HV uses the same bit as bAlarmFlag, beep counts only in EARTH,
            // LOOP_PFC and RCD, and lock in every mode except INSULATION.
            if(((databuf[offset+18]&0x01)!=0))
                strHiV="HV,";
            if((iFunction == EARTH || iFunction == LOOP_PFC
                || iFunction == RCD) && bBeepFlag)
                strBeep="Beep,";
            
            if(iFunction != INSULATION&&  bLockFlag )
                strLock="Lock,";
            
            if(bHoldFlag )
                strHold="Hold,";
            if( bWarnFlag)
                strWarn="Warn,";

            // An empty string means no flag is set.
            strstatus = strHiV+strBeep+strLock+strHold+strWarn;
             
    		
		    if((iFunction == LOW_OHM || iFunction == LOOP_PFC) && bCalFlag)
		    {
		    }
		    else
		    {
		    }
		    
		    // A set test-result bit wins over the testing bit; with neither set the result reads
		    // as valid.
		    String[] strtestres = {"Test Result=Valid","Test Result=Invalid","Testing"};
        	if(isbTestRet())
        	{
            	strtestresult = strtestres[1];


        	}
        	else if(isbTesting())
        	{

                strtestresult = strtestres[2];

        	}
        	else
        	{

            	strtestresult = strtestres[0];
        	}
        }
	}
	private void getStringValue()
	{
		strNpe= String.format("%.0f",strNpe); 
		strLpe= String.format("%.0f",strLpe); 
		strLn= String.format("%.0f",strLn);  
	}
	
	/**
	 * Divides by ten once per decimal place and returns Java's default double text, e.g. 4660 with
	 * point 2 gives "46.6" and 500 with point 0 gives "500.0". Callers pass the low nibble of a
	 * format byte, so point is at most 15.
	 */
	private static String byteFormat(double dtmp,int point){
		String formatD ="f";
		String strTemp = "";
		formatD = formatD+"{0}";
		String.format(formatD, point);
	
		for(int a=0;a<point;a++){
			dtmp = dtmp/10;
		}
		strTemp = dtmp+"";
		return strTemp;
	}

	
	/**
	 * Returns the mode of the last decoded frame, or null when no mode branch has run on this
	 * instance.
	 */
	public DataObjMode getDataObjMode(){
		return dataMode;
	}
}
