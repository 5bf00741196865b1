/*
 * Maps between three scales: the caller's values, fractions from 0 to 1 held in normalizedMin and
 * normalizedMax, and x positions inside the padding. Setters and touches write the fractions;
 * onDraw and the listeners read them back through toScreen and toValue. A touch picks a thumb on
 * down, moves it on each event and releases it on up or cancel. The change listener fires on every
 * move or once on release, as notifyWhileDragging says; the complete listener fires only on
 * release.
 */
package me.tangle.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slider with two thumbs that pick a range between an absolute minimum and maximum. It is drawn
 * as a line with the chosen part in red and a circle for each thumb. A touch drags the thumb
 * nearest to it; the thumbs cannot cross. Values are kept as fractions of the absolute range and
 * given back in the number type of the absolute minimum, rounded for whole-number types.
 */
public class RangeSeekBar<T extends Number> extends View
{
	/**
	 * Called with the selected values as they change.
	 */
	public interface OnRangeSeekBarChangeListener<T>
	{
		public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	/**
	 * Called once when the user lifts the thumb.
	 */
	public interface OnRangeSeekBarChangeCompleteListener<T>
	{
		public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	/**
	 * Which thumb the current touch drags; NO_THUMB makes moveThumb ignore the event.
	 */
	private static final int NO_THUMB = 0;
	private static final int MIN_THUMB = 1;
	private static final int MAX_THUMB = 2;

	private final T absoluteMinValue;
	/**
	 * The bounds as doubles, so every computation runs in one type whatever T is.
	 */
	private final double absoluteMin, absoluteMax;
	/**
	 * Setters and moveThumb keep 0 ≤ normalizedMin ≤ normalizedMax ≤ 1.
	 */
	private double normalizedMin = 0d, normalizedMax = 1d;
	/**
	 * False by default, so the change listener hears only the values on release.
	 */
	private boolean notifyWhileDragging = false;
	private int pressedThumb = NO_THUMB;

	private OnRangeSeekBarChangeListener<T> changeListener;
	private OnRangeSeekBarChangeCompleteListener<T> completeListener;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float thumbRadius, lineHeight, padding;

	public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
		super(context);
		this.absoluteMinValue = absoluteMinValue;
		this.absoluteMin = absoluteMinValue.doubleValue();
		this.absoluteMax = absoluteMaxValue.doubleValue();

		float density = context.getResources().getDisplayMetrics().density;
		thumbRadius = 12 * density;
		lineHeight = 4 * density;
		// At density 2 the thumb radius is 24 px and the padding 32 px, so a thumb at either end
		// is drawn whole inside the view.
		padding = thumbRadius + 4 * density;
		setFocusable(true);
	}

	public void setSelectedMinValue(T value) {
		// A minimum above the current maximum is clamped to it, so to widen the range upward the
		// maximum must be set first.
		normalizedMin = Math.min(normalize(value), normalizedMax);
		invalidate();
	}

	public void setSelectedMaxValue(T value) {
		normalizedMax = Math.max(normalize(value), normalizedMin);
		invalidate();
	}

	public void setNotifyWhileDragging(boolean flag) {
		this.notifyWhileDragging = flag;
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.changeListener = listener;
	}

	public void setOnRangeSeekBarChangeCompleteListener(OnRangeSeekBarChangeCompleteListener<T> listener) {
		this.completeListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no width given the bar takes 200 dp; an AT_MOST or EXACTLY width is used in full.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? (int) (200 * getResources().getDisplayMetrics().density)
				: MeasureSpec.getSize(widthMeasureSpec);
		// Unless the height is exact, the view is twice the padding tall: room for a thumb and its
		// margin.
		int height = (int) (2 * padding);
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		float minX = toScreen(normalizedMin);
		float maxX = toScreen(normalizedMax);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.LTGRAY);
		// Grey track between the paddings, with the selected part drawn over it in red.
		canvas.drawRect(padding, centerY - lineHeight / 2, getWidth() - padding, centerY + lineHeight / 2, paint);
		paint.setColor(Color.rgb(0xE0, 0x2D, 0x3C));
		canvas.drawRect(minX, centerY - lineHeight / 2, maxX, centerY + lineHeight / 2, paint);

		drawThumb(canvas, minX, centerY, pressedThumb == MIN_THUMB);
		drawThumb(canvas, maxX, centerY, pressedThumb == MAX_THUMB);
	}

