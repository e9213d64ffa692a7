package com.velrotro.imit.manager;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;

import com.velrotro.imit.app.IMitApplication;
import com.velrotro.imit.data.bean.MeasureData;
import com.velrotro.imit.data.dao.MeasureDataDao;
import com.velrotro.imit.data.listener.ImitListViewUpdateListener;
import com.velrotro.imit.listener.FunctionListener;
import com.velrotro.imit.listener.SubFunF2Listener;
import com.velrotro.imit.listener.SubFunF3Listener;
import com.velrotro.imit.listener.SubFunF4Listener;
import com.velrotro.imit.listener.SubFunListener;
import com.velrotro.imit.protocol.Protocol6650;
import com.velrotro.imitble.R;
import com.velrotro.library.console.bean.XConnectionMessage;
import com.velrotro.library.console.bean.XReceiveMessage;
import com.velrotro.library.console.bean.XSendMessage;
import com.velrotro.library.console.impl.ConsoleCenter;
import com.velrotro.library.console.listener.DataReceiverListener;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class RecordManager implements DataReceiverListener
{

    private static Random    random = new Random(100);
    private static RecordManager recordManager;
    Context         context;
    private Vibrator vibrator;
    private SoundPool   player;
    private ConsoleCenter   console;
    private CountDownTimer   myCountDownTimer;
    private List<Activity> activityList = new LinkedList<Activity>();
    /**
     * The milliseconds left over after the last full interval of a timed recording.
     */
    public int           delyTime = 0;
    public float         allAvg = 0;
    /**
     * Subtracted from currentSize when allAvg is averaged in getAvgValue.
     */
    public int           Olcount = 0;
    public float         currentValue, alarmMax = 0, alarmMin = 0;
    public String        oldLocation = "";
    /**
     * DisConnect is raised by one for each message passed to bluetoothDataListener.
     */
    public int           alarmVoiceID = 0, DisConnect = 0;
    public ImitListViewUpdateListener   imitListViewUpdateListener;
    public FunctionListener             functionListener;
    public SubFunListener             subFunListener;
    public SubFunF2Listener             subFunF2Listener;
    public SubFunF3Listener             subFunF3Listener;
    public SubFunF4Listener             subFunF4Listener;
    String              firstData = "";
    private DecimalFormat          df = new DecimalFormat("###.####");
    List<String>        units = new ArrayList<String>();
    // Measuring Information
    // Recording Type: Manual/ Timer/ Alarm
    String              startRecordType = "";
    // Recording Time Type, e.g. Timer
    String              recordTimeType = "";
    int                 CALL_DIODE_FLAG = 0;
    // Recording status text
    String              recordCount = "";
    // Whether manual triggering of recording
    volatile boolean    isManual = false, isStart = false, starting = false, ChangeFlag = false, typeChange = false, normalFlag = false, gpsFlag = false;
    // Whether it is in hold mode
    boolean     isHold = false, isTip = false, isVoice;
    // Whether it is ready to start
    boolean     isReady = false;
    /**
     * hour and minute are rewritten by startTimeThread on each poll.
     */
    int                 hour, minute, second, day, month, year, measureID, dateBaseFlag, rate;
    String              fun;
    /**
     * The planned number of samples in a timed recording, counting the one at the start.
     */
    int                 size;
    boolean             isPeak = false;
    // Metric
    String              unit = "", oldunit = "";
    String              historyType = "";
    String              GPSAddress = "";
    // Start recording value
    int                 startRecordTime1, startRecordTime2;
    // Recording time interval
    int                 recordTime1, recordTime2;
    // Number of records taken in the current recording
    int         currentSize = 0;
    /**
     * The sample interval in milliseconds. The code divides by sampleRate / 1000 in whole seconds,
     * so it must be at least 1000.
     */
    int                 sampleRate;
    // Historical record information
    int                 historyDetailID = 0;
    boolean functionChange                              = false;
    String  functionType                                = "";
    String  oldFunction                                 = "";
    int                 oldInFunc                       = 0;
    int                 oldInFuncF2                     = 0;
    int                 oldInFuncF3                     = 0;
    int                 oldInFuncF4                     = 0;
    boolean subFunChangeF4                              = false;
    boolean subFunChangeF3                              = false;
    boolean subFunChangeF2                              = false;
    boolean subFunChangeF1                              = false;
    boolean bAlarmFlag                                  = false;
    boolean testFlag                                    = false;
    int     subfuncF1                                   = 0;
    int     subfuncF2                                   = 0;
    int     subfuncF3                                   = 0;
    int     subfuncF4                                   = 0;
    String  strF2Value                                  = "";
    String  smeterValue                                 = "";
    String  smeterValue2                                = "";
    String  unit2                                       = "";
    String  rcdValue1                                   = "";
    String  rcdValue2                                   = "";
    String  rcdValue3                                   = "";
    String  rcdValue4                                   = "";
    String  rcdValue5                                   = "";
    String  rcdValue6                                   = "";
    int     modeFunction                                = 0;
    String  objectName                                  = "";
    String  view_name                                   = "";
    String  view_function                               = "";
    String  view_parameters                             = "";
    String  view_result                                 = "";
    String  view_data_time                              = "";
    String  view_comments                               = "";
    private boolean isShowDialog                        = false;
    private boolean isShowDialogFirstTime               = true;
    // Message 1 stops the running recording
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Message 1 ends the recording by clearing starting. Any other message is ignored.
                case 1:
                    starting = false;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * @return the bAlarmFlag
     */
    public boolean isbAlarmFlag()
    {
        return bAlarmFlag;
    }
    /**
     * @param bAlarmFlag the bAlarmFlag to set
     */
    public void setbAlarmFlag(boolean bAlarmFlag)
    {
        this.bAlarmFlag = bAlarmFlag;
    }
    /**
     * @return the subFunChangeF4
     */
    public boolean isSubFunChangeF4()
    {
        return subFunChangeF4;
    }
    /**
     * @param subFunChangeF4 the subFunChangeF4 to set
     */
    public void setSubFunChangeF4(boolean subFunChangeF4)
    {
        this.subFunChangeF4 = subFunChangeF4;
    }
    /**
     * @return the subFunChangeF3
     */
    public boolean isSubFunChangeF3()
    {
        return subFunChangeF3;
    }
    /**
     * @param subFunChangeF3 the subFunChangeF3 to set
     */
    public void setSubFunChangeF3(boolean subFunChangeF3)
    {
        this.subFunChangeF3 = subFunChangeF3;
    }
    /**
     * @return the subFunChangeF2
     */
    public boolean isSubFunChangeF2()
    {
        return subFunChangeF2;
    }
    /**
     * @param subFunChangeF2 the subFunChangeF2 to set
     */
    public void setSubFunChangeF2(boolean subFunChangeF2)
    {
        this.subFunChangeF2 = subFunChangeF2;
    }
    /**
     * @return the subFunChangeF1
     */
    public boolean isSubFunChangeF1()
    {
        return subFunChangeF1;
    }
    /**
     * @param subFunChangeF1 the subFunChangeF1 to set
     */
    public void setSubFunChangeF1(boolean subFunChangeF1)
    {
        this.subFunChangeF1 = subFunChangeF1;
    }
    /**
     * @return the functionType
     */
    public String getFunctionType()
    {
        return functionType;
    }
    /**
     * @param functionType the functionType to set
     */
    public void setFunctionType(String functionType)
    {
        this.functionType = functionType;
    }
    /**
     * @return the functionChange
     */
    public boolean isFunctionChange()
    {
        return functionChange;
    }
    /**
     * @param functionChange the functionChange to set
     */
    public void setFunctionChange(boolean functionChange)
    {
        this.functionChange = functionChange;
    }
    /**
     * @return the oldFunction
     */
    public String getOldFunction()
    {
        return oldFunction;
    }
    /**
     * @param oldFunction the oldFunction to set
     */
    public void setOldFunction(String oldFunction)
    {
        this.oldFunction = oldFunction;
    }
    /**
     * @param oldLocation
     *            the oldLocation to set
     */
    public void setOldLocation(String oldLocation)
    {
        this.oldLocation = oldLocation;
    }
    /**
     * @return the subfuncF1
     */
    public int getSubfuncF1()
    {
        return subfuncF1;
    }
    /**
     * @param subfuncF1 the subfuncF1 to set
     */
    public void setSubfuncF1(int subfuncF1)
    {
        this.subfuncF1 = subfuncF1;
    }
    /**
     * @return the subfuncF2
     */
    public int getSubfuncF2()
    {
        return subfuncF2;
    }
    /**
     * @param subfuncF2 the subfuncF2 to set
     */
    public void setSubfuncF2(int subfuncF2)
    {
        this.subfuncF2 = subfuncF2;
    }
    /**
     * @return the subfuncF3
     */
    public int getSubfuncF3()
    {
        return subfuncF3;
    }
    /**
     * @param subfuncF3 the subfuncF3 to set
     */
    public void setSubfuncF3(int subfuncF3)
    {
        this.subfuncF3 = subfuncF3;
    }
    /**
     * @return the subfuncF4
     */
    public int getSubfuncF4()
    {
        return subfuncF4;
    }
    /**
     * @param subfuncF4 the subfuncF4 to set
     */
    public void setSubfuncF4(int subfuncF4)
    {
        this.subfuncF4 = subfuncF4;
    }
    /**
     * @return the strF2Value
     */
    public String getStrF2Value()
    {
        return strF2Value;
    }
    /**
     * @param strF2Value the strF2Value to set
     */
    public void setStrF2Value(String strF2Value)
    {
        this.strF2Value = strF2Value;
    }
    /**
     * @return the testFlag
     */
    public boolean isTestFlag()
    {
        return testFlag;
    }
    /**
     * @param testFlag the testFlag to set
     */
    public void setTestFlag(boolean testFlag)
    {
        this.testFlag = testFlag;
    }
    /**
     * @return the view_name
     */
    public String getView_name()
    {
        return view_name;
    }
    /**
     * @param view_name the view_name to set
     */
    public void setView_name(String view_name)
    {
        this.view_name = view_name;
    }
    /**
     * @return the view_function
     */
    public String getView_function()
    {
        return view_function;
    }
    /**
     * @param view_function the view_function to set
     */
    public void setView_function(String view_function)
    {
        this.view_function = view_function;
    }
    /**
     * @return the view_parameters
     */
    public String getView_parameters()
    {
        return view_parameters;
    }
    /**
     * @param view_parameters the view_parameters to set
     */
    public void setView_parameters(String view_parameters)
    {
        this.view_parameters = view_parameters;
    }
    /**
     * @return the view_result
     */
    public String getView_result()
    {
        return view_result;
    }
    /**
     * @param view_result the view_result to set
     */
    public void setView_result(String view_result)
    {
        this.view_result = view_result;
    }
    /**
     * @return the view_data_time
     */
    public String getView_data_time()
    {
        return view_data_time;
    }
    /**
     * @param view_data_time the view_data_time to set
     */
    public void setView_data_time(String view_data_time)
    {
        this.view_data_time = view_data_time;
    }
    /**
     * @return the view_comments
     */
    public String getView_comments()
    {
        return view_comments;
    }
    /**
     * @param view_comments the view_comments to set
     */
    public void setView_comments(String view_comments)
    {
        this.view_comments = view_comments;
    }
    /**
     * @return the objectName
     */
    public String getObjectName()
    {
        return objectName;
    }
    /**
     * @param objectName the objectName to set
     */
    public void setObjectName(String objectName)
    {
        this.objectName = objectName;
    }
    /**
     * @return the modeFunction
     */
    public int getModeFunction()
    {
        return modeFunction;
    }
    /**
     * @param modeFunction the modeFunction to set
     */
    public void setModeFunction(int modeFunction)
    {
        this.modeFunction = modeFunction;
    }
    /**
     * @return the rcdValue1
     */
    public String getRcdValue1()
    {
        return rcdValue1;
    }
    /**
     * @param rcdValue1 the rcdValue1 to set
     */
    public void setRcdValue1(String rcdValue1)
    {
        this.rcdValue1 = rcdValue1;
    }
    /**
     * @return the rcdValue2
     */
    public String getRcdValue2()
    {
        return rcdValue2;
    }
    /**
     * @param rcdValue2 the rcdValue2 to set
     */
    public void setRcdValue2(String rcdValue2)
    {
        this.rcdValue2 = rcdValue2;
    }
    /**
     * @return the rcdValue3
     */
    public String getRcdValue3()
    {
        return rcdValue3;
    }
    /**
     * @param rcdValue3 the rcdValue3 to set
     */
    public void setRcdValue3(String rcdValue3)
    {
        this.rcdValue3 = rcdValue3;
    }
    /**
     * @return the rcdValue4
     */
    public String getRcdValue4()
    {
        return rcdValue4;
    }
    /**
     * @param rcdValue4 the rcdValue4 to set
     */
    public void setRcdValue4(String rcdValue4)
    {
        this.rcdValue4 = rcdValue4;
    }
    /**
     * @return the rcdValue5
     */
    public String getRcdValue5()
    {
        return rcdValue5;
    }
    /**
     * @param rcdValue5 the rcdValue5 to set
     */
    public void setRcdValue5(String rcdValue5)
    {
        this.rcdValue5 = rcdValue5;
    }
    /**
     * @return the rcdValue6
     */
    public String getRcdValue6()
    {
        return rcdValue6;
    }
    /**
     * @param rcdValue6 the rcdValue6 to set
     */
    public void setRcdValue6(String rcdValue6)
    {
        this.rcdValue6 = rcdValue6;
    }
    /**
     * @return the smeterValue
     */
    public String getSmeterValue()
    {
        return smeterValue;
    }
    /**
     * @param smeterValue the smeterValue to set
     */
    public void setSmeterValue(String smeterValue)
    {
        this.smeterValue = smeterValue;
    }
    /**
     * @return the smeterValue2
     */
    public String getSmeterValue2()
    {
        return smeterValue2;
    }
    /**
     * @param smeterValue2 the smeterValue2 to set
     */
    public void setSmeterValue2(String smeterValue2)
    {
        this.smeterValue2 = smeterValue2;
    }
    /**
     * @return the unit2
     */
    public String getUnit2()
    {
        return unit2;
    }
    /**
     * @param unit2 the unit2 to set
     */
    public void setUnit2(String unit2)
    {
        this.unit2 = unit2;
    }
    /**
     * @return the imitListViewUpdateListener
     */
    public ImitListViewUpdateListener getImitListViewUpdateListener()
    {
        return imitListViewUpdateListener;
    }
    /**
     * @param imitListViewUpdateListener the imitListViewUpdateListener to set
     */
    public void setImitListViewUpdateListener(ImitListViewUpdateListener imitListViewUpdateListener)
    {
        this.imitListViewUpdateListener = imitListViewUpdateListener;
    }
    /**
     * @return the functionListener
     */
    public FunctionListener getFunctionListener()
    {
        return functionListener;
    }
    /**
     * @param functionListener the functionListener to set
     */
    public void setFunctionListener(FunctionListener functionListener)
    {
        this.functionListener = functionListener;
    }
    /**
     * @return the subFunF3Listener
     */
    public SubFunF3Listener getSubFunF3Listener()
    {
        return subFunF3Listener;
    }
    /**
     * @param subFunF3Listener the subFunF3Listener to set
     */
    public void setSubFunF3Listener(SubFunF3Listener subFunF3Listener)
    {
        this.subFunF3Listener = subFunF3Listener;
    }
    /**
     * @return the subFunF4Listener
     */
    public SubFunF4Listener getSubFunF4Listener()
    {
        return subFunF4Listener;
    }
    /**
     * @param subFunF4Listener the subFunF4Listener to set
     */
    public void setSubFunF4Listener(SubFunF4Listener subFunF4Listener)
    {
        this.subFunF4Listener = subFunF4Listener;
    }
    /**
     * @return the subFunF2Listener
     */
    public SubFunF2Listener getSubFunF2Listener()
    {
        return subFunF2Listener;
    }
    /**
     * @param subFunF2Listener the subFunF2Listener to set
     */
    public void setSubFunF2Listener(SubFunF2Listener subFunF2Listener)
    {
        this.subFunF2Listener = subFunF2Listener;
    }
    /**
     * @return the subFunListener
     */
    public SubFunListener getSubFunListener()
    {
        return subFunListener;
    }
    /**
     * @param subFunListener the subFunListener to set
     */
    public void setSubFunListener(SubFunListener subFunListener)
    {
        this.subFunListener = subFunListener;
    }
    /**
     * @return the oldLocation
     */
    public String getOldLocation()
    {
        return oldLocation;
    }
    /**
     * @return the CurrentSize
     */
    public int getCurrentSize()
    {
        return currentSize;
    }
    /**
     * @return the isPeak
     */
    public boolean isPeak()
    {
        return isPeak;
    }
    /**
     * @param isPeak
     *            the isPeak to set
     */
    public void setPeak(boolean isPeak)
    {
        this.isPeak = isPeak;
    }
    /**
     * @return the isReady
     */
    public boolean isReady()
    {
        return isReady;
    }
    /**
     * @param isReady
     *            the isReady to set
     */
    public void setReady(boolean isReady)
    {
        this.isReady = isReady;
    }
    /**
     * @return the isTip
     */
    public boolean isTip()
    {
        return isTip;
    }
    /**
     * @param isTip
     *            the isTip to set
     */
    public void setTip(boolean isTip)
    {
        this.isTip = isTip;
    }
    /**
     * @return the isVoice
     */
    public boolean isVoice()
    {
        return isVoice;
    }
    /**
     * @param isVoice
     *            the isVoice to set
     */
    public void setVoice(boolean isVoice)
    {
        this.isVoice = isVoice;
    }
    /**
     * @return the isHold
     */
    public boolean isHold()
    {
        return isHold;
    }
    /**
     * @return the CALL_DIODE_FLAG
     */
    public int getCALL_DIODE_FLAG()
    {
        return CALL_DIODE_FLAG;
    }
    /**
     * @param CALL_DIODE_FLAG
     *            the CALL_DIODE_FLAG to set
     */
    public void setCALL_DIODE_FLAG(int CALL_DIODE_FLAG)
    {
        this.CALL_DIODE_FLAG = CALL_DIODE_FLAG;
    }
    /**
     * @return the isStart
     */
    public boolean isStart()
    {
        return isStart;
    }
    /**
     * @param isStart
     *            the isStart to set
     */
    public void setStart(boolean isStart)
    {
        this.isStart = isStart;
    }
    /**
     * @param isHold
     *            the isHold to set
     */
    public void setHold(boolean isHold)
    {
        this.isHold = isHold;
    }
    /**
     * @return the starting
     */
    public boolean isStarting()
    {
        return starting;
    }
    /**
     * @param starting
     *            the starting to set
     */
    public void setStarting(boolean starting)
    {
        this.starting = starting;
    }
    /**
     * @return the GPSAddress
     */
    public String getGPSAddress()
    {
        return GPSAddress;
    }
    /**
     * @param gPSAddress
     *            the GPSAddress to set
     */
    public void setGPSAddress(String gPSAddress)
    {
        GPSAddress = gPSAddress;
    }
    /**
     * @return the typeChange
     */
    public boolean isTypeChange()
    {
        return typeChange;
    }
    /**
     * @param typeChange
     *            the typeChange to set
     */
    public void setTypeChange(boolean typeChange)
    {
        this.typeChange = typeChange;
    }
    /**
     * @return the sampleRate
     */
    public int getSampleRate()
    {
        return sampleRate;
    }
    /**
     * @param sampleRate
     */
    public void setSampleRate(int sampleRate)
    {
        this.sampleRate = sampleRate;
    }
    /**
     * @return the ChangeFlag
     */
    public boolean isChangeFlag()
    {
        return ChangeFlag;
    }
    /**
     * @param changeFlag
     *            the ChangeFlag to set
     */
    public void setChangeFlag(boolean changeFlag)
    {
        ChangeFlag = changeFlag;
    }
    /**
     * @return the recordCount
     */
    public String getRecordCount()
    {
        return recordCount;
    }
    /**
     * @param recordCount
     *            the recordCount to set
     */
    public void setRecordCount(String recordCount)
    {
        this.recordCount = recordCount;
    }
    /**
     * @return the recordTimeType
     */
    public String getRecordTimeType()
    {
        return recordTimeType;
    }
    /**
     * @param recordTimeType
     *            the recordTimeType to set
     */
    public void setRecordTimeType(String recordTimeType)
    {
        this.recordTimeType = recordTimeType;
    }
    /**
     * @return the isManual
     */
    public boolean isManual()
    {
        return isManual;
    }
    /**
     * @param isManual
     *            the isManual to set
     */
    public void setManual(boolean isManual)
    {
        this.isManual = isManual;
    }
    /**
     * @return the unit
     */
    public String getUnit()
    {
        return unit;
    }
    /**
     * @param unit
     *            the unit to set
     */
    public void setUnit(String unit)
    {
        this.unit = unit;
    }
    
    
    /**
     * @return the instance
     */
    public static RecordManager getInstance(Context context, IMitApplication application)
    {
        // Only the first call's context and application are used. Later calls return the same
        // instance and ignore their arguments; use setContext to change the context.
        if (recordManager == null)
        {
            synchronized (RecordManager.class)
            {
                if (recordManager == null)
                {
                    recordManager = new RecordManager(context, application);
                }
            }
        }
        return recordManager;
    }
    
    /**
     * The handler field is built with the no-argument Handler constructor during construction. The
     * first getInstance call must therefore run on a thread with a Looper, and messages to it run
     * on that thread.
     */
    private RecordManager(Context context, IMitApplication application)
    {
        this.context = context;
        
        this.console = application.getConsole();
        // The instance registers itself as the console's only data receiver, so dataReceive is
        // reached without any further wiring.
        console.setDataReceiverListener(this);
        // abnormal vibration
        // init the value of the warning voice
        vibrator = (Vibrator) application.getSystemService(Context.VIBRATOR_SERVICE);
        // At most one sound plays at a time. alarmVoiceID keeps the id that load returns, for
        // playing the alarm later.
        player = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        alarmVoiceID = player.load(context, R.raw.alarm, 1);
    }
    
    public void setContext(Context context)
    {
        // Replaces the context of the shared instance, whichever instance this is called on. It
        // does nothing before getInstance has run.
        if (recordManager != null)
        {
            recordManager.context = null;
            recordManager.context = context;
        }
    }
    
    public Context getContext()
    {
        return context;
    }
    
    /**
     * Add Activity
     */
    public void addActivity(Activity activity)
    {
        activityList.add(activity);
    }
    
    /**
     * Finish all added activities
     */
    public void finishActivity()
    {
        // Finishes every registered activity, then empties the list so a later call does not
        // finish them again.
        for (Activity activity : activityList)
        {
            activity.finish();
        }
        activityList.clear();
    }
    
    /**
     * change record type
     */
    public void changeRecordType()
    {
    }
    
    /**
     * get the record time in seconds, 0 for the Timer type
     */
    public int getDuration()
    {
        int recordTime = 0;
        // For recordings other than Timer, the elapsed time is (currentSize - 1) intervals,
        // because the first sample is at time zero. With sampleRate 2000 and 6 samples this gives
        // 10000 ms, which becomes 10 s after the truncating division. With currentSize 0 the
        // result is negative.
        if (!recordTimeType.equals("Timer"))
        {
            recordTime = sampleRate * (currentSize - 1);
        }
        // Clears firstData as a side effect, so a later call does not see the previous recording's
        // first value.
        firstData = "";
        return recordTime / 1000;
    }
    
    /**
     * Round the value to two decimals
     */
    public float round(float f)
    {
        BigDecimal bigDecimal = new BigDecimal(f);
        // new BigDecimal(float) keeps the exact binary value, so only exactly stored halves count
        // as ties. For example, 1.125f rounds half-down to 1.12. NaN or infinity throws
        // NumberFormatException here, because nothing catches it.
        bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_DOWN);
        return bigDecimal.floatValue();
    }
    
    /**
     * get the AvgValue
     */
    public float getAvgValue()
    {
        // This is float division, so when currentSize equals Olcount the result is NaN or Infinity
        // rather than an exception.
        return allAvg / (currentSize - Olcount);
    }
    
    /**
     * get the MinValue
     */
    public float getMinValue()
    {
        return 0;
    }
    
    /**
     * Get the maximum value
     */
    public float getMaxValue()
    {
        return 0;
    }
    
    public void recordByAuto()
    {
        isReady = true;
        // The three type checks are separate ifs. Only one can match, because the type strings
        // differ.
        if (startRecordType.equals("Manual"))
        {
            startRecordByManual();
        }
        // For the Alarm type, startRecordTime1 and startRecordTime2 hold the hour and minute that
        // startTimeThread waits for. firstZero pads them, so 7 and 5 show as "07:05".
        if (startRecordType.equals("Alarm"))
        {
            recordCount = context.getResources().getString(R.string.record_start_at);
            recordCount = recordCount.replace("#1", firstZero(startRecordTime1) + ":" + firstZero(startRecordTime2));
            new Thread(new startTimeThread()).start();
            isStart = true;
        }
        if (startRecordType.equals("Timer"))
        {
            // These fields are converted in place from minutes and seconds to milliseconds.
            // Calling recordByAuto again without resetting them scales them a second time. With 2
            // min and 30 s the countdown lasts 120000 + 31000 = 151000 ms, one second more than
            // the set delay, and ticks once per second.
            startRecordTime1 = startRecordTime1 * 60 * 1000;
            startRecordTime2 = (startRecordTime2 + 1) * 1000;
            /*********************************** MyCountDownTimer ************************************/
            myCountDownTimer = new CountDownTimer(startRecordTime1 + startRecordTime2, 1000)
            {
                public void onTick(long millisUntilFinished)
                {
                    String str = context.getResources().getString(R.string.record_start_after);
                    // The remaining time is truncated to whole seconds, so 150999 ms shows as 150.
                    // replaceAll takes a regular expression, and "#1" has no special characters.
                    recordCount = str.replaceAll("#1", String.valueOf(millisUntilFinished / 1000));
                }
                
                public void onFinish()
                {
                    isReady = false;
                    starting = true;
                    currentSize = 0;
                    if (recordTimeType.equals("Timer"))
                    { //非持续
                        // The same size and delyTime rule as startRecordByManual: with
                        // recordTime1 = 1, recordTime2 = 5 and sampleRate = 2000 this is 65 / 2 =
                        // 32, delyTime = 1000, plus 1 for the start sample, giving 33. A
                        // sampleRate below 1000 makes sampleRate / 1000 zero, and this division
                        // then throws ArithmeticException.
                        size = Math.abs((recordTime1 * 60 + recordTime2) / (sampleRate / 1000));
                        Log.e("recordSize", size + " ");
                        delyTime = (recordTime1 * 60 + recordTime2) * 1000 - size * sampleRate;
                        size++;
                        new Thread(new saveThread()).start();
                    }
                    else
                    {
                        new Thread(new saveThread()).start();
                    }
                }
            }.start();
        }
    }
    
    /*****
     * - This recording mode supports “manual trigger recording”
     *********/
    public void startRecordByManual()
    {
        isManual = false;
        isReady = false;
        starting = true;
        currentSize = 0;
        if (recordTimeType.equals("Timer"))
        { //非持续
            // Here size is the whole number of intervals in the recording time. delyTime is the
            // leftover milliseconds, and size++ adds the sample taken at the start. With 1 min 5 s
            // and sampleRate 2000, this gives 65 / 2 = 32, delyTime = 65000 - 64000 = 1000 and
            // size = 33. For 60 s at 2000 this path gives 31.
            size = (recordTime1 * 60 + recordTime2) / (sampleRate / 1000);
            if (recordTime2 < sampleRate / 1000 && recordTime1 == 0)
            {
                size = 0;
            }
            delyTime = (recordTime1 * 60 + recordTime2) * 1000 - size * sampleRate;
            size++;
            new Thread(new saveThread()).start();
        }
        else
        {
            // size is not recomputed for a recording without a time limit, so this logs whatever
            // an earlier run left in it.
            Log.e("recordSize", size + " ");
            new Thread(new saveThread()).start();
        }
    }
    
    public void imitRecordByNormal()
    {
        if (!starting)
        {
            units.add(unit);
        }
        isReady = false;
        starting = true;
        // currentSize counts the samples of this recording. The status text is the record_record
        // string followed by that count in brackets.
        currentSize++;
        recordCount = context.getResources().getString(R.string.record_record) + "(" + currentSize + ")";
    }
    
    public void addRecord(float value)
    {
    }
    
    /******************************* StartThread ************************************************/
    class startTimeThread implements Runnable
    {
        public void run()
        {
            // This polls the local clock every 100 ms while isStart is true. When hour and minute
            // match, isStart is cleared, so the recording starts once and the loop ends after that
            // pass. An interrupt is only printed, and polling goes on.
            while (isStart)
            {
                try
                {
                    Thread.sleep(100);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                date2 = new Date(System.currentTimeMillis());
                // getHours and getMinutes read the wall clock in the default time zone, which
                // matches how the start time is shown.
                hour = date2.getHours();
                minute = date2.getMinutes();
                if (hour == startRecordTime1 && minute == startRecordTime2)
                {
                    isReady = false;
                    isStart = false;
                    starting = true;
                    currentSize = 0;
                    if (recordTimeType.equals("Timer"))
                    { //非持续
                        // This uses the same size and delyTime rule as startRecordByManual. The
                        // trigger path only differs in when it starts.
                        size = (recordTime1 * 60 + recordTime2) / (sampleRate / 1000);
                        if (recordTime2 < sampleRate / 1000 && recordTime1 == 0)
                        {
                            size = 0;
                        }
                        delyTime = (recordTime1 * 60 + recordTime2) * 1000 - size * sampleRate;
                        size++;
                        new Thread(new saveThread()).start();
                    }
                    else
                    {
                        new Thread(new saveThread()).start();
                    }
                }
            }
        }
    }
    
    /******************************* SaveThread ************************************************/
    class saveThread implements Runnable
    {
        public void run()
        {
            // This thread only waits, in one-second steps, until starting goes false. That happens
            // through handler message 1 or setStarting(false), so it ends up to a second after the
            // stop.
            while (starting)
            {
                try
                {
                    Thread.sleep(1000);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    List<MeasureData>   measureDatas              = new ArrayList<MeasureData>();
    MeasureData         measureData;

    MeasureDataDao      measureDataDao            = MeasureDataDao.getInstance();
    Date                date2;
    Calendar            c1                        = Calendar.getInstance();
    
    public int convertBoolean(boolean status)
    {
        int getBoolean = 0;
        if (status)
        {
            getBoolean = 1;
        }
        else
        {
            getBoolean = 0;
        }
        return getBoolean;
    }
    
public boolean convertInt(int number){
    boolean getBoolean_ = false;
    // Only 1 maps to true; 0, 2 and negative numbers all give false. convertInt(convertBoolean(b))
    // always returns b.
    if(number==1){
        getBoolean_ = true;
    }else{
        getBoolean_ = false;
    }
    return getBoolean_;
}

    public float changeFormat(float f)
    {
        float fl = 0;
        try
        {
            BigDecimal b = new BigDecimal(f);
            // Rounds half-down to four places, so 0.03125f becomes 0.0312. For NaN or infinity,
            // BigDecimal throws, and the method returns 0.
            fl = b.setScale(4, BigDecimal.ROUND_HALF_DOWN).floatValue();
        }
        catch (Exception e)
        {
        }
        return fl;
    }
    
    public String firstZero(int number)
    {
        String string = "";
        // Only numbers below 10 get a leading zero, so 5 gives "05" and 12 gives "12". A negative
        // number also gets the zero, so -5 gives "0-5".
        if (number < 10)
        {
            string = "0" + number;
        }
        else
        {
            string = number + "";
        }
        return string;
    }

    @Override
    public void connectionReport(XConnectionMessage connectionMessage) {
    }

    @Override
    public void dataReceive(XReceiveMessage receiveMessage) {
        // Only Protocol6650 payloads are handled; any other object is ignored. objectName is set
        // before the values are copied.
        if (receiveMessage.getObj() instanceof Protocol6650) {
            objectName = "dt6650";
            Protocol6650 dt6650obj = (Protocol6650) receiveMessage.getObj();
            dt6650pross(dt6650obj);     
        } 
    }

    public void dt6650pross(Protocol6650 dt6650obj){
        bluetoothDataListener(dt6650obj.iFunction, dt6650obj.strValue1,
                dt6650obj.strUnit1, dt6650obj.strValue2, dt6650obj.strUnit2,
                dt6650obj.strRCD1, dt6650obj.strRCD2, dt6650obj.strRCD3,
                dt6650obj.strRCD4, dt6650obj.strRCD5, dt6650obj.strRCD6,
                dt6650obj.iSubFunc, dt6650obj.iSubFuncF2, dt6650obj.iSubFuncF3,
                dt6650obj.iSubFuncF4, dt6650obj.strfunction,
                dt6650obj.strresults, dt6650obj.strparameters,
                dt6650obj.strF2Value, dt6650obj.bAlarmFlag,dt6650obj.test);
    }
    /**
     * 生成测量界面数据
     */
        public void bluetoothDataListener(int function, String values1, String unit1,
                String values2, String unit2, String RCD1, String RCD2,
                String RCD3, String RCD4, String RCD5, String RCD6, int subfunc,
                int subfuncF2, int subfuncF3, int subfuncF4, String func,
                String result, String parameters, String F2Value,
                boolean bAlarm, boolean bTest) {
        // A null or empty func leaves functionChange and ChangeFlag as they were. The listener
        // below then gets the previous value again. oldFunction starts as "", so the first
        // non-empty func always counts as a change.
        if (func != null && !func.equals("")) {
            if (!oldFunction.equals(func)) {
                functionChange = true;
                oldFunction = func;
                ChangeFlag = true;
            } else {
                functionChange = false;
                ChangeFlag = false;
            }
        }
        // The five listeners are called on every message without a null check. All of them must be
        // set before the console delivers its first message, or this throws a
        // NullPointerException.
        functionListener.functionChange(functionChange);
        // 子功能变化
        if (function == 54){
            // A value of -1 means no sub-function was sent, so the previous flag stays as it is.
            // oldInFunc starts at 0, so a first value of 0 is not reported as a change, but any
            // other first value is.
            if (subfunc != -1) {
                if (oldInFunc != subfunc) {
                    subFunChangeF1 = true;
                    oldInFunc = subfunc;
                } else {
                    subFunChangeF1 = false;
                }    
            }
            
            if (subfuncF2 != -1) {
                if (oldInFuncF2 != subfuncF2) {
                    subFunChangeF2 = true;
                    oldInFuncF2 = subfuncF2;
                } else {
                    subFunChangeF2 = false;
                }    
            }
            
            if (subfuncF3 != -1) {
                if (oldInFuncF3 != subfuncF3) {
                    subFunChangeF3 = true;
                    oldInFuncF3 = subfuncF3;
                } else {
                    subFunChangeF3 = false;
                }              
            }
            
            if (subfuncF4 != -1) {
                if (oldInFuncF4 != subfuncF4) {
                    subFunChangeF4 = true;
                    oldInFuncF4 = subfuncF4;
                } else {
                    subFunChangeF4 = false;
                }                   
            }
      
        }
        
        subFunListener.setsubFunF1Change(subFunChangeF1);
        subFunF2Listener.setsubFunF2Change(subFunChangeF2);
        subFunF3Listener.setsubFunF3Change(subFunChangeF3);
        subFunF4Listener.setsubFunF4Change(subFunChangeF4);

        // This counts every message received, whatever its function.
        this.DisConnect = DisConnect + 1;
        view_function = func;
        view_result = result;
        view_parameters = parameters;
        modeFunction = function;
        smeterValue = values1;
        smeterValue2 = values2;
        this.unit = unit1;
        this.unit2 = unit2;
        rcdValue1 = RCD1;
        rcdValue2 = RCD2;
        rcdValue3 = RCD3;
        rcdValue4 = RCD4;
        rcdValue5 = RCD5;
        rcdValue6 = RCD6;
        subfuncF1 = subfunc;
        this.subfuncF2 = subfuncF2;
        this.subfuncF3 = subfuncF3;
        this.subfuncF4 = subfuncF4;
        // Unlike oldFunction, functionType takes func even when it is null or empty.
        functionType = func;
        strF2Value = F2Value;
        bAlarmFlag = bAlarm;
        testFlag = bTest;
    }

    @Override
    public void dataSendReport(XSendMessage sendMessage) {
    }

public void setShowDialogFirstTime(boolean isShowDialogFirstTime) {
    this.isShowDialogFirstTime = isShowDialogFirstTime;
}

}
