package com.valtetor.mania.photoeditor.totalvideoconverter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

// PLACEHOLDER: to be written for real
public class TrimVideoImgview extends View {
    public TrimVideoImgview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface SeekBarChangeListener {
        void onRangeChanged(int left, int right);
    }

    public void setSeekBarChangeListener(SeekBarChangeListener l) {}
    public void setMaxValue(int max) {}
    public void setLeftProgress(int p) {}
    public void setRightProgress(int p) {}
    public int getLeftProgress() { return 0; }
    public void setProgressMinDiff(int d) {}
    public void setSliceBlocked(boolean b) {}
    public void startVideoProgress(int from) {}
    public void stopVideoProgress() {}
}
