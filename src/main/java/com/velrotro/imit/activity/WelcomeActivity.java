/*
 * Shows a splash image and, on first run, a five-page swipeable guide before opening the main
 * meter screen. onCreate queues two handler messages: one clears measure and record entries that
 * have no name, and one arrives a second later. On a first run that delayed message only hides the
 * splash image to reveal the guide, whose pager pages and dot indicators come from the same five
 * bitmaps; otherwise it opens the main screen directly. The shared first-run flag is cleared only
 * by the start button on the last guide page.
 */
package com.velrotro.imit.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velrotro.bluetooth.manager.BluetoothConnectionManager;
import com.velrotro.imit.activity.main.MeterMainActivity;
import com.velrotro.imit.data.content.IMitConstant;
import com.velrotro.imit.data.manager.MeasureDataDaoManager;
import com.velrotro.imit.data.manager.RecordDataDaoManager;
import com.velrotro.imitble.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 欢迎界面
 */
@SuppressLint("NewApi")
public class WelcomeActivity extends Activity {

	private ViewPager viewPager; // 对应的viewPager
	private ArrayList<View> viewList; // view数组
	private ViewGroup group;
	private ImageView imageView;
	/**
	 * Dot indicators kept parallel to viewList, so index i in both refers to the same page; the
	 * entries stay null when the guide is not built.
	 */
	private ImageView[] imageViews;
	private Button welcome_btn;
	
	private BluetoothConnectionManager btcManager;

	Bitmap[] welcome_bit = new Bitmap[5];
	private ImageView welcome_iv;
	BitmapFactory.Options  options1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_layout);
		
		// Purgeable, input-shareable decoding lets older Android versions reclaim the pixel memory
		// of the five full-screen guide bitmaps and decode them again when needed.
		options1 = new BitmapFactory.Options();
		options1.inPurgeable = true;
		options1.inInputShareable = true;

		btcManager = BluetoothConnectionManager.getIntanse(this);
		group = (ViewGroup) findViewById(R.id.main_viewGroup);
		viewPager = (ViewPager) findViewById(R.id.main_viewPager);
		welcome_iv = (ImageView) findViewById(R.id.guide_iv1);
		welcome_btn = (Button) findViewById(R.id.welcome_start_btn);
		
		viewList = new ArrayList<View>();
		
		// Message 233 is queued at once and 777 after 1000 ms, so both run on the main thread only
		// after onCreate has returned and the views below are ready.
		Message message = new Message();
		message.what = 777;

		handler.sendEmptyMessage(233);
		handler.sendMessageDelayed(message, 1000);

		imageViews = new ImageView[5];
		
		// On later launches nothing below runs: the pager stays empty, and the delayed 777 message
		// alone moves on to the main screen.
		if(IMitConstant.isFrist){
			// 获取到图片资源（五张连续编号的引导图资源）
			for (int i = 0; i < 5; i++) {
				InputStream guide = getResources().openRawResource(2130837597 + i);
				welcome_bit[i] = BitmapFactory.decodeStream(guide, null,
						options1);
				try {
					guide.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			for (int i = 0; i < 5; i++) {
				ImageView iv_guide = new ImageView(this);
				LinearLayout.LayoutParams guideparams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				guideparams.gravity =  Gravity.CENTER;
				iv_guide.setLayoutParams(guideparams);
				iv_guide.setImageBitmap(welcome_bit[i]);
				viewList.add(iv_guide);
				
				imageView = new ImageView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
				imageView.setLayoutParams(params);
				
				imageViews[i] = imageView;
				if (i == 0) {
					// 默认选中第一张图片
					imageViews[i].setBackgroundResource(R.drawable.visio_home_pages_down);
				} else {
					imageViews[i].setBackgroundResource(R.drawable.visio_home_pages);
				}
				group.addView(imageView);
			}

			viewPager.setAdapter(new MyAdapter());
			viewPager.setOnPageChangeListener(new MyListener());
			
			// Returning true consumes every touch on the splash image while it is visible.
			welcome_iv.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			
			// The flag is cleared only after the main screen is started, so any later pass through
			// this activity that reads it takes the direct path.
			welcome_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(WelcomeActivity.this,
							MeterMainActivity.class);
					WelcomeActivity.this.startActivity(intent);
					 WelcomeActivity.this.finish();
					 IMitConstant.isFrist = false;
				}
			});
		}
		
	}
	// PagerAdapter（不是viewPagerAdaper）
	class MyAdapter extends PagerAdapter {

		/**
		 * Serves the prebuilt views in viewList as pages, and each page's key object is the view
		 * itself. That is why isViewFromObject compares by identity and destroyItem only detaches
		 * the view, leaving it in the list for reuse. saveState returns null, so the pager keeps
		 * no adapter state across recreation.
		 */
		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(viewList.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(viewList.get(position));
			return viewList.get(position);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}
	}

	class MyListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Marks the selected dot with the pressed drawable and resets all others. The start button
		 * shows only at index 4, the fifth and last page, so swiping back from page 4 to 3 hides
		 * it again.
		 */
		@Override
		public void onPageSelected(int position) {
			// 循环设置当前页的标记图
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position].setBackgroundResource(R.drawable.visio_home_pages_down);
				if (position != i) {
					imageViews[i]
							.setBackgroundResource(R.drawable.visio_home_pages);
				}
			}
			if(position == 4){
				welcome_btn.setVisibility(View.VISIBLE);
			}else{
				welcome_btn.setVisibility(View.GONE);
			}

		}
	}

	@Override
	protected void onDestroy() {
		// Leaving before message 777 runs must not open the main screen afterwards.
		handler.removeMessages(777);
		super.onDestroy();
	}

	/**
	 * 777 either reveals the guide by hiding the splash image or, once the guide has been
	 * completed, starts the main screen and finishes this one; 233 removes nameless measure and
	 * record rows.
	 */
	Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.what == 777) {
				if (IMitConstant.isFrist) {
					welcome_iv.setVisibility(View.GONE);
				} else {
					Intent intent = new Intent(WelcomeActivity.this,
							MeterMainActivity.class);
					WelcomeActivity.this.startActivity(intent);
					 WelcomeActivity.this.finish();
				}
			}else if(msg.what == 233){
				MeasureDataDaoManager.getInstance().deleteByNameIsNull();
				RecordDataDaoManager.getInstance().deleteByNameIsNull();
			}
		}
	};
}
