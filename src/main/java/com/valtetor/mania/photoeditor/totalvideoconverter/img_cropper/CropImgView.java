package com.valtetor.mania.photoeditor.totalvideoconverter.img_cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

// PLACEHOLDER: to be written for real
public class CropImgView extends ImageView {
    public CropImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Bitmap getCroppedImage() {
        return null;
    }
}