	private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(pressed ? Color.rgb(0xF2, 0xC4, 0xC8) : Color.WHITE);
		canvas.drawCircle(x, y, thumbRadius, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(lineHeight / 2);
		paint.setColor(Color.rgb(0xE0, 0x2D, 0x3C));
		canvas.drawCircle(x, y, thumbRadius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		// Masking strips the pointer index; the actions of a second finger match no case and are
		// ignored.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			pressedThumb = nearestThumb(x);
			setPressed(true);
			if (getParent() != null) {
				// Keeps a scrolling parent from taking the drag over.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// The chosen thumb jumps to the touch point at once.
			moveThumb(x);
			break;

		case MotionEvent.ACTION_MOVE:
			moveThumb(x);
			break;

		case MotionEvent.ACTION_UP:
			moveThumb(x);
			pressedThumb = NO_THUMB;
			setPressed(false);
			invalidate();
			// While dragging with notifyWhileDragging set, moveThumb has already told the change
			// listener, so here only the other mode reports.
			if (!notifyWhileDragging && changeListener != null) {
				changeListener.onRangeSeekBarValuesChanged(this, getSelectedMin(), getSelectedMax());
			}
			if (completeListener != null) {
				completeListener.onRangeSeekBarValuesChanged(this, getSelectedMin(), getSelectedMax());
			}
			break;

		// A cancel releases the thumb without telling any listener; the values it already moved
		// stay.
		case MotionEvent.ACTION_CANCEL:
			pressedThumb = NO_THUMB;
			setPressed(false);
			invalidate();
			break;
		}
		return true;
	}

	/**
	 * When both thumbs sit on the same spot, a touch left of it takes the minimum and any other
	 * the maximum, so they can always be pulled apart.
	 */
	private int nearestThumb(float x) {
		float minX = toScreen(normalizedMin);
		float maxX = toScreen(normalizedMax);
		if (minX == maxX) {
			return x < minX ? MIN_THUMB : MAX_THUMB;
		}
		// Equal distances go to the minimum thumb.
		return Math.abs(x - minX) <= Math.abs(x - maxX) ? MIN_THUMB : MAX_THUMB;
	}

	private void moveThumb(float x) {
		double value = toNormalized(x);
		if (pressedThumb == MIN_THUMB) {
			normalizedMin = Math.min(value, normalizedMax);
		} else if (pressedThumb == MAX_THUMB) {
			normalizedMax = Math.max(value, normalizedMin);
		} else {
			// With no thumb pressed nothing changes and no listener is called.
			return;
		}
		invalidate();
		if (notifyWhileDragging && changeListener != null) {
			changeListener.onRangeSeekBarValuesChanged(this, getSelectedMin(), getSelectedMax());
		}
	}

	private T getSelectedMin() {
		return toValue(normalizedMin);
	}

	private T getSelectedMax() {
		return toValue(normalizedMax);
	}

	private double normalize(T value) {
		// A zero range would divide by zero, so every value maps to 0.
		if (absoluteMax == absoluteMin) {
			return 0d;
		}
		// For a range of 18 to 60 and a value of 39, (39 − 18) / 42 = 0.5; values outside the
		// range clamp to 0 or 1.
		double normalized = (value.doubleValue() - absoluteMin) / (absoluteMax - absoluteMin);
		return Math.max(0d, Math.min(1d, normalized));
	}

	private float toScreen(double normalized) {
		// At 200 px wide and density 1 (padding 16), 0.5 maps to 16 + 0.5 × 168 = 100.
		return (float) (padding + normalized * (getWidth() - 2 * padding));
	}

	private double toNormalized(float x) {
		float width = getWidth() - 2 * padding;
		// Before layout the width is 0, so every touch maps to 0.
		if (width <= 0) {
			return 0d;
		}
		return Math.max(0d, Math.min(1d, (x - padding) / width));
	}

	@SuppressWarnings("unchecked")
	private T toValue(double normalized) {
		double value = absoluteMin + normalized * (absoluteMax - absoluteMin);
		Number result;
		if (absoluteMinValue instanceof Integer) {
			// For a range of 18 to 60 at fraction 0.51: 18 + 21.42 = 39.42, which comes back as
			// the Integer 39.
			result = Integer.valueOf((int) Math.round(value));
		} else if (absoluteMinValue instanceof Long) {
			result = Long.valueOf(Math.round(value));
		} else if (absoluteMinValue instanceof Short) {
			result = Short.valueOf((short) Math.round(value));
		} else if (absoluteMinValue instanceof Byte) {
			result = Byte.valueOf((byte) Math.round(value));
		} else if (absoluteMinValue instanceof Float) {
			result = Float.valueOf((float) value);
		} else {
			result = Double.valueOf(value);
		}
		// The cast matches the type of absoluteMinValue; Number types other than the five named
		// ones come back as a Double.
		return (T) result;
	}
}
