package com.fenribex.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

/**
 * An AutoCompleteTextView whose compound drawables act as buttons: a tap that ends on a drawable
 * is reported to the DrawableClickListener with its position instead of moving the cursor.
 */
public class AutoCompleteTextViewWithCompoundDrawables extends AutoCompleteTextView {
	private DrawableClickListener drawableClickListener;

	public AutoCompleteTextViewWithCompoundDrawables(Context context) {
		super(context);
	}

	public AutoCompleteTextViewWithCompoundDrawables(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoCompleteTextViewWithCompoundDrawables(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDrawableClickListener(DrawableClickListener listener) {
		drawableClickListener = listener;
	}

	/**
	 * A drawable's area runs from the view's edge to the drawable's inner side (the padding
	 * included). Only the lifting of the finger counts, and only with a listener set.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (drawableClickListener != null && event.getAction() == MotionEvent.ACTION_UP) {
			DrawablePosition target = getDrawableAt((int) event.getX(), (int) event.getY());
			if (target != null) {
				drawableClickListener.onClick(target);
				event.setAction(MotionEvent.ACTION_CANCEL);
			}
		}
		return super.onTouchEvent(event);
	}

	private DrawablePosition getDrawableAt(int x, int y) {
		// left, top, right, bottom
		Drawable[] drawables = getCompoundDrawables();
		if (drawables[2] != null && x >= getWidth() - getPaddingRight() - drawables[2].getBounds().width())
			return DrawablePosition.RIGHT;
		if (drawables[0] != null && x <= getPaddingLeft() + drawables[0].getBounds().width())
			return DrawablePosition.LEFT;
		if (drawables[1] != null && y <= getPaddingTop() + drawables[1].getBounds().height())
			return DrawablePosition.TOP;
		if (drawables[3] != null && y >= getHeight() - getPaddingBottom() - drawables[3].getBounds().height())
			return DrawablePosition.BOTTOM;
		return null;
	}

	public interface DrawableClickListener {
		void onClick(DrawablePosition target);
	}

	public enum DrawablePosition {
		LEFT, TOP, RIGHT, BOTTOM
	}
}
