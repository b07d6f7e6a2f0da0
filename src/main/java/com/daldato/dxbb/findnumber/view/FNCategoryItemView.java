/*
 * Clickable cell that shows one Enterprise as a name plus an icon, and posts a CategoryClickEvent
 * on Events.bus when tapped while an item is bound. setItem picks the icon source from the item's
 * URL: a built-in phone drawable when the URL is empty, the Universal Image Loader for network
 * URLs, and DrawableLoader for anything else.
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
import com.daldato.dxbb.findnumber.event.CategoryClickEvent;
import com.daldato.dxbb.findnumber.model.Enterprise;
import com.nostra13.universalimageloader.core.ImageLoader;

public class FNCategoryItemView extends FrameLayout implements View.OnClickListener{
    private Enterprise item;

    private ImageView icon;
    private TextView name;

    public FNCategoryItemView(Context context) {
        this(context, null);
    }

    public FNCategoryItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FNCategoryItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, LayoutRes.fn_list_category_item_content, this);

        icon = (ImageView) findViewById(IdRes.icon);
        name = (TextView) findViewById(IdRes.name);
        setOnClickListener(this);
    }

    public void setItem(Enterprise item) {
        this.item = item;

        // A null item clears both the icon and the name, so a reused cell keeps nothing from its
        // previous binding.
        if (item == null) {
            icon.setImageDrawable(null);
            name.setText(null);
        } else {
            name.setText(item.getName());

            String url = item.getIconUrl();
            if (TextUtils.isEmpty(url)) {
                icon.setImageResource(DrawableRes.icon_public_phone);
            } else {
                // Network URLs load asynchronously with ImageOptions.DEFAULT; other non-empty
                // strings are resolved synchronously through DrawableLoader.loadDrawable on this
                // view's context.
                if (DrawableLoader.isNetworkUrl(url)) {
                    ImageLoader.getInstance().displayImage(url, icon,
                            ImageOptions.DEFAULT);
                } else {
                    icon.setImageDrawable(DrawableLoader.loadDrawable(getContext(), url));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Taps on a cell with no bound item post nothing.
        if (item != null) {
            Events.bus.post(CategoryClickEvent.create(item));
        }
    }
}
