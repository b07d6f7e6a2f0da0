/*
 * Setting entry whose whole area acts as one button. A tap posts the camera/gallery action from
 * CameraGalleryAction.getAction() on the ActionRouter bus.
 */
package com.daldato.dxbb.view.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.daldato.dxbb.ActionRouter;
import com.daldato.dxbb.action.CameraGalleryAction;

public class CameraAndGalleryView extends RelativeLayout implements View.OnClickListener {

    public CameraAndGalleryView(Context context) {
        super(context);
    }

    public CameraAndGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraAndGalleryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The listener goes on this layout itself; a child that is clickable on its own keeps its
        // taps.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ActionRouter.bus.post(CameraGalleryAction.getAction());
    }
}
