// Stand-in for SlidingMenu's SlidingMenu (com.jeremyfeinstein.slidingmenu.lib): a menu view behind the content, shown by sliding the content aside.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * Holds two frames: the behind frame (the menu) and the above frame (the content) on top of it.
 * Closed, the menu is hidden and the content covers the whole view. Open, the menu shows and the
 * content is moved aside so that only the behind offset of it stays on screen. A horizontal drag
 * opens or closes the menu as the touch mode allows; a tap on the visible strip of content closes
 * it.
 */
public class SlidingMenu extends RelativeLayout {

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	/** Width of the screen edge where a drag may open the menu in margin mode, in dp. */
	private static final int MARGIN_DP = 48;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private final FrameLayout behind;
	private final FrameLayout above;
	private boolean showing = false;
	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int behindOffset = 0;
	private float fadeDegree = 0f;
	private OnOpenListener openListener;
	private OnClosedListener closedListener;

	private final int touchSlop;
	private float downX, downY;
	private boolean dragAllowed, dragging;

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		behind = new FrameLayout(context);
		behind.setVisibility(View.INVISIBLE);
		above = new FrameLayout(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Unlike the library's setContent, which also closes the menu, this only swaps the content
	 * view, so an open menu stays open.
	 */
	public void setContent(View view) {
		setFrameChild(above, view);
	}

	public void setMenu(View view) {
		setFrameChild(behind, view);
	}

	private void setFrameChild(FrameLayout frame, View view) {
		frame.removeAllViews();
		if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
		frame.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		if (mode != LEFT && mode != RIGHT)
			throw new IllegalStateException("SlidingMenu mode must be LEFT or RIGHT");
		this.mode = mode;
		applyGeometry();
	}

	public void setTouchModeAbove(int touchMode) {
		if (touchMode != TOUCHMODE_MARGIN && touchMode != TOUCHMODE_FULLSCREEN && touchMode != TOUCHMODE_NONE)
			throw new IllegalStateException("TouchMode must be TOUCHMODE_MARGIN, TOUCHMODE_FULLSCREEN or TOUCHMODE_NONE");
		touchModeAbove = touchMode;
	}

	/** The part of the content, in pixels, that stays visible while the menu is open. */
	public void setBehindOffset(int offset) {
		behindOffset = offset;
		applyGeometry();
	}

	public void setBehindOffsetRes(int resId) {
		setBehindOffset((int) getContext().getResources().getDimension(resId));
	}

	/** Kept; the menu is shown at once, so there is no partly faded state to draw. */
	public void setFadeDegree(float degree) {
		if (degree < 0 || degree > 1)
			throw new IllegalStateException("The FadeDegree must be between 0.0f and 1.0f");
		fadeDegree = degree;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		openListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		closedListener = listener;
	}

	public boolean isMenuShowing() {
		return showing;
	}

	public void toggle() {
		if (showing) showContent();
		else showMenu();
	}

	/**
	 * The content moves aside at once, where the library scrolls it over with an animation.
	 */
	public void showMenu() {
		if (showing) return;
		showing = true;
		applyGeometry();
		if (openListener != null) openListener.onOpen();
	}

	public void showContent() {
		if (!showing) return;
		showing = false;
		applyGeometry();
		if (closedListener != null) closedListener.onClosed();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		post(new Runnable() {
			@Override
			public void run() {
				applyGeometry();
			}
		});
	}

	/** The menu takes the width less the offset, on the mode's side; open, the content moves by that width. */
	private void applyGeometry() {
		LayoutParams lp = (LayoutParams) behind.getLayoutParams();
		int left = mode == RIGHT ? behindOffset : 0;
		int right = mode == LEFT ? behindOffset : 0;
		if (lp.leftMargin != left || lp.rightMargin != right) {
			lp.leftMargin = left;
			lp.rightMargin = right;
			behind.setLayoutParams(lp);
		}
		behind.setVisibility(showing ? View.VISIBLE : View.INVISIBLE);
		int shift = Math.max(0, getWidth() - behindOffset);
		above.setTranslationX(showing ? (mode == LEFT ? shift : -shift) : 0);
	}

	/** True where the visible strip of content lies while the menu is open. */
	private boolean onContentStrip(float x) {
		return mode == LEFT ? x >= getWidth() - behindOffset : x <= behindOffset;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			if (showing) {
				dragAllowed = onContentStrip(downX);
				// The content strip belongs to the menu while it is open.
				return dragAllowed;
			}
			float edge = MARGIN_DP * getResources().getDisplayMetrics().density;
			dragAllowed = touchModeAbove == TOUCHMODE_FULLSCREEN
					|| (touchModeAbove == TOUCHMODE_MARGIN
							&& (mode == LEFT ? downX <= edge : downX >= getWidth() - edge));
			return false;
		case MotionEvent.ACTION_MOVE:
			if (dragAllowed && isOpeningDrag(ev)) dragging = true;
			return dragging;
		default:
			return false;
		}
	}

	private boolean isOpeningDrag(MotionEvent ev) {
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) return false;
		boolean towardsOpen = mode == LEFT ? dx > 0 : dx < 0;
		return showing ? !towardsOpen : towardsOpen;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!dragAllowed) return false;
		switch (ev.getActionMasked()) {
		// The content does not follow the finger during a drag as it does in the library; the menu
		// only toggles when the finger lifts.
		case MotionEvent.ACTION_MOVE:
			if (isOpeningDrag(ev)) dragging = true;
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging || isOpeningDrag(ev)) toggle();
			else if (showing && Math.abs(ev.getX() - downX) <= touchSlop) showContent();
			dragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			return true;
		default:
			return true;
		}
	}
}
