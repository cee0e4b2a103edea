package com.valtetor.mania.photoeditor.totalvideoconverter.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar from 0 to a maximum with a left and a right handle that the user drags, and a playback
 * marker while the clip plays.
 */
public class TrimVideoImgview extends View {

    public interface SeekBarChangeListener {
        void onRangeChanged(int left, int right);
    }

    private SeekBarChangeListener listener;
    private int maxValue = 100;
    private int leftProgress;
    private int rightProgress;
    private int progressMinDiff;
    private boolean sliceBlocked;
    /**
     * Which handle the current drag holds.
     */
    private boolean draggingLeft;
    /**
     * The marker shows videoProgressFrom plus the time since videoProgressStart; -1 while no
     * playback is shown.
     */
    private int videoProgressFrom = -1;
    private long videoProgressStart;
    /**
     * The handles' half width; the bar is inset by it so the handles stay in the view.
     */
    private float handleRadius;
    private Paint paint = new Paint();

    public TrimVideoImgview(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleRadius = 8 * getResources().getDisplayMetrics().density;
    }

    public void setSeekBarChangeListener(SeekBarChangeListener l) {
        listener = l;
    }

    public void setMaxValue(int max) {
        maxValue = max;
        invalidate();
    }

    public void setLeftProgress(int p) {
        moveHandle(true, p);
    }

    public void setRightProgress(int p) {
        moveHandle(false, p);
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    public void setProgressMinDiff(int d) {
        progressMinDiff = d;
    }

    public void setSliceBlocked(boolean b) {
        sliceBlocked = b;
    }

    public void startVideoProgress(int from) {
        videoProgressFrom = from;
        videoProgressStart = SystemClock.uptimeMillis();
        invalidate();
    }

    public void stopVideoProgress() {
        videoProgressFrom = -1;
        invalidate();
    }

    /**
     * Moves a handle to a value, kept between 0 and the maximum and at least progressMinDiff from
     * the other handle, and tells the listener.
     */
    private void moveHandle(boolean left, int value) {
        if (left) {
            leftProgress = Math.max(0, Math.min(value, rightProgress - progressMinDiff));
        } else {
            rightProgress = Math.min(maxValue, Math.max(value, leftProgress + progressMinDiff));
        }
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(leftProgress, rightProgress);
        }
    }

    private float toX(int value) {
        return handleRadius + (getWidth() - 2 * handleRadius) * value / maxValue;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sliceBlocked) {
            return false;
        }
        int value = (int) ((event.getX() - handleRadius) * maxValue / (getWidth() - 2 * handleRadius));
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The nearer handle is taken
            draggingLeft = Math.abs(value - leftProgress) <= Math.abs(value - rightProgress);
        }
        moveHandle(draggingLeft, value);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float middle = getHeight() / 2f;
        paint.setStrokeWidth(handleRadius / 2);
        paint.setColor(Color.GRAY);
        canvas.drawLine(toX(0), middle, toX(maxValue), middle, paint);
        paint.setColor(Color.BLUE);
        canvas.drawLine(toX(leftProgress), middle, toX(rightProgress), middle, paint);
        canvas.drawCircle(toX(leftProgress), middle, handleRadius, paint);
        canvas.drawCircle(toX(rightProgress), middle, handleRadius, paint);
        if (videoProgressFrom >= 0) {
            int position = videoProgressFrom + (int) (SystemClock.uptimeMillis() - videoProgressStart);
            paint.setColor(Color.RED);
            canvas.drawLine(toX(Math.min(position, maxValue)), 0, toX(Math.min(position, maxValue)), getHeight(), paint);
            // Drawn again a moment later, so the marker moves on as the clip plays
            postInvalidateDelayed(100);
        }
    }
}
