/*
 * An ImageView whose bitmap background is scaled up to cover both the screen width and a 320dp
 * target height. The view then keeps a strip that is centred horizontally, screen-width wide and
 * cropHeight tall, taken from the bottom of the scaled image. All sizes are fixed in the
 * constructor. setVisibility forwards only real changes.
 */
package com.daldato.dxbb.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.ImageView;

import com.daldato.dxbb.R;

public class AutoFitImageView extends ImageView {
    private int cropHeight;

    private int screenWidth;

    private int targetHeight;

    public AutoFitImageView(Context context) {
        this(context, null);
    }

    public AutoFitImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AutoFitImageView);
        // Reads the first attribute of the styleable as a pixel dimension, defaulting to 1 px.
        cropHeight = (int) typedArray.getDimension(0, 1);
        typedArray.recycle();

        // The screen width is captured once, so a later rotation does not update it.
        screenWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        float scale = context.getResources().getDisplayMetrics().density;
        // Converts 320dp to rounded pixels; for example, a density of 2.0 gives 640.
        targetHeight = (int) (320 * scale + 0.5f);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        // A null background clears it without any scaling.
        if (background == null) {
            super.setBackgroundDrawable(background);
            return;
        }
        // The drawable must be a BitmapDrawable because of the cast below.
        int width = background.getIntrinsicWidth();
        int height = background.getIntrinsicHeight();

        // Takes the larger of the two ratios so that the image covers both bounds. Example: a 1080
        // px screen, a 640 px target and a 540x480 image give ratios 1.33 and 2.0. Scaling by 2
        // yields 1080x960, which is cropped from x=0 and y=960-cropHeight.
        float scale = Math.max(1f * targetHeight / height, 1f * screenWidth / width);
        // scale image
        Bitmap scledBitmap = Bitmap.createScaledBitmap(((BitmapDrawable) background).getBitmap(),
                (int) (width * scale + 0.5f), (int) (height * scale + 0.5f), true);
        // crop image
        Bitmap cropedBitmap = Bitmap.createBitmap(scledBitmap, (scledBitmap.getWidth() - screenWidth) / 2,
                scledBitmap.getHeight() - cropHeight, screenWidth, cropHeight);
        super.setBackgroundDrawable(new BitmapDrawable(cropedBitmap));

        // release the bitmap memory
        if (scledBitmap != cropedBitmap && scledBitmap != ((BitmapDrawable) background).getBitmap()) {
            scledBitmap.recycle();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Skips redundant calls so that setting the same visibility does nothing.
        if (visibility != getVisibility()) {
            super.setVisibility(visibility);
        }
    }
}
