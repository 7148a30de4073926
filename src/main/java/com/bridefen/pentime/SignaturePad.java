package com.bridefen.pentime;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The drawing surface. Each touch point becomes a TimedPoint, and the stroke from the previous
 * point is drawn onto an off-screen bitmap the size of the view, in the line color GlobalVariable
 * holds at that moment. While pressure is on, the width is the pen's width; otherwise it falls as
 * the pen moves faster, between MIN_WIDTH and MAX_WIDTH.
 */
public class SignaturePad extends View {
    private static final float MIN_WIDTH = 2f;
    private static final float MAX_WIDTH = 8f;

    private final Paint mPaint = new Paint();
    private Bitmap mSignatureBitmap;
    private Canvas mSignatureCanvas;
    private TimedPoint mLastPoint;
    private boolean mIsEmpty = true;
    private OnSignedListener mOnSignedListener;

    public interface OnSignedListener {
        void onSigned();

        void onClear();
    }

    public SignaturePad(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnSignedListener(OnSignedListener listener) {
        mOnSignedListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastPoint = null;
                // fall through: the down point draws a dot
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                TimedPoint point = newPoint(event.getX(), event.getY());
                drawStroke(mLastPoint == null ? point : mLastPoint, point);
                mLastPoint = point;
                break;
            default:
                return false;
        }
        if (mIsEmpty) {
            mIsEmpty = false;
            mOnSignedListener.onSigned();
        }
        invalidate();
        return true;
    }

    private GlobalVariable getGlobalVariable() {
        return (GlobalVariable) getContext().getApplicationContext();
    }

    private TimedPoint newPoint(float x, float y) {
        if (getGlobalVariable().getgPressure()) {
            return new TimedPoint(x, y, getGlobalVariable().getgPenWidth());
        }
        TimedPoint point = new TimedPoint(x, y, MAX_WIDTH);
        if (mLastPoint == null) {
            return point;
        }
        float width = Math.max(MAX_WIDTH / (point.velocityFrom(mLastPoint) + 1), MIN_WIDTH);
        return new TimedPoint(x, y, width);
    }

    private void drawStroke(TimedPoint start, TimedPoint end) {
        getSignatureBitmap();
        mPaint.setColor(getGlobalVariable().getgUseColor());
        mPaint.setStrokeWidth(end.PenWidth);
        mSignatureCanvas.drawLine(start.x, start.y, end.x, end.y, mPaint);
    }

    public void clear() {
        getSignatureBitmap().eraseColor(Color.TRANSPARENT);
        mLastPoint = null;
        mIsEmpty = true;
        invalidate();
        mOnSignedListener.onClear();
    }

    /**
     * The drawing, transparent where nothing was drawn.
     */
    public Bitmap getSignatureBitmap() {
        if (mSignatureBitmap == null) {
            mSignatureBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            mSignatureCanvas = new Canvas(mSignatureBitmap);
        }
        return mSignatureBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mSignatureBitmap != null) {
            canvas.drawBitmap(mSignatureBitmap, 0, 0, null);
        }
    }
}
