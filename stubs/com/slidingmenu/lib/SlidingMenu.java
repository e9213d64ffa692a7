/*
 * A small working replacement of the sliding-menu library, written from what MeterMainActivity
 * calls (this app's edition of the library has ChangeMainUiListener / setChangeMainUiListener).
 * It is not the library's code.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds the content (above) and two menus: the behind view on the left and the secondary menu
 * on the right. An open menu takes the width less behindOffset and pushes the content aside, so
 * a strip of behindOffset px of it stays in view; a tap on that strip shows the content again.
 * Menus open and close at once, without sliding.
 */
public class SlidingMenu extends ViewGroup {

	/** the behind view opens from the left, the secondary menu from the right */
	public static final int LEFT_RIGHT = 2;
	/** a sideways swipe anywhere on the content opens the menu on that side */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** the content takes no swipes: menus open only through showMenu / showSecondaryMenu */
	public static final int TOUCHMODE_NONE = 2;

	private static final int CONTENT = 0;
	private static final int MENU = 1;
	private static final int SECONDARY = 2;

	private final FrameLayout behind;
	private final FrameLayout secondary;
	private final FrameLayout above;
	private final GradientDrawable leftShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
			new int[] { 0x00000000, 0x33000000 });
	private final GradientDrawable rightShadow = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
			new int[] { 0x00000000, 0x33000000 });
	private final int touchSlop;

	private int mode = LEFT_RIGHT;
	private int touchModeAbove = TOUCHMODE_FULLSCREEN;
	private int behindOffset;
	private int shadowWidth;
	/** how far a menu is dimmed while it slides in; menus here open at once, so it is only kept */
	private float fadeDegree;
	private int showing = CONTENT;
	private ChangeMainUiListener changeMainUiListener;
	private float downX, downY;
	private boolean dragging;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		secondary = new FrameLayout(context);
		above = new FrameLayout(context);
		behind.setVisibility(View.INVISIBLE);
		secondary.setVisibility(View.INVISIBLE);
		// the content is added last so it draws over the menus
		addView(behind);
		addView(secondary);
		addView(above);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setChangeMainUiListener(ChangeMainUiListener listener) {
		changeMainUiListener = listener;
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	/** the content (above view) */
	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** the left menu (behind view), inflated from a layout */
	public void setMenu(int layoutResID) {
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResID, behind, true);
	}

	/** the right menu, inflated from a layout */
	public void setSecondaryMenu(int layoutResID) {
		secondary.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResID, secondary, true);
	}

	public void setShadowWidth(int pixels) {
		shadowWidth = pixels;
		invalidate();
	}

	/** px of the content that stays in view while a menu is open */
	public void setBehindOffset(int pixels) {
		behindOffset = pixels;
		requestLayout();
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public void showMenu() {
		show(MENU);
	}

	public void showSecondaryMenu() {
		show(SECONDARY);
	}

	public void showContent() {
		show(CONTENT);
	}

	private void show(int which) {
		int was = showing;
		showing = which;
		behind.setVisibility(which == MENU ? View.VISIBLE : View.INVISIBLE);
		secondary.setVisibility(which == SECONDARY ? View.VISIBLE : View.INVISIBLE);
		requestLayout();
		invalidate();
		if (changeMainUiListener != null) {
			if (was == CONTENT && which != CONTENT) {
				changeMainUiListener.changeTopButton(false);
			} else if (was != CONTENT && which == CONTENT) {
				changeMainUiListener.changeTopButton(true);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int menuSpec = MeasureSpec.makeMeasureSpec(Math.max(0, width - behindOffset), MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		behind.measure(menuSpec, heightSpec);
		secondary.measure(menuSpec, heightSpec);
		above.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int menuWidth = Math.max(0, width - behindOffset);
		behind.layout(0, 0, menuWidth, height);
		secondary.layout(width - menuWidth, 0, width, height);
		int shift = showing == MENU ? menuWidth : showing == SECONDARY ? -menuWidth : 0;
		above.layout(shift, 0, shift + width, height);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// the content casts a shadow of shadowWidth px onto the open menu
		if (showing == MENU) {
			leftShadow.setBounds(above.getLeft() - shadowWidth, 0, above.getLeft(), getHeight());
			leftShadow.draw(canvas);
		} else if (showing == SECONDARY) {
			rightShadow.setBounds(above.getRight(), 0, above.getRight() + shadowWidth, getHeight());
			rightShadow.draw(canvas);
		}
	}

	private boolean onStrip(float x) {
		return x >= above.getLeft() && x < above.getRight();
	}

	/** a sideways move past the touch slop on the content, when swipes are taken */
	private boolean checkDrag(MotionEvent ev) {
		if (!dragging && showing == CONTENT && touchModeAbove == TOUCHMODE_FULLSCREEN) {
			float dx = Math.abs(ev.getX() - downX);
			dragging = dx > touchSlop && dx > Math.abs(ev.getY() - downY);
		}
		return dragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			// while a menu is open the strip of content is not live: a touch there is ours
			return showing != CONTENT && onStrip(ev.getX());
		case MotionEvent.ACTION_MOVE:
			return checkDrag(ev);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			return showing != CONTENT ? onStrip(ev.getX()) : touchModeAbove == TOUCHMODE_FULLSCREEN;
		case MotionEvent.ACTION_MOVE:
			checkDrag(ev);
			break;
		case MotionEvent.ACTION_UP:
			if (showing != CONTENT) {
				if (onStrip(ev.getX())) {
					showContent();
				}
			} else if (dragging) {
				if (ev.getX() > downX) {
					showMenu();
				} else {
					showSecondaryMenu();
				}
			}
			dragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return true;
	}
}
