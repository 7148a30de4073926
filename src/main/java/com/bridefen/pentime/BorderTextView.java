/*
 * Outlines the text view with a black rectangle, then draws the normal text on top; each draw pass
 * builds a new Paint, draws four edge lines and logs the current width.
 */
package com.bridefen.pentime;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

@SuppressLint("DrawAllocation")
public class BorderTextView extends TextView {
    /**
     * Subtracted from width and height so the right and bottom lines land inside the view; with a
     * width of 100, the right edge is drawn at x 99.
     */
    private int stroke_width = 1;
    public BorderTextView (Context context) {
        super(context);
    }
    public BorderTextView (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Paint paint= new Paint();

        paint.setColor(Color.BLACK);
        canvas.drawLine(0, 0, this.getWidth() - stroke_width, 0, paint);                  //上外框
        canvas.drawLine(0, 0, 0, this.getHeight() - stroke_width, paint);                 //左外框
        canvas.drawLine(this.getWidth() - stroke_width, 0, this.getWidth() - stroke_width, this.getHeight() - stroke_width, paint);   //右外框
        canvas.drawLine(0, this.getHeight() - stroke_width, this.getWidth() - stroke_width, this.getHeight() - stroke_width, paint);  //下外框
        Log.i("BorderTextView","getWigth:" + this.getWidth());

        // Called last so the text is painted over the border.
        super.onDraw(canvas);
    }
}
