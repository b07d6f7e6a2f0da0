/*
 * Renders one phone number of a contact as a row with its location, an SMS button and a tappable
 * number area. The type constructor chains down to the three-argument one, which inflates the
 * layout and finds the child views; addDetail then fills the texts and binds the listeners. A tap
 * passes the number to ContactUtils.call, first through IpDialUtils.applyIpDial when IP dialing is
 * enabled. A long press opens a dialog to copy the number or share it as a card.
 */
package com.baidu.diting.contact;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldato.dxbb.R;
import com.daldato.dxbb.dialog.DialerAlertDialog;
import com.daldato.dxbb.findnumber.FNManager;
import com.daldato.dxbb.ipdial.IpDialUtils;
import com.daldato.dxbb.utils.ContactUtils;
import com.daldato.phonelocation.PhoneNumberUtils;

public class ContactDetailPhoneItem extends RelativeLayout implements IContactDetailItem {

    private TextView numberView;
    private TextView locationView;
    private ImageView numberIcon;
    private View smsButton;
    private View numberLayout;
    private Context context;
    private int itemType;

    public ContactDetailPhoneItem(Context context, int type) {
        // Chains through this(context) and this(context, null) to the three-argument constructor,
        // so the views exist before itemType is set.
        this(context);
        itemType = type;
    }

    public ContactDetailPhoneItem(Context context) {
        this(context, null);
    }

    public ContactDetailPhoneItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContactDetailPhoneItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        // The layout is attached to this view, so the findViewById calls below search its
        // children.
        this.inflate(context, R.layout.contact_detail_phone_layout, this);
        this.context = context;
        numberView = (TextView) findViewById(R.id.contact_number);
        locationView = (TextView) findViewById(R.id.contact_location);
        numberIcon = (ImageView) findViewById(R.id.contact_number_icon);
        smsButton = findViewById(R.id.contact_sms);
        numberLayout = findViewById(R.id.contact_number_layout);
    }

    @Override
    public void addDetail(final String number, final String name, boolean isFirst) {
        // Only the first row of the list is told to show the icon; other rows keep the visibility
        // set in the layout.
        if (isFirst) {
            numberIcon.setVisibility(VISIBLE);
        }
        
        numberView.setText(number);
        locationView.setText(PhoneNumberUtils.getLocation(number));
        smsButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ContactUtils.sendSms(context, number);
            }
        });
        numberLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // IP dialing is checked at click time, so changing that setting affects rows
                // already shown.
                String dialNumber = number;
                if (IpDialUtils.isIpDialEnabled()) {
                    dialNumber = IpDialUtils.applyIpDial(number);
                }
                ContactUtils.call(context, dialNumber);
            }
        });
        numberLayout.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                showCopyDialog(number, name);
                // Returning true reports the long press as consumed.
                return true;
            }
        });
    }

    private void showCopyDialog(final String number, final String name) {
        final String title = getResources().getString(R.string.contact_expand_copy);
        final String[] items = new String[] {
                title, getResources().getString(R.string.contact_expand_send_card)
        };
        new DialerAlertDialog.Builder(context)
                .setTitle(number)
                .setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The choice is matched by label, not by index: the copy label copies, and
                        // every other label shares a card.
                        if (TextUtils.equals(items[which], title)) {
                            ContactUtils.copyToClipboard(context, number);
                        } else {
                            // A contact without a name is shared under the label FNManager gives
                            // for the number.
                            if (TextUtils.isEmpty(name)) {
                                ContactUtils.shareCard(context,
                                        FNManager.getInstance(context).getNumberLabel(number), number);
                            } else {
                                ContactUtils.shareCard(context, name, number);
                            }
                        }
                        // Both branches end by closing the dialog.
                        dialog.dismiss();
                    }
                })
                .show();
    }

}
