/*
 * Stand-in for com.edmodo:cropper's CropImageView: the served 1.0.1 has no setSizeOutput, which
 * CropRectangleActivity calls. A small working view with the called members only: it shows the
 * picture and crops the largest centred region of the aspect ratio, scaled to the output size.
 */
package com.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {
    private Bitmap bitmap;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private boolean fixAspectRatio;
    private int outputWidth;
    private int outputHeight;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        this.fixAspectRatio = fixAspectRatio;
    }

    public void setSizeOutput(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    /**
     * The whole picture, or with a fixed aspect ratio its largest centred region of that ratio;
     * scaled to the output size when one is set. Null without a picture.
     */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (fixAspectRatio) {
            if ((long) width * aspectRatioY > (long) height * aspectRatioX) {
                width = (int) ((long) height * aspectRatioX / aspectRatioY);
            } else {
                height = (int) ((long) width * aspectRatioY / aspectRatioX);
            }
        }
        Bitmap result = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
                (bitmap.getHeight() - height) / 2, width, height);
        if (outputWidth > 0 && outputHeight > 0) {
            result = Bitmap.createScaledBitmap(result, outputWidth, outputHeight, true);
        }
        return result;
    }
}
