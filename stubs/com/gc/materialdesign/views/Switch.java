package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the MaterialDesign library's switch: a track with a thumb at the left (off, grey)
 * or at the right (on, green).
 */
public class Switch extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean check;

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isCheck() {
        return check;
    }

    public void setChecked(boolean check) {
        this.check = check;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        paint.setColor(check ? Color.rgb(165, 214, 167) : Color.rgb(224, 224, 224));
        canvas.drawRect(0, h / 4f, w, h * 3 / 4f, paint);
        paint.setColor(check ? Color.rgb(56, 142, 60) : Color.rgb(117, 117, 117));
        canvas.drawCircle(check ? w - h / 2f : h / 2f, h / 2f, h / 2f, paint);
    }
}
