/*
 * Custom row view that shows an icon, a title, a hint, an optional tips image and an optional
 * check box, all from its own inflated layout. The constructor reads styled attributes, inflates
 * image_preference into itself and then binds the views. The setters write straight to those
 * views, so they work only after construction has finished.
 */
package com.daldato.dxbb.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldato.dxbb.R;

public class ImagePreference extends RelativeLayout{
    private ImageView tagView;
    private TextView nameView;
    private TextView hintView;
    private CheckBox checkBox;
    private ImageView tipsView;
    private String title;
    /**
     * Read from attribute index 3 but not shown by this class; it is protected so subclasses can
     * reach it.
     */
    protected String subtitle;
    private Drawable icon;
    private String checkBoxText;

    public ImagePreference(Context context) {
        this(context, null);
    }

    public ImagePreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImagePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Indexes into the imagePreference styleable: 0 is the title, 2 the icon, 3 the subtitle
        // and 4 the check box text; index 1 is not read here. Missing attributes give null.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.imagePreference);
        icon = ta.getDrawable(2);
        title = ta.getString(0);
        checkBoxText = ta.getString(4);
        subtitle = ta.getString(3);
        ta.recycle();

        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the layout's views become children of this view; initViews must
        // follow, because its findViewById lookups need them.
        inflater.inflate(R.layout.image_preference, this, true);
        initViews();
    }

    protected void initViews() {
        super.onFinishInflate();
        nameView = (TextView) findViewById(R.id.image_name);
        tagView = (ImageView) findViewById(R.id.image_tag);
        hintView = (TextView) findViewById(R.id.image_hint);
        tipsView = (ImageView) findViewById(R.id.image_tips);
        checkBox = (CheckBox) findViewById(R.id.image_check);

        nameView.setText(title);
        tagView.setImageDrawable(icon);
        // The check box is shown and labeled only when text was supplied; otherwise its visibility
        // stays as the layout sets it.
        if (!TextUtils.isEmpty(checkBoxText)) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setText(checkBoxText);
        }
    }

    public void setTitle(CharSequence text) {
        nameView.setText(text);
    }

    public void setHint(CharSequence text) {
        hintView.setText(text);
    }

    public void onAction() {
    };

    /**
     * GONE rather than INVISIBLE, so a hidden tips image takes no space.
     */
    public void setTipsVisible(boolean visible) {
        if (visible) {
            tipsView.setVisibility(View.VISIBLE);
        } else {
            tipsView.setVisibility(View.GONE);
        }
    }

    public void setChecked(boolean value){
        checkBox.setChecked(value);
    }

    public boolean isChecked(){
        return checkBox.isChecked();
    }
}
