/*
 * Displays a portrait image and, on a tap, posts a set-portrait event carrying the resource id
 * stored through setPortraitResourceId. The bitmap shown and that id are set by separate calls, so
 * the id that is posted need not match the image on screen.
 */
package com.daldato.dxbb.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.R;
import com.daldato.dxbb.widget.view.event.SetPortraitEvent;

/**
 * A clickable portrait view that posts a set-portrait event.
 */
public class WidgetPortraitView extends FrameLayout
        implements View.OnClickListener {
    private ImageView portrait;
    /**
     * Holds 0 until it is set, and that 0 is what a click posts if no id was ever given.
     */
    private int portraitResourceId;

    public WidgetPortraitView(Context context) {
        this(context, null);
    }

    public WidgetPortraitView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetPortraitView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.widget_portrait_view, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        portrait = (ImageView) findViewById(R.id.portrait);
        portrait.setOnClickListener(this);
    }

    public void setPortrait(Bitmap bitmap) {
        // A null bitmap is ignored, so the previous image stays in place.
        if (bitmap != null) {
            portrait.setImageBitmap(bitmap);
        }
    }

    public void setPortraitResourceId(int resourceId) {
        portraitResourceId = resourceId;
    }

    @Override
    public void onClick(View v) {
        EventBusFactory.widgetBus.post(SetPortraitEvent.of(portraitResourceId));
    }
}
