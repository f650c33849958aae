/*
 * Fits the material switch to Checkable by mapping isChecked and toggle onto its isCheck and
 * setChecked.
 */
package com.fenribex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Checkable;

public class Switch extends com.gc.materialdesign.views.Switch implements Checkable {

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isChecked() {
		return isCheck();
	}

	@Override
	public void toggle() {
		setChecked(!isCheck());
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The superclass handler is never called and touches are left unconsumed, so touching
		// doesn't flip the switch.
		return false;
	}
}
