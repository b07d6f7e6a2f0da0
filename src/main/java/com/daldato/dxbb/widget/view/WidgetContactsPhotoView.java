/*
 * Wraps one image view inflated from a layout and passes a contact portrait to it as a bitmap, a
 * drawable or a resource id. The image view is found in onFinishInflate, so the setters work only
 * after that callback has run.
 */
package com.daldato.dxbb.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.daldato.dxbb.R;

/**
 * The View to display a contact's portrait.
 */
public class WidgetContactsPhotoView extends FrameLayout {
    private ImageView photo;

    public WidgetContactsPhotoView(Context context) {
        this(context, null);
    }

    public WidgetContactsPhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetContactsPhotoView(
            Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.widget_contacts_photo_view, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Finds the child by id after inflation; photo stays null until this line runs.
        photo = (ImageView) findViewById(R.id.photo);
    }

    public void setContactsPhoto(Bitmap bitmap) {
        photo.setImageBitmap(bitmap);
    }

    public void setContactsPhoto(Drawable drawable) {
        photo.setImageDrawable(drawable);
    }

    /**
     * The int is a drawable resource id, which the image view loads itself.
     */
    public void setContactsPhoto(int resourceId) {
        photo.setImageResource(resourceId);
    }
}
