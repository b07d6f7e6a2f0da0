/*
 * One key of the one-touch dial settings, showing the key's labels and the contact stored for it.
 * A key with a preset contact name from XML is fixed, so clicks, long clicks and loading do
 * nothing for it. For other keys, loadContact reads the stored number, looks up its contact in
 * CheckPhoneInfoTask, and shows the name and number. A click posts SetOneTouchDialNumberEvent so a
 * listener can pick a number, and a long click asks to confirm clearing it. updateContact writes
 * the preference and the views together, and the detached flag keeps late lookups from touching a
 * removed view.
 */
package com.daldato.dxbb.view.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.task.AsyncTask;
import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;
import com.daldato.dxbb.dialog.DialerAlertDialog;
import com.daldato.dxbb.model.ContactModel;
import com.daldato.dxbb.preference.event.SetOneTouchDialNumberEvent;
import com.daldato.dxbb.utils.DbUtils;

public class OneTouchDialSettingItem extends FrameLayout implements View.OnClickListener,
        View.OnLongClickListener {

    /**
     * The key this row configures, used as the preference key for the stored number; it is 1 when
     * the attribute is absent.
     */
    private int dialKey;
    private CharSequence centerLabel;
    private CharSequence rightLabel;
    private CharSequence presetContactName;

    private TextView centerTextView;
    private TextView rightTextView;
    private TextView contactNameView;
    private TextView contactNumberView;
    private ImageView addIcon;

    private boolean detached;

    public OneTouchDialSettingItem(Context context) {
        this(context, null);
    }

    public OneTouchDialSettingItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OneTouchDialSettingItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.oneTouchDialSettingItem);
        // Attribute indices follow the styleable's order: key, center label, right label, preset
        // name. Absent strings become null.
        dialKey = typedArray.getInt(0, 1);
        centerLabel = typedArray.getString(1);
        rightLabel = typedArray.getString(2);
        presetContactName = typedArray.getString(3);
        typedArray.recycle();

        LayoutInflater.from(getContext()).inflate(R.layout.one_touch_dial_setting_item, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        centerTextView = (TextView) findViewById(R.id.key_text_center);
        rightTextView = (TextView) findViewById(R.id.key_text_right);
        contactNameView = (TextView) findViewById(R.id.contact_name);
        contactNumberView = (TextView) findViewById(R.id.contact_number);
        addIcon = (ImageView) findViewById(R.id.add_icon);

        centerTextView.setText(centerLabel);
        rightTextView.setText(rightLabel);

        // A preset name stands in for a contact, so the add icon is hidden; otherwise the right
        // label loses its background.
        if (!TextUtils.isEmpty(presetContactName)) {
            contactNameView.setText(presetContactName);
            addIcon.setVisibility(View.GONE);
        } else {
            rightTextView.setBackgroundDrawable(null);
        }

        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    public void loadContact() {
        if (TextUtils.isEmpty(presetContactName)) {
            // Nothing is loaded when no number is stored, which leaves whatever the views already
            // show.
            String number = Preferences.getOneTouchDialKey(dialKey);
            if (!TextUtils.isEmpty(number)) {
                new CheckPhoneInfoTask().execute(number);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // 跳过预设数字
        if (TextUtils.isEmpty(presetContactName)) {
            EventBusFactory.preferenceBus.post(SetOneTouchDialNumberEvent.create(dialKey));
        }
    }

    private void updateContact(String name, String number) {
        // 更新数据
        Preferences.setOneTouchDialKey(dialKey, number);
        // 更新界面
        contactNameView.setText(name);
        contactNumberView.setText(number);
        if (TextUtils.isEmpty(number)) {
            addIcon.setVisibility(View.VISIBLE);
        } else {
            addIcon.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        detached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // CheckPhoneInfoTask reads this flag to drop late results; it is cleared again on attach.
        detached = true;
        super.onDetachedFromWindow();
    }

    /**
     * Each loadContact call builds a new task, so contactName starts null. It stays null if no
     * contact matches or if the contact record is missing.
     */
    private class CheckPhoneInfoTask extends AsyncTask<String, Void, Void> {
    
        private String contactName;
        private String phoneNumber;

        @Override
        protected Void doInBackground(String... args) {
            long id = DbUtils.getContactIdByNumber(getContext(), args[0]);
            if (id != -1) {
                ContactModel contactModel = DbUtils.getContact(getContext(), id);
                if (contactModel != null) {
                    contactName = contactModel.getName();
                }
            } else {
                contactName = null;
            }
            // The number is shown even when no contact matched, with an empty name.
            phoneNumber = args[0];
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            applyResult(result);
        }

        protected void applyResult(Void result) {
            if (!detached) {
                updateContact(contactName, phoneNumber);
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {

        boolean consumed = false;
        // Returns true, consuming the long press, only when the dialog is shown; with nothing to
        // clear, the press is left unhandled.
        if (TextUtils.isEmpty(presetContactName)) {
            String number = Preferences.getOneTouchDialKey(dialKey);
            if (!TextUtils.isEmpty(number)) {
                new DialerAlertDialog.Builder(getContext())
                        .setTitleResource(R.string.confirm_clear)
                        .putPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Clearing goes through updateContact, so the stored number and
                                // the row are reset together.
                                updateContact(null, null);
                            }
                        }).putNegativeButtonRes(R.string.cancel, null)
                        .showDialog();
                consumed = true;
            }
        }

        return consumed;
    }
}
