/*
 * ViewPager with a flag that turns swiping on and off at run time.
 */
package me.tangle.tabs;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swipe can be switched off. While paging is disabled touches neither page nor are
 * taken from the children, so a card can be dragged without moving the tabs.
 */
public class CustomViewPager extends ViewPager
{
	/**
	 * True by default, so a new pager swipes normally.
	 */
	private boolean pagingEnabled = true;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When paging is disabled, the && short-circuits: super never sees the event and false is
		// returned.
		return pagingEnabled && super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning false never takes a gesture from a child, so the child keeps its whole drag.
		return pagingEnabled && super.onInterceptTouchEvent(event);
	}

	public void setPagingEnabled(boolean enabled) {
		this.pagingEnabled = enabled;
	}
}
