package com.valtetor.mania.photoeditor.totalvideoconverter.img_cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.valtetor.mania.photoeditor.totalvideoconverter.AppUtils;

/**
 * An ImageView that draws a crop window over its picture. Dragging inside the window moves it,
 * dragging near a corner resizes it; either way it stays inside the picture.
 */
public class CropImgView extends ImageView {
    /**
     * The window in the bitmap's own pixels, so it keeps its place whatever size the view has.
     */
    private RectF window = new RectF();
    private Paint paint = new Paint();
    /**
     * The window's edges that the current drag moves; all four while the window is moved.
     */
    private boolean dragLeft, dragTop, dragRight, dragBottom;
    private float lastX, lastY;

    public CropImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * A new picture starts with the window over all of it; null leaves the view without one.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (bm != null) {
            window.set(0, 0, bm.getWidth(), bm.getHeight());
        }
    }

    private Bitmap getBitmap() {
        return ((BitmapDrawable) getDrawable()).getBitmap();
    }

    /**
     * Where the picture is shown in the view, after the scale type has fitted it in.
     */
    private RectF getPictureRect() {
        RectF picture = new RectF(getDrawable().getBounds());
        getImageMatrix().mapRect(picture);
        picture.offset(getPaddingLeft(), getPaddingTop());
        return picture;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF picture = getPictureRect();
        float scale = picture.width() / getBitmap().getWidth();
        canvas.drawRect(picture.left + window.left * scale, picture.top + window.top * scale,
                picture.left + window.right * scale, picture.top + window.bottom * scale, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        RectF picture = getPictureRect();
        float scale = getBitmap().getWidth() / picture.width();
        // The finger in bitmap pixels
        float x = (event.getX() - picture.left) * scale;
        float y = (event.getY() - picture.top) * scale;
        // A corner can be caught 24dp around it, and the window is never made smaller than that
        float reach = 24 * getResources().getDisplayMetrics().density * scale;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragLeft = Math.abs(x - window.left) < reach
                        && Math.abs(x - window.left) <= Math.abs(x - window.right);
                dragRight = !dragLeft && Math.abs(x - window.right) < reach;
                dragTop = Math.abs(y - window.top) < reach
                        && Math.abs(y - window.top) <= Math.abs(y - window.bottom);
                dragBottom = !dragTop && Math.abs(y - window.bottom) < reach;
                if (!(dragLeft || dragRight) || !(dragTop || dragBottom)) {
                    // Not at a corner: inside the window the whole window moves
                    boolean inside = window.contains(x, y);
                    dragLeft = dragTop = dragRight = dragBottom = inside;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (dragLeft && dragRight) {
                    float dx = Math.max(-window.left, Math.min(x - lastX, getBitmap().getWidth() - window.right));
                    float dy = Math.max(-window.top, Math.min(y - lastY, getBitmap().getHeight() - window.bottom));
                    window.offset(dx, dy);
                } else {
                    // The dragged corner follows the finger, up to the picture's edges
                    if (dragLeft) {
                        window.left = Math.max(0, Math.min(x, window.right - reach));
                    }
                    if (dragRight) {
                        window.right = Math.min(getBitmap().getWidth(), Math.max(x, window.left + reach));
                    }
                    if (dragTop) {
                        window.top = Math.max(0, Math.min(y, window.bottom - reach));
                    }
                    if (dragBottom) {
                        window.bottom = Math.min(getBitmap().getHeight(), Math.max(y, window.top + reach));
                    }
                }
                invalidate();
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /**
     * Writes the window, in the bitmap's pixels, to AppUtils.cropX, cropY, cropWidth and
     * cropHeight and returns that part of the bitmap. Width and height are cut down to even
     * numbers, since the H.264 encoder takes no odd sizes.
     */
    public Bitmap getCroppedImage() {
        AppUtils.cropX = (int) window.left;
        AppUtils.cropY = (int) window.top;
        AppUtils.cropWidth = ((int) window.right - AppUtils.cropX) / 2 * 2;
        AppUtils.cropHeight = ((int) window.bottom - AppUtils.cropY) / 2 * 2;
        return Bitmap.createBitmap(getBitmap(), AppUtils.cropX, AppUtils.cropY,
                AppUtils.cropWidth, AppUtils.cropHeight);
    }
}
