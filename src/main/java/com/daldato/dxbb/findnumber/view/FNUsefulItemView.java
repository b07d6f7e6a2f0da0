/*
 * Single tile for a useful entry. The constructor builds the tile's content, and setItem shows the
 * entry's name, number, logo and corner badge. The shown item is kept so that onClick posts
 * exactly that item on the event bus. Setting null blanks the tile and turns taps into no-ops.
 * Each image comes from a built-in icon, a remote URL through Universal Image Loader, or a local
 * drawable through DrawableLoader, depending on the string.
 */
package com.daldato.dxbb.findnumber.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.diting.event.Events;
import com.daldato.dxbb.common.util.DrawableLoader;
import com.daldato.dxbb.findnumber.DrawableRes;
import com.daldato.dxbb.findnumber.IdRes;
import com.daldato.dxbb.findnumber.ImageOptions;
import com.daldato.dxbb.findnumber.LayoutRes;
import com.daldato.dxbb.findnumber.event.UsefulItemEvents;
import com.daldato.dxbb.findnumber.model.UsefulItem;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 常用项的单个组件
 */
public class FNUsefulItemView extends FrameLayout implements View.OnClickListener {
    private ImageView logoView;

    private TextView nameView;

    private TextView numberView;

    private ImageView subscriptView;

    private UsefulItem item;

    /**
     * The shorter constructors chain down to the three-argument one, so inflation and click wiring
     * happen however the tile is created.
     */
    public FNUsefulItemView(Context context) {
        this(context, null);
    }

    public FNUsefulItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FNUsefulItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Passing this as the root attaches the layout's children to this frame; the lookups below
        // depend on that.
        inflate(context, LayoutRes.fn_list_useful_item_content, this);

        logoView = (ImageView) findViewById(IdRes.logo);
        nameView = (TextView) findViewById(IdRes.name);
        numberView = (TextView) findViewById(IdRes.number);
        subscriptView = (ImageView) findViewById(IdRes.subscript);

        setOnClickListener(this);
    }

    public void setItem(UsefulItem item) {
        this.item = item;
        // With no item, the number is made INVISIBLE rather than GONE, so it keeps its space and
        // the tile's layout does not shift.
        if (item == null) {
            logoView.setImageDrawable(null);
            nameView.setText(null);
            numberView.setText(null);
            numberView.setVisibility(View.INVISIBLE);
            subscriptView.setImageDrawable(null);
        } else {
            nameView.setText(item.getName());
            numberView.setText(item.getNumber());
            numberView.setVisibility(View.VISIBLE);

            // An empty or null logo falls back to the default phone icon. A remote URL is loaded
            // asynchronously with the logo options, and any other string is resolved locally.
            String logoUrl = item.getLogo();
            if (TextUtils.isEmpty(logoUrl)) {
                logoView.setImageResource(DrawableRes.icon_public_phone);
            } else if (DrawableLoader.isRemoteUrl(logoUrl)) {
                ImageLoader.getInstance().displayImage(logoUrl, logoView, ImageOptions.logoOptions);
            } else {
                logoView.setImageDrawable(DrawableLoader.loadDrawable(getContext(), logoUrl));
            }

            String subscriptUrl = item.getSubscript();
            // Unlike the logo, an empty badge has no fallback and simply shows nothing.
            if (TextUtils.isEmpty(subscriptUrl)) {
                subscriptView.setImageDrawable(null);
            } else if (DrawableLoader.isRemoteUrl(subscriptUrl)) {
                ImageLoader.getInstance().displayImage(subscriptUrl, subscriptView, ImageOptions.subscriptOptions);
            } else {
                subscriptView.setImageDrawable(DrawableLoader.loadDrawable(getContext(), subscriptUrl));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (item != null) {
            Events.bus.post(UsefulItemEvents.create(item));
        }
    }
}
