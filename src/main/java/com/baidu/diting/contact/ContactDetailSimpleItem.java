/*
 * Renders one line of contact text, such as an email or postal address, as a row with an icon that
 * shows only on the first row.
 */
package com.baidu.diting.contact;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldato.dxbb.R;

public class ContactDetailSimpleItem extends RelativeLayout implements IContactDetailItem {

    private TextView contentView;
    private ImageView icon;
    private int itemType;

    /**
     * itemType is set after initViews, and addDetail reads it later; the other constructors leave
     * it at its default, so their rows keep the layout's image.
     */
    public ContactDetailSimpleItem(Context context, int type) {
        this(context);
        itemType = type;
    }

    public ContactDetailSimpleItem(Context context) {
        super(context);
        initViews(context);
    }

    public ContactDetailSimpleItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ContactDetailSimpleItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        // Attaches the layout to this view so the lookups below find its children.
        this.inflate(context, R.layout.contact_detail_simple_layout, this);
        icon = (ImageView) findViewById(R.id.contact_simple_img);
        contentView = (TextView) findViewById(R.id.contact_simple_txt);
    }

    @Override
    public void addDetail(String info, String subInfo, boolean isFirst) {
        // Only the first row shows the icon. An email uses the email image and a postal address uses
        // the address image, while any other type keeps the layout's image.
        if (isFirst) {
            icon.setVisibility(VISIBLE);
            switch (itemType) {
            case RawDataBean.TYPE_EMAIL:
                icon.setImageResource(R.drawable.contact_email);
                break;
            case RawDataBean.TYPE_POSTAL_ADDRESS:
                icon.setImageResource(R.drawable.contact_address);
                break;
            }
        }
        // Only the first argument is shown; subInfo is not used by this row.
        contentView.setText(info);
    }

}
