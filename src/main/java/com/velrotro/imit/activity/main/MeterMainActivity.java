/*
 * Main meter screen: it receives Protocol6650 data objects over Bluetooth, shows the live
 * readings, highlights the active function tile, can speak the primary value aloud, and collects
 * recorded readings into a list that can be passed to a save screen. Data from the BLE library or
 * the connection dialog goes through meterData into the shared RecordManager. A refresh message on
 * handler then copies the manager's values into the views. While connected, two worker threads
 * loop on isRunning: one posts a refresh every 200 ms and the other speaks every 5 s. Recording
 * runs through startRecord and uiHandler, which append items to measureDatasList and turn the
 * top-right button into a save button. onPause and any disconnect clear isRunning so both threads
 * end.
 */
package com.velrotro.imit.activity.main;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.bluetooth.BleLibClass;
import com.norribex.bluetooth.BluetoothStateClass;
import com.norribex.bluetooth.BluetoothView;
import com.google.analytics.tracking.android.EasyTracker;
import com.slidingmenu.lib.ChangeMainUiListener;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingActivity;
import com.velrotro.bluetooth.manager.BluetoothConnectionManager;
import com.velrotro.imit.activity.more.BluetoothConectionHelpActivity;
import com.velrotro.imit.app.IMitApplication;
import com.velrotro.imit.data.bean.MeasureData;
import com.velrotro.imit.data.content.IMitConstant;
import com.velrotro.imit.data.manager.MeasureDataDaoManager;
import com.velrotro.imit.data.manager.RecordDataDaoManager;
import com.velrotro.imit.listener.FlagListener;
import com.velrotro.imit.listener.FunctionListener;
import com.velrotro.imit.listener.SubFunF2Listener;
import com.velrotro.imit.listener.SubFunF3Listener;
import com.velrotro.imit.listener.SubFunF4Listener;
import com.velrotro.imit.listener.SubFunListener;
import com.velrotro.imit.manager.RecordManager;
import com.velrotro.imit.protocol.DataAnalyze_SDCard;
import com.velrotro.imit.protocol.Protocol6650;
import com.velrotro.imit.ui.adapter.MeasureAdapter;
import com.velrotro.imit.ui.fragment.LeftFragment;
import com.velrotro.imit.ui.fragment.RightFragment;
import com.velrotro.imit.util.DateUtil;
import com.velrotro.imit.util.LoadingDialog;
import com.velrotro.imitble.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MeterMainActivity extends SlidingActivity implements TextToSpeech.OnInitListener, FunctionListener,
		SubFunListener, SubFunF2Listener, SubFunF3Listener, SubFunF4Listener, FlagListener, ChangeMainUiListener {

	/**
	 * Log tag shared by every log call in this activity, including the TTS messages.
	 */
	private static final String TAG="TTS Demo";
	/**
	 * Refresh request handled by handler; REQ_TTS_STATUS_CHECK also has the value 0, but it is an
	 * activity request code, not a message.
	 */
	public static final int MSG_WHAT_RECEIVE_DATA = 0;
	/**
	 * Handled by uiHandler, not handler: appends the pending measureData item to the list.
	 */
	public static final int LISTVIEW_RECEIVE_DATA = 1;
	public static final int MSG_WHAT_RECEIVE_DATA_FAIL = 3;
	/**
	 * Handled by uiHandler to leave save mode and reset the record count; the list itself is
	 * emptied on the next record press.
	 */
	public static final int LISTVIEW_CLEAR = 4;
	private RelativeLayout land_viewGroup;
	private ImageView iv_light_left,iv_light_right;
	private AnimationDrawable leftAnimationDrawable;  
	private AnimationDrawable rightAnimationDrawable;  
	private static final int REQ_TTS_STATUS_CHECK = 0;
	private TextToSpeech mTts;  
	private IMitApplication application;
	private RecordManager recordManager;
	private LinearLayout function_view;
	private RelativeLayout function1, function2, function3, function4,function5,function6;
	private ImageView top_left,top_right,top_main_logo;
	private TextView top_center;
	private ImageView bluetoothView;
	private RelativeLayout top_layout;
	private LeftFragment leftFragment;
	private RightFragment rightFragment;
	private int pageFlag=1;
	private LoadingDialog loadingDialog;
	private String data_DataName=""; //用作item的显示的name号
	private String data_Function="";
	private String data_Parameters="";
	private String data_Result="";
	private String data_DateTime="";
	private String data_Comments="";
	MeasureAdapter adapter;
	/**
	 * Zero means no recording session is open: the next record press clears the list and takes a
	 * new start time.
	 */
	private int data_size=0;  // 当前的size就是data_dataName的size
	private int data_index=-1; // listview 位置计数
	/**
	 * Backs the adapter, so every change to it must be followed by notifyDataSetChanged, as
	 * uiHandler does.
	 */
	public static List<MeasureData> measureDatasList ;
	private DeleteTask deleteTask;
	/**
	 * blueCount and disConut hold the last DisConnect value isDisConnect saw and how many calls in
	 * a row saw it unchanged.
	 */
	private int blueCount=0;
	private int disConut=0;
	private int recordCount=0;
	private BleLibClass mBleLib;
	// bluetooth connect view
	private BluetoothView blueView;
	private BluetoothConnectionManager btcManager;
	private Button bluehelp_bt,main_recordBtn;
	private LinearLayout bluetooth_layout;
	private TextView bluetooth_fail;
	private RelativeLayout rela1;
	private TextView firstData;
	private TextView firstUnit;
	private TextView secondData;
	private TextView secondUnit;
	private ImageView flashView;
	private ListView measureListView;
	/**
	 * When true, the top-right button opens the save screen instead of the right menu.
	 */
	private boolean isSave=false;
	/**
	 * Gates both worker loops and stops bluetoothConnected from starting a second pair of threads;
	 * clearing it lets each loop end at its next check.
	 */
	private boolean isRunning;
	private boolean isRecord=false;
	private MeasureData measureData;
	private Intent intent;
	private LayoutInflater inflater;

	private TextView layout1_tv5,layout1_tv6;
	private TextView layout2_tv5,layout2_tv6;
	private TextView layout4_tv5,layout4_tv6;
	private TextView rcdValue1,rcdValue2,rcdValue3,rcdValue4,rcdValue5,rcdValue6;
	private LinearLayout layout1,layout2,layout3,layout4;

	NumberFormat nf=NumberFormat.getInstance();
	private boolean isStart;
	/**
	 * Set by the sliding menu through changeTopButton; the top buttons act as main-page controls
	 * only while it is true.
	 */
	private boolean isShowMainPage=true;
	/**
	 * Start time of the current recording session, taken on the first record press and passed to
	 * the save screen.
	 */
	private String date_time="";
	private boolean isFirstTimeShowDialog=true;
	@Override
	public void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		// Runs deleteByNameIsNull on both stores on a background thread, so it can still be
		// running while the screen is being built.
		new Thread(){
			@Override
			public void run() {
				MeasureDataDaoManager.getInstance().deleteByNameIsNull();
				RecordDataDaoManager.getInstance().deleteByNameIsNull();
			}
		}.start();


		measureDatasList = new ArrayList<MeasureData>();
		if(measureDatasList != null || measureDatasList.size() > 0) {
			measureDatasList.clear();
		}
		loadingDialog = new LoadingDialog();
		inflater = LayoutInflater.from(this);
		application = (IMitApplication)getApplication();
		recordManager = RecordManager.getInstance(this,application);  
		recordManager.addActivity(this);
		recordManager.setFunctionListener(this);
		recordManager.setSubFunListener(this);
		recordManager.setSubFunF2Listener(this);
		recordManager.setSubFunF3Listener(this);
		recordManager.setSubFunF4Listener(this);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉默认标题栏
		setContentView(R.layout.meter_main); 
		// The left menu comes from left_fragment and the secondary right menu from right_fragment;
		// each container is filled by replacing it with a new fragment.
		getSlidingMenu().setMode(SlidingMenu.LEFT_RIGHT);
		getSlidingMenu().setChangeMainUiListener(this);
		// This touch mode is overwritten further down, so the later setting is the one in effect.
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		setBehindContentView(R.layout.left_fragment); 
		/* 设置精度 */ 
		nf.setMaximumFractionDigits(4);
		/* 不显示逗号，如10,000 */ 
        nf.setGroupingUsed(false);

		leftFragment = new LeftFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.left_flt, leftFragment).commit();

		getSlidingMenu().setSecondaryMenu(R.layout.right_fragment);
		rightFragment =  new RightFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.right_flt, rightFragment).commit();

		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidth(90);
		sm.setBehindOffset(90); //设置超出宽度--从开始的设定为left+right的宽度
		sm.setFadeDegree(0.05f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);  // 不能通过滑动拉出菜单
		// initUIs must run before initListeners and the adapter setup, which use the views it
		// looks up; initBle must run before initBleCallBack, which attaches to blueView and
		// mBleLib.
		initUIs();	
		initListeners();		
		btcManager = BluetoothConnectionManager.getIntanse(this);
		btcManager.init(this);
		btcManager.register(this, true);

		adapter = new MeasureAdapter(this, measureDatasList);
		measureListView.setAdapter(adapter);

		initBle();
		initBleCallBack();
		// The result arrives in onActivityResult, which creates the TTS engine only when voice
		// data is present.
		startActivityForResult(new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA), REQ_TTS_STATUS_CHECK);
	}
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}  
	/**
	 * Detects a stalled link by polling RecordManager.DisConnect: each call that sees the same
	 * value as the previous call adds one to disConut, and any change resets it. Once 16 calls in
	 * a row have seen an unchanged value, it returns true and starts the count over. For example,
	 * with DisConnect stuck at 7, the call that first sees 7 resets the count, and the 16th call
	 * after it returns true.
	 */
	public boolean isDisConnect(){

		if(blueCount==recordManager.DisConnect){ 
			   disConut++;
			   if(disConut>15){
				   disConut=0;
				   return true;
			   }
		   }else{
			   disConut=0;			   
		   }
		   blueCount=recordManager.DisConnect;
			
		return false;
	}

	private void initUIs() {  
		iv_light_left = (ImageView) findViewById(R.id.main_light_left_iv);
		iv_light_right = (ImageView) findViewById(R.id.main_light_right_iv);

		// The two light images need AnimationDrawable backgrounds in the layout, or these casts
		// fail; they are started and stopped with the connection state.
		leftAnimationDrawable=(AnimationDrawable)iv_light_left.getBackground();
		rightAnimationDrawable=(AnimationDrawable)iv_light_right.getBackground();

		//function 
		function_view = (LinearLayout) findViewById(R.id.imit_center_function_view);
		function1 = (RelativeLayout) findViewById(R.id.function1);
		function2 = (RelativeLayout) findViewById(R.id.function2);
		function3 = (RelativeLayout) findViewById(R.id.function3);
		function4 = (RelativeLayout) findViewById(R.id.function4);
		function5 = (RelativeLayout) findViewById(R.id.function5);
		function6 = (RelativeLayout) findViewById(R.id.function6);
		top_left = (ImageView) findViewById(R.id.topview_bt_left);
		top_right = (ImageView) findViewById(R.id.topview_bt_right);
		top_main_logo = (ImageView) findViewById(R.id.topview_main_logo_iv);
		top_center = (TextView) findViewById(R.id.topview_tv_center);
		top_left.setBackgroundResource(R.drawable.button_information_selector);
		top_right.setBackgroundResource(R.drawable.button_history_selector);
		//	bluetooth
		bluetooth_layout = (LinearLayout) findViewById(R.id.main_bluetooth_layout);
		bluehelp_bt = (Button) findViewById(R.id.main_bluetooth_help_bt);
		bluetooth_fail = (TextView) findViewById(R.id.main_bluetooth_fail);
		bluetoothView = (ImageView) findViewById(R.id.main_bluetooth_img);

		rela1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		firstData = (TextView) findViewById(R.id.main_recive_firstdata_tv);
		firstUnit = (TextView) findViewById(R.id.main_firstunit_tv);
		secondData = (TextView) findViewById(R.id.main_recive_seconddata_tv);
		secondUnit = (TextView) findViewById(R.id.main_secondunit_tv);	

		flashView = (ImageView) findViewById(R.id.main_alarm_img);


		//recordBtn
		main_recordBtn = (Button)findViewById(R.id.main_recordBtn);

		//listview 
		measureListView = (ListView) findViewById(R.id.measure_data_listview);

		initRcdUIs();	
	}

	/**
	 * rcdValue1 to rcdValue6 hold the six values of the grid used in mode 0x36; the tv5 and tv6
	 * views in layouts 1, 2 and 4 are extra columns that rcdViewShow toggles by the F2 value.
	 */
	private void initRcdUIs() {		
		layout1_tv5 = (TextView)findViewById(R.id.rcd_lay1_tx5);
		layout1_tv6 = (TextView)findViewById(R.id.rcd_lay1_tx6);
		layout2_tv5 = (TextView)findViewById(R.id.rcd_lay2_tx5);
		layout2_tv6 = (TextView)findViewById(R.id.rcd_lay2_tx6);
		layout4_tv5 = (TextView)findViewById(R.id.rcd_lay4_tx5);
		layout4_tv6 = (TextView)findViewById(R.id.rcd_lay4_tx6);
		rcdValue1 = (TextView)findViewById(R.id.rcdvalue_tv1);
		rcdValue2 = (TextView)findViewById(R.id.rcdvalue_tv2);
		rcdValue3 = (TextView)findViewById(R.id.rcdvalue_tv3);
		rcdValue4 = (TextView)findViewById(R.id.rcdvalue_tv4);
		rcdValue5 = (TextView)findViewById(R.id.rcdvalue_tv5);
		rcdValue6 = (TextView)findViewById(R.id.rcdvalue_tv6);
		layout1 = (LinearLayout)findViewById(R.id.rcdvalue_linearlayout1);
		layout2 = (LinearLayout)findViewById(R.id.rcdvalue_linearlayout2);
		layout3 = (LinearLayout)findViewById(R.id.rcdvalue_linearlayout3);
		layout4 = (LinearLayout)findViewById(R.id.rcdvalue_linearlayout4);
	}

	/**
	 * click listeners
	 */
	private void initListeners() {
		top_left.setOnClickListener(clickListener);
		top_right.setOnClickListener(clickListener);
		bluehelp_bt.setOnClickListener(clickListener);
		bluetoothView.setOnClickListener(clickListener);
		main_recordBtn.setOnClickListener(clickListener);
	}
	/**
	 * Resets all six function tiles to the plain color, then marks only the given view.
	 */
	public void setFunctionBg(View view){
		function1.setBackgroundColor(getResources().getColor(R.color.hzColor));
		function2.setBackgroundColor(getResources().getColor(R.color.hzColor));
		function3.setBackgroundColor(getResources().getColor(R.color.hzColor));
		function4.setBackgroundColor(getResources().getColor(R.color.hzColor));
		function5.setBackgroundColor(getResources().getColor(R.color.hzColor));
		function6.setBackgroundColor(getResources().getColor(R.color.hzColor));		
		view.setBackgroundColor(getResources().getColor(R.color.purple));
	}
	private View.OnClickListener clickListener = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			switch (v.getId()) { 
			// Opens the left menu only when not recording and on the main page; otherwise it asks
			// for confirmation and then goes through BackToMain, which also ends recording.
			case R.id.topview_bt_left:
				if(!isRecord&&isShowMainPage){
					showleftFragment();
				}else{
					showDialog(getString(R.string.tip_recording_exit), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							BackToMain();							
						}
					});
				}
				break;
			case R.id.topview_bt_right:

				// In save mode, the list size and start time go to SaveRecordActivity. The clear
				// message queued before startActivity resets save mode and data_size, but the rows
				// stay until the next record press.
				if(isShowMainPage){
					if(isSave){
						//database
						intent = new Intent();
						intent.setClass(MeterMainActivity.this, SaveRecordActivity.class);			
						Bundle bd=new Bundle();
						// measure_size carries the count as text and size carries it as an int;
						// both read the list before anything resets it.
						bd.putString("measure_size",measureDatasList.size()+"");
						bd.putString("start_time",date_time);
						bd.putInt("size", measureDatasList.size());
						intent.putExtras(bd);
						isSave=false;
						top_right.setBackgroundResource(R.drawable.button_history_selector);

						Message msg = Message.obtain();
						msg.what = LISTVIEW_CLEAR;
						uiHandler.sendMessage(msg);
						startActivity(intent);
					}else{
						showRightFragement();						
					}
				} 
				break;
			// Reopens the connection dialog created in initBle.
			case R.id.main_bluetooth_img:
				blueView.show();			
				break;
			case R.id.main_bluetooth_help_bt:	
				intent = new Intent();
				intent.setClass(MeterMainActivity.this, BluetoothConectionHelpActivity.class);			
				startActivity(intent);
				break;
			//记录
			case R.id.main_recordBtn:
				//这里连接执行记录操作	
				if(btcManager.isConnectioned()){
					isRecord=true;
					if(data_size==0) 
						measureDatasList.clear();
					if(data_size<1)
						date_time=DateUtil.now();
					data_size++; 
					startRecord();
				}
				break;
			}
		}
	};

	/**
	 * Main-thread refresh: copies the manager's current state into the views each time a
	 * MSG_WHAT_RECEIVE_DATA arrives, whether it comes from ViewThread, meterData or a listener
	 * callback.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_WHAT_RECEIVE_DATA:		
				// For the object name dt6650, mode 0x36 switches to the six-value grid and every
				// other mode to the two-reading layout; any other object name leaves the layout
				// unchanged.
				if (recordManager.getObjectName().equals("dt6650")) {
					if (recordManager.getModeFunction() == 0x36) { 				
						rcdViewShow();
					} else {
						rcdViewHide();
					}     
				}
				// Each case marks exactly one of the six function tiles as selected and the other
				// five as unselected; a mode with no case changes none of them.
				switch (recordManager.getModeFunction()) {			
				case 0x31:
					function2.setBackgroundResource(R.drawable.function_selected);
					function1.setBackgroundResource(R.drawable.function_select);
					function3.setBackgroundResource(R.drawable.function_select);
					function4.setBackgroundResource(R.drawable.function_select);
					function5.setBackgroundResource(R.drawable.function_select);
					function6.setBackgroundResource(R.drawable.function_select);					
					break;
				case 0x32:
					function2.setBackgroundResource(R.drawable.function_select);
					function1.setBackgroundResource(R.drawable.function_selected);
					function3.setBackgroundResource(R.drawable.function_select);
					function4.setBackgroundResource(R.drawable.function_select);
					function5.setBackgroundResource(R.drawable.function_select);
					function6.setBackgroundResource(R.drawable.function_select);					
					break;
				case 0x33:
					function2.setBackgroundResource(R.drawable.function_select);
					function1.setBackgroundResource(R.drawable.function_select);
					function3.setBackgroundResource(R.drawable.function_selected);
					function4.setBackgroundResource(R.drawable.function_select);
					function5.setBackgroundResource(R.drawable.function_select);
					function6.setBackgroundResource(R.drawable.function_select);					
					break;
				case 0x34:
					function2.setBackgroundResource(R.drawable.function_select);
					function1.setBackgroundResource(R.drawable.function_select);
					function3.setBackgroundResource(R.drawable.function_select);
					function4.setBackgroundResource(R.drawable.function_selected);
					function5.setBackgroundResource(R.drawable.function_select);
					function6.setBackgroundResource(R.drawable.function_select);					
					break;
				case 0x35:
					function2.setBackgroundResource(R.drawable.function_select);
					function1.setBackgroundResource(R.drawable.function_select);
					function3.setBackgroundResource(R.drawable.function_select);
					function4.setBackgroundResource(R.drawable.function_select);
					function5.setBackgroundResource(R.drawable.function_selected);
					function6.setBackgroundResource(R.drawable.function_select);					
					break;
				case 0x36:
					function2.setBackgroundResource(R.drawable.function_select);
					function1.setBackgroundResource(R.drawable.function_select);
					function3.setBackgroundResource(R.drawable.function_select);
					function4.setBackgroundResource(R.drawable.function_select);
					function5.setBackgroundResource(R.drawable.function_select);
					function6.setBackgroundResource(R.drawable.function_selected);										
					// Each grid value uses the text held in DataAnalyze_SDCard and falls back to
					// the manager's value while that text is empty.
					if(DataAnalyze_SDCard.data1.equals("")){
					 rcdValue1.setText(recordManager.getRcdValue1());}else{
						 rcdValue1.setText(DataAnalyze_SDCard.data1);
					 }
					if(DataAnalyze_SDCard.data2.equals("")){
					 rcdValue2.setText(recordManager.getRcdValue2());}else{
						 rcdValue2.setText(DataAnalyze_SDCard.data2);
					 }
					if(DataAnalyze_SDCard.data3.equals("")){
					 rcdValue3.setText(recordManager.getRcdValue3());}else{
						 rcdValue3.setText(DataAnalyze_SDCard.data3);
					 }
					if(DataAnalyze_SDCard.data4.equals("")){
					 rcdValue4.setText(recordManager.getRcdValue4());}else{
						 rcdValue4.setText(DataAnalyze_SDCard.data4);
					 }
					if(DataAnalyze_SDCard.data5.equals("")){
					 rcdValue5.setText(recordManager.getRcdValue5());}else{
						 rcdValue5.setText(DataAnalyze_SDCard.data5);
					 }
					if(DataAnalyze_SDCard.data6.equals("")){
					 rcdValue6.setText(recordManager.getRcdValue6());}else{
						 rcdValue6.setText(DataAnalyze_SDCard.data6);
					 }
					break;
				default:
					break;
				}

				firstData.setText(recordManager.getSmeterValue());
				firstUnit.setText(recordManager.getUnit());
				secondData.setText(recordManager.getSmeterValue2());
				secondUnit.setText(recordManager.getUnit2());
				// initData runs on every refresh while the test flag is set, because that flag is
				// not cleared here; the change flags below are cleared after one reset each, so
				// each change resets the parsed data once.
				if(recordManager.isTestFlag()){
					DataAnalyze_SDCard.initData();
				}

				if(recordManager.isFunctionChange()){
					recordManager.setFunctionChange(false);
					DataAnalyze_SDCard.initData();
				}

				if (recordManager.isbAlarmFlag()) {
					flashView.setVisibility(View.VISIBLE);
				} else {
					flashView.setVisibility(View.INVISIBLE);
				}
				// typeChange is cleared together with changeFlag, so both are reset after one
				// handled change.
				if(recordManager.isChangeFlag()){
					DataAnalyze_SDCard.initData();
					recordManager.setChangeFlag(false);
					recordManager.setTypeChange(false);  	
				}

				if(recordManager.isSubFunChangeF1()){ 
					DataAnalyze_SDCard.initData();
					recordManager.setSubFunChangeF1(false);
				}
				if(recordManager.isSubFunChangeF2()){
					DataAnalyze_SDCard.initData();
					recordManager.setSubFunChangeF2(false);
				}
				// Shows the top-right button once the manager reports a start; nothing in this
				// handler hides it again.
				if(recordManager.isStarting()){
					top_right.setVisibility(View.VISIBLE);
				}

				// Ends a recording once the manager is neither ready nor starting.
				if(isRecord == true  && recordManager.isReady()!= true && recordManager.isStarting() != true){
					stopRecord();
				}

				// Each refresh also checks the connection, so while ViewThread runs a dropped link
				// is noticed within about one 200 ms period.
				if(!btcManager.isConnectioned()){
					bluetoothDisconnected();
				}
				break;
			case MSG_WHAT_RECEIVE_DATA_FAIL:
				bluetoothDisconnected();
				break;
			}	
			super.handleMessage(msg);
		}
	};	

	/**
	 * Posts a refresh every 200 ms, about five per second, until isRunning is cleared; all view
	 * work stays on handler's thread.
	 */
	class ViewThread implements Runnable {

		@Override
		public void run() {
			Log.i(TAG, "ViewThread is runing........................");
			while (isRunning) { 
				Message msg = Message.obtain();
				msg.what = MSG_WHAT_RECEIVE_DATA;
				handler.sendMessage(msg);
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}			
			}
		}	
	} 

	//语音线程
	class voiceThread implements Runnable {
		/**
		 * Speaks the primary reading every 5 s while running. The sleep comes first, so the first
		 * announcement is 5 s after start. Nothing is spoken while mTts is null or voice output is
		 * off. QUEUE_ADD puts each value behind any that is still being spoken.
		 */
		@Override
		public void run() {
			while (isRunning) {			
				try {
					Thread.sleep(5000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 语音播报
				if (mTts != null && IMitConstant.isVoice== true) {
					mTts.speak(recordManager.getSmeterValue(), TextToSpeech.QUEUE_ADD, null);	
				}
			}
		}
	}
	 
	/**
	 * Builds one MeasureData from the manager's current view values: a name and time are made when
	 * the view has none, and the function, parameters and result are copied when the view has them.
	 */
	private  void startRecord() {
	
		// The item reaches uiHandler only through the measureData field, so the handler appends
		// whatever that field holds when the message is processed.
		measureData=new MeasureData();		
				try { 
			if(recordManager.getView_name()==null || recordManager.getView_name().equals("")){
				measureData.setData_Name(IMitConstant.DATA_NAME_BEGIN + data_size);
			}
			if(recordManager.getView_data_time()==null || recordManager.getView_data_time().equals("")){
				measureData.setDateTime(DateUtil.now());
			}
			if(recordManager.getView_function()!=null && !recordManager.getView_function().equals("")){
				measureData.setFunction(recordManager.getView_function());
			}
			if(recordManager.getView_parameters()!=null && !recordManager.getView_parameters().equals("")){
				measureData.setParameters(recordManager.getView_parameters());
			}	
			if(recordManager.getView_result()!=null && !recordManager.getView_result().equals("")){
				measureData.setResult(recordManager.getView_result());
			}
			Message msg = Message.obtain();
	        msg.what = LISTVIEW_RECEIVE_DATA;
	        uiHandler.sendMessage(msg);
		} catch (Exception e) { 
			e.getStackTrace();
		}
	
	}

	
	/**
     * UI Handler
     */
    private Handler uiHandler = new Handler() {
        
        @Override
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
            // Sent by changeTopButton when the main page is shown: hides the soft keyboard and
            // restores the normal top-button images.
            case 233:
            	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); // 强制隐藏键盘

        		imm.hideSoftInputFromWindow(top_right.getWindowToken(), 0);
        		top_right.setBackgroundResource(R.drawable.button_history_selector);
        		top_left.setBackgroundResource(R.drawable.button_information_selector);
        		break;
            // Sent when another page is shown: swaps in the back-button images and locks the
            // screen to portrait.
            case 234:
            	top_right.setBackgroundResource(R.drawable.imit_home_button_back2);
        		top_left.setBackgroundResource(R.drawable.imit_home_button_back1);
        		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        		break;
            // Appends only while a session is open. The new row goes at the adapter's end and the
            // list scrolls to it, and the top-right button becomes a save button.
            case LISTVIEW_RECEIVE_DATA://listview  
                if(data_size>0){
                measureDatasList.add(adapter.getCount(), measureData);                 
                isRecord = true;
                top_right.setBackgroundResource(R.drawable.button_save_selector);
                isSave = true;
                adapter.notifyDataSetChanged();
                measureListView.setSelection(adapter.getCount());
                }
                break;
            // Leaves the rows in place; with data_size back at 0, the next record press clears
            // them.
            case LISTVIEW_CLEAR:
            	isRecord = false;
            	top_right.setBackgroundResource(R.drawable.button_history_selector);
                isSave = false;
                data_size = 0; 
            	adapter.notifyDataSetChanged();
            	break;
            }
        }
    };
	//停止录制
	protected  void stopRecord() {
		// Only clears the recording flag; the collected rows and the save state stay as they are.
		isRecord = false; 
	}

	@Override
	public void onPause() {
		// Clearing isRunning ends both worker loops after their current sleep; onResume restarts
		// them if the link is still up.
		isRunning = false;
		if (mTts !=null) {
			mTts.stop();
		}
		super.onPause();
	}  


	@Override 
	protected void onDestroy() {
		// Drops every connection and unregisters before the BLE library is destroyed.
		btcManager.disconnectionAll();
		btcManager.register(this, false);
		mBleLib.destroy();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();  
		EasyTracker.getInstance().activityStop(this);
	} 
	@Override
	public void onResume() {

		super.onResume();
		// Keeps the screen on unless the lock setting is on.
		if(!IMitConstant.isLock){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}else{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		

			recordManager.setShowDialogFirstTime(true);
			// bluetoothConnected runs while isRunning is still false, so it starts the worker
			// threads; setting the flag afterward keeps later resumes from starting more. A
			// recording in progress is marked as starting, so the refresh check does not end it at
			// once.
			if(btcManager.isConnectioned()&&!isRunning){//isRunning 保证是重新连接的时候回调到，防止多次触发
				if(isRecord)
					recordManager.setStarting(true);	
				bluetoothConnected();
				isRunning=true;
			} else {
				bluetoothDisconnected();
			}
	}

	/**
	 * Returns the screen to the connection prompt and ends the session. The lights stop and the
	 * manager is marked disconnected. A starting recording is stopped and a ready one goes through
	 * BackToMain. Clearing isRunning lets both worker loops end.
	 */
	protected void bluetoothDisconnected() {
		showBluetooth();
		flashView.setVisibility(View.INVISIBLE);		
		btcManager.setConnectioned(false);
		leftAnimationDrawable.stop();
		rightAnimationDrawable.stop();
		btcManager.disconnectionAll();
		if (recordManager.isStarting()) {
			stopRecord(); 
		}
		if (recordManager.isReady()) {
			BackToMain();
		}
		isRunning = false; 
		isStart = false;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	} 
	private void showBluetooth() {
		firstData.setVisibility(View.INVISIBLE);
		firstUnit.setVisibility(View.INVISIBLE);
		secondData.setVisibility(View.INVISIBLE);
		secondUnit.setVisibility(View.INVISIBLE);
		layout1.setVisibility(View.INVISIBLE);
		layout2.setVisibility(View.INVISIBLE);
		layout3.setVisibility(View.INVISIBLE);
		layout4.setVisibility(View.INVISIBLE);
		bluetooth_layout.setVisibility(View.VISIBLE);
		bluetoothView.setVisibility(View.VISIBLE);
		bluetoothView.setImageResource(R.drawable.imit_home_blue_icon);
		bluetooth_fail.setVisibility(View.VISIBLE);
		bluehelp_bt.setVisibility(View.VISIBLE);	 
	}

	/**
	 * Hides the connection prompt and, for dt6650, picks the grid or the two-reading layout by
	 * mode.
	 */
	private void hideBluetooth() {
		bluetooth_layout.setVisibility(View.INVISIBLE);
		
		if (recordManager.getObjectName().equals("dt6650") ) {
			if (recordManager.getModeFunction() == 0x36) {
				rcdViewShow();
			} else {
				rcdViewHide();
			}
		}
	}

	/**
	 * Shows the live-reading layout and starts the lights. The worker threads start only if they
	 * are not already running, so repeated connect callbacks do not add threads.
	 */
	public void bluetoothConnected() {
		isStart=true;
		hideBluetooth();
		leftAnimationDrawable.start();  
		rightAnimationDrawable.start();
		bluetoothView.setImageResource(R.drawable.imit_home_blue_icon2);
		bluetooth_fail.setVisibility(View.INVISIBLE); 
		bluehelp_bt.setVisibility(View.INVISIBLE);
		if (!isRunning) {
			isRunning = true;
			new Thread(new ViewThread()).start();
			new Thread(new voiceThread()).start();
		}
		// Until the manager's object name is dt6650 (meterData sets it on each data object), every
		// connection held by btcManager is dropped here.
		if (recordManager.getObjectName().equals("dt6650") ) {
			if (recordManager.getModeFunction() == 0x36) {
				rcdViewShow();
			} else {
				rcdViewHide();
			}
		} else {
			
			btcManager.disconnectionAll();
		}
	}

	protected void showleftFragment() {
		showMenu();
	}

	/**
	 * Locks the screen to portrait before opening the right menu.
	 */
	public void showRightFragement() {	
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		showSecondaryMenu();	
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    
	@Override
	public void onBackPressed() {
		// While recording, Back asks before ending the session through BackToMain; otherwise it
		// asks before exiting the app.
		if (isRecord) {
			showDialog(getString(R.string.tip_recording_exit), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {				 
					BackToMain();					 
				}
			});		 
		} else {  
			// Once exit is confirmed, background processes of this package are killed and the
			// process ends through System.exit, so onDestroy's cleanup does not run.
			showDialog(getString(R.string.imit_exit), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);  //需要   <uses-permission android:name="android.permission.KILL_BACKGROUND_PROCESSES" />   
					mActivityManager.killBackgroundProcesses(getPackageName());  
					System.exit(0);
				}
			});
		}
	}
	/**
	 * Ends recording and shows a loading dialog while DeleteTask runs; the dialog is closed in the
	 * task's onPostExecute.
	 */
	public void BackToMain() {  
		isRecord = false; 
		loadingDialog.show(this, getString(R.string.record_delete), false, false, null);	
		deleteTask = new DeleteTask();
		deleteTask.execute() ;
	}	

	/**
	 * The positive button runs the given listener; the negative button only closes the dialog.
	 */
	public void showDialog(String tip, DialogInterface.OnClickListener clickListener){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(tip);
		builder.setPositiveButton(getString(R.string.sure), clickListener);
		builder.setNegativeButton(getString(R.string.cancel),null); 
		builder.show();
	}

	//for TTS voice 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With voice data present, the engine is created with this activity as its init listener.
		// With missing or bad data, the install screen is opened. In every other case mTts stays
		// null, so the voice thread stays silent.
		if (requestCode == REQ_TTS_STATUS_CHECK) {
			switch (resultCode) {
			case TextToSpeech.Engine.CHECK_VOICE_DATA_PASS: 
				// this means that TTS is available
				mTts = new TextToSpeech(this, this);
				break; 
			case TextToSpeech.Engine.CHECK_VOICE_DATA_BAD_DATA:
			case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA:
			case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_VOLUME:
				// this means a TTS engine is available, however it needs some language stuff
				Log.v(TAG, "Need language stuff:" + resultCode);
				Intent dataIntent = new Intent();
				dataIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				// try and start the intent
				startActivity(dataIntent);
				break;
			default: // got a failure .. apparently no TTS available
				Log.v(TAG, "Got a failure. TTS apparently not available");
				break;
			}
		}
	}
	/**
	 * Grid layout for mode 0x36. When sub-function F1 is 0, the four grid rows replace the primary
	 * reading, and their extra columns show only when the F2 value is 30mA, 100mA or 10mA. When F1
	 * is not 0, the primary reading shows. The second reading is hidden in both cases.
	 */
	private void rcdViewShow(){		
		if (recordManager.getSubfuncF1() == 0) {
			firstData.setVisibility(View.INVISIBLE);
			firstUnit.setVisibility(View.INVISIBLE);
			layout1.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.VISIBLE);
			layout3.setVisibility(View.VISIBLE);
			layout4.setVisibility(View.VISIBLE);
			if(recordManager.getStrF2Value().equals("30mA")||recordManager.getStrF2Value().equals("100mA")||recordManager.getStrF2Value().equals("10mA")){
				layout1_tv5.setVisibility(View.VISIBLE);
				layout1_tv6.setVisibility(View.VISIBLE);
				layout2_tv5.setVisibility(View.VISIBLE);
				layout2_tv6.setVisibility(View.VISIBLE);
				layout4_tv5.setVisibility(View.VISIBLE);
				layout4_tv6.setVisibility(View.VISIBLE);
			} else{
				layout1_tv5.setVisibility(View.INVISIBLE);
				layout1_tv6.setVisibility(View.INVISIBLE);
				layout2_tv5.setVisibility(View.INVISIBLE);
				layout2_tv6.setVisibility(View.INVISIBLE);
				layout4_tv5.setVisibility(View.INVISIBLE);
				layout4_tv6.setVisibility(View.INVISIBLE);
			}
		} else {
			firstData.setVisibility(View.VISIBLE);
			firstUnit.setVisibility(View.VISIBLE);
			layout1.setVisibility(View.INVISIBLE);
			layout2.setVisibility(View.INVISIBLE);
			layout3.setVisibility(View.INVISIBLE);
			layout4.setVisibility(View.INVISIBLE);
		}

		secondData.setVisibility(View.INVISIBLE);
		secondUnit.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Two-reading layout: both readings are shown and the four grid rows are hidden.
	 */
	private void rcdViewHide(){
		firstData.setVisibility(View.VISIBLE);
		firstUnit.setVisibility(View.VISIBLE);
		secondData.setVisibility(View.VISIBLE);
		secondUnit.setVisibility(View.VISIBLE);
		layout1.setVisibility(View.INVISIBLE);
		layout2.setVisibility(View.INVISIBLE);
		layout3.setVisibility(View.INVISIBLE);
		layout4.setVisibility(View.INVISIBLE);

	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			int result = mTts.setLanguage(Locale.US);  

			if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) { 
				Log.v(TAG, "Language is not available"); 
			}
		}
	}
	@Override
	public void changeTopButton(boolean isShowMainPage) {
		this.isShowMainPage=isShowMainPage;
		if(isShowMainPage){
			uiHandler.sendEmptyMessage(233);
		}else{
			uiHandler.sendEmptyMessage(234);
		}
	}

	@Override
	public void functionChange(Boolean funChange) {
		if (funChange) {		
			Log.e(TAG, "FUNCTIONHASCHANGE.....................");
			Message msg = Message.obtain();			 
			msg.what = MSG_WHAT_RECEIVE_DATA;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void flagChange(Boolean flagChange) {
		if (flagChange) {
			Log.e(TAG, "flagChange.....................");

			Message msg = Message.obtain();
			msg.what = MSG_WHAT_RECEIVE_DATA;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void setsubFunF1Change(boolean subChange) {
		if (subChange) {
			Log.v(TAG, "subChangeF1.....................");
			Message msg = Message.obtain();			 
			msg.what =  MSG_WHAT_RECEIVE_DATA;
			handler.sendMessage(msg);	
		}
	}

	@Override
	public void setsubFunF2Change(boolean subChange) {
		if (subChange) {
			Log.e(TAG, "subF2Change.....................");
			Message msg = Message.obtain();			 
			msg.what = MSG_WHAT_RECEIVE_DATA;
			handler.sendMessage(msg);		
		}
	}  
	
	@Override
	public void setsubFunF3Change(boolean subChange) {
		if (subChange) {
			Log.e(TAG, "subF3Change.....................");
			Message msg = Message.obtain();			 
			msg.what = MSG_WHAT_RECEIVE_DATA;
			handler.sendMessage(msg);		
		}
	}

	@Override
	public void setsubFunF4Change(boolean subChange) {
		if (subChange) {
			Log.e(TAG, "subF4Change.....................");
			Message msg = Message.obtain();			 
			msg.what = MSG_WHAT_RECEIVE_DATA;
			handler.sendMessage(msg);		
		}
	}
	// BLE library callbacks
	private void initBleCallBack() {
		blueView.setBluetoothCallback(new BluetoothView.OnBlueViewCallBack() {
			@Override
			public void onDataObject(Protocol6650 obj) {
				meterData(obj);
			}

			@Override
			public void onConnectState(BluetoothStateClass bleConnectState,
					String address) {
				meterState(bleConnectState);
			}

		});
		mBleLib.setBlueCallback(new BleLibClass.BluetoothLeCallback() {

			@Override
			public void onInitState(boolean isInit) {
			}

			@Override
			public void onDataObject(Protocol6650 obj) {
				meterData(obj);
			}

			@Override
			public void onDataByteCallBack(byte[] data) {
			}

			@Override
			public void onConnectState(BluetoothStateClass bleConnectState,
					String address) {
				meterState(bleConnectState);
			}

			@Override
			public void onDevice(BluetoothDevice device, String name,
					String address) {
			}
		});
	}

	/**
	 * Null objects are ignored. Otherwise the object is processed into the shared RecordManager
	 * and a refresh is posted to handler, so the views change on handler's thread rather than in
	 * this callback.
	 */
	private void meterData(Protocol6650 obj) {
		if (obj != null) {
			recordManager.setObjectName("dt6650");
			recordManager.dt6650pross(obj);
			Message msg = Message.obtain();
			msg.what = MSG_WHAT_RECEIVE_DATA;
			handler.sendMessage(msg);
		}
	}

	private void meterState(BluetoothStateClass bleConnectState) {
		// Connected and Service both count as connected; Disconnect reopens the connection dialog;
		// every other state is ignored.
		switch (bleConnectState) {
		case Connected:
		case Service:
			blueView.dismiss();
			bluetoothConnected();
			break;
		case Disconnect:
			blueView.show();
			bluetoothDisconnected();
			break;
		default:
			break;
		}
	}

	/**
	 * The library is a shared instance initialised with the application context; the dialog is
	 * created only once per activity.
	 */
	private void initBle() {
		mBleLib = BleLibClass.getInstance();
		mBleLib.initBLE(getApplicationContext());
		if(blueView==null){
			blueView = new BluetoothView(this, R.style.Dialog_style);
		}
	}

	 /**
	  * Runs deleteByNameIsNull on the measurement store off the main thread, then on the main
	  * thread closes the loading dialog and resets the record and top buttons.
	  */
	 class DeleteTask extends AsyncTask<Void, Void, Void>{

		 @Override
		 protected void onPreExecute() {
			 super.onPreExecute();
		 }

		 @Override
		 protected Void doInBackground(Void... arg0) {
			MeasureDataDaoManager.getInstance().deleteByNameIsNull();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			loadingDialog.dismiss();
			main_recordBtn.setBackgroundResource(R.drawable.button_record_selector);
			isRecord = false;			
			top_left.setVisibility(View.VISIBLE);
			top_left.setBackgroundResource(R.drawable.button_information_selector);
			top_right.setBackgroundResource(R.drawable.button_history_selector);
		}
		 
	 }
}
