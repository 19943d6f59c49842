/*
 * ViewPager whose paging can be switched off: while the flag is false, both touch handling and
 * interception return false, so drags neither turn pages nor get taken from child views.
 */
package com.app.ggma.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Starts true, so the pager swipes normally until setPagingEnabled(false) is called.
	 */
	private boolean isSwipeEnabled = true;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return isSwipeEnabled ? super.onTouchEvent(event) : false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return isSwipeEnabled ? super.onInterceptTouchEvent(event) : false;
	}

	public void setPagingEnabled(boolean isSwipeEnabled) {
		this.isSwipeEnabled = isSwipeEnabled;
	}

}
