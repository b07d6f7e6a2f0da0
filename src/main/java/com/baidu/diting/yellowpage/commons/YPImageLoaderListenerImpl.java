/*
 * Image-loading listener that, once a bitmap arrives for an ImageView, shows it as the view's
 * background and clears the foreground image. The start, failure and cancel callbacks do nothing,
 * and targets that are not ImageViews are ignored.
 */
package com.baidu.diting.yellowpage.commons;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class YPImageLoaderListenerImpl implements ImageLoadingListener {

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view,
            FailReason failReason) {

    }

    @SuppressWarnings("deprecation")
    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if(view instanceof ImageView){
            ImageView imageView = (ImageView)view;
            // setBackground exists only from API 16, so older versions use the deprecated
            // setBackgroundDrawable, which is why the warning is suppressed.
            if(Build.VERSION.SDK_INT<16){
                imageView.setBackgroundDrawable(new BitmapDrawable(view.getResources(), loadedImage));
            }else{
                imageView.setBackground(new BitmapDrawable(view.getResources(), loadedImage));
            }
            // Clearing the foreground drawable keeps any placeholder image from covering the
            // loaded background.
            imageView.setImageDrawable(null);
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

}
