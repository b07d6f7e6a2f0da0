/*
 * Shows one public-phone category as an icon and title that can be tapped. The view inflates its
 * own layout in the constructor, bind fills it from a category or clears it, and a tap posts a
 * CategoryEvents for the bound category.
 */
package com.daldato.dxbb.findnumber.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.diting.event.EventCenter;
import com.daldato.dxbb.findnumber.DrawableRes;
import com.daldato.dxbb.findnumber.IdRes;
import com.daldato.dxbb.findnumber.ImageOptions;
import com.daldato.dxbb.findnumber.LayoutRes;
import com.daldato.dxbb.findnumber.event.CategoryEvents;
import com.daldato.dxbb.findnumber.model.PublicPhoneCategory;
import com.nostra13.universalimageloader.core.ImageLoader;

public class FNPublicPhoneCategoryListItemContentView extends FrameLayout
        implements View.OnClickListener {

    private ImageView iconView;
    private TextView titleView;
    TextView summaryView;

    private PublicPhoneCategory category;

    public FNPublicPhoneCategoryListItemContentView(Context context) {
        this(context, null);
    }

    public FNPublicPhoneCategoryListItemContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so every creation path inflates the content layout
     * into this frame and wires the child views before bind is called.
     */
    public FNPublicPhoneCategoryListItemContentView(Context context, AttributeSet attrs,
                                                    int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, LayoutRes.fn_public_phone_category_list_item_content, this);

        iconView = (ImageView) findViewById(IdRes.icon);
        titleView = (TextView) findViewById(IdRes.title);
        summaryView = (TextView) findViewById(IdRes.summary);

        setOnClickListener(this);
    }

    /**
     * A null category blanks the icon and texts, so a reused row keeps nothing from its previous
     * category. A non-null category loads its icon from the URL through ImageLoader, or uses the
     * bundled public-phone icon when the URL is null or empty.
     */
    public void bind(PublicPhoneCategory category) {
        this.category = category;
        if (this.category == null) {
            iconView.setImageDrawable(null);
            titleView.setText(null);
            summaryView.setText(null);
        } else {
            titleView.setText(category.getName());
            String iconUrl = this.category.getIconUrl();
            if (!TextUtils.isEmpty(iconUrl)) {
                ImageLoader.getInstance().displayImage(iconUrl,
                        iconView, ImageOptions.DEFAULT);
            } else {
                iconView.setImageResource(DrawableRes.icon_public_phone);
            }

            // Starts a LoadPhoneCountTask tied to this view and passes the category count as text,
            // so a count of 42 is passed as "42".
            new LoadPhoneCountTask(this).execute(String.valueOf(category.getCount()));
        }
    }

    @Override
    public void onClick(View v) {
        // Taps before any bind, or after bind(null), post nothing.
        if (category != null) {
            EventCenter.BUS.post(CategoryEvents.create(category));
        }
    }
}
