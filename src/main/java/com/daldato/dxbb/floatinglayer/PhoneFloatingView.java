/*
 * Displays one phone number's caller details inside the floating window: the contact name or
 * number, location text, marked label, photo and latest call. bind stores the number and direction
 * and redraws everything, which needs the child views that onFinishInflate caches. Contact,
 * location, marked-label and call-log lookups run synchronously. The photo loads on a background
 * task, and an extra label is requested through PhoneLabelUtils; both write into the same views
 * when they finish.
 */
package com.daldato.dxbb.floatinglayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.common.utils.Utils;
import com.baidu.android.task.AsyncTask;
import com.baidu.diting.calllog.CallLogManager;
import com.baidu.diting.ui.widget.DialerListItemContentView;
import com.daldato.dxbb.R;
import com.daldato.dxbb.findnumber.FNManager;
import com.daldato.dxbb.model.CallLogModel;
import com.daldato.dxbb.model.ContactModel;
import com.daldato.dxbb.model.PhoneLabelModel;
import com.daldato.dxbb.stranger.model.MarkedStrangeNumberDataStore;
import com.daldato.dxbb.utils.DateTimeUtils;
import com.daldato.dxbb.utils.DbUtils;
import com.daldato.dxbb.utils.ImageUtils;
import com.daldato.dxbb.utils.PhoneLabelUtils;
import com.daldato.dxbb.widget.WidgetUtils;
import com.daldato.phonelocation.PhoneNumberUtils;

/**
 * The floating view for phone.
 *
 */
public class PhoneFloatingView extends RelativeLayout {

    private ImageView headImage;
    private TextView nameText;
    private TextView numberText;
    private TextView locationText;
    private TextView markedLabel;
    private TextView lastCallText;

    /**
     * Set by bind, then read by updateViews and by the photo task when it runs in the background.
     */
    private String phoneNumber;
    private boolean isIncoming;

    public PhoneFloatingView(Context context) {
        super(context);
    }

    public PhoneFloatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhoneFloatingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Resolves the child views once after inflation, and every later update writes through these
     * fields.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        locationText = (TextView) findViewById(R.id.location);
        nameText = (TextView) findViewById(R.id.name);
        headImage = (ImageView) findViewById(R.id.head);
        numberText = (TextView) findViewById(R.id.number);
        markedLabel = (TextView) findViewById(R.id.marked_label);
        lastCallText = (TextView) findViewById(R.id.last_call_time);
    }


    public void bind(String phoneNumber, boolean isIncoming) {
        this.phoneNumber = phoneNumber;
        this.isIncoming = isIncoming;
        updateViews();
    }

    String getPhoneNumber() {
        return this.phoneNumber;
    }

    /**
     * Returns without touching any view when no number is bound, so the previous content stays on
     * screen.
     */
    private void updateViews() {
        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        }
        Context context = getContext();

        String phoneNumberLabel = "";
        // An id of -1 means no contact matched, so the label stays empty and the stranger branch
        // below runs.
        long id = DbUtils.getContactIdByNumber(context, phoneNumber);

        if (id != -1) {
            ContactModel contact = DbUtils.getContact(context, id);
            if (contact != null) {
                phoneNumberLabel = contact.getName();
            }
        }

        final String phoneLocation = PhoneNumberUtils.getLocation(phoneNumber);
        locationText.setText(phoneLocation);

        boolean hasFnLabel = false;
        // With a contact name, the name takes the main line, the number moves to its own line and
        // the location text stays as the plain location.
        if (!TextUtils.isEmpty(phoneNumberLabel)) {
            markedLabel.setVisibility(GONE);
            numberText.setVisibility(VISIBLE);
            numberText.setText(phoneNumber);
            nameText.setText(phoneNumberLabel);
        } else {
            // Without a name, the number takes the main line and the separate number line is
            // hidden.
            markedLabel.setVisibility(VISIBLE);
            numberText.setVisibility(GONE);
            nameText.setText(phoneNumber);

            //set marked label text
            String markText = MarkedStrangeNumberDataStore.getLabelFor(phoneNumber);
            // The marked label shows only when the store returns a non-empty label for this
            // number.
            boolean findMarkResult = false;
            if (TextUtils.isEmpty(markText)) {
                findMarkResult = false;
            } else {
                findMarkResult = true;
            }

            if (!findMarkResult) {
                markedLabel.setVisibility(View.GONE);
            } else {
                markedLabel.setText(markText);
                markedLabel.setVisibility(View.VISIBLE);
            }

            // 如果号码没有本地归属地，需要显示查号label
            String fnLabel = FNManager.getInstance(context).getNumberLabel(phoneNumber);
            boolean hasLocation = !TextUtils.isEmpty(phoneLocation);
            hasFnLabel = !TextUtils.isEmpty(fnLabel);
            // The special-label path needs all four conditions: no location, no fn label, an
            // incoming call and fewer than five characters. For example, an incoming four-digit
            // number with neither lookup result shows the special label, or the generic string
            // resource when that label is empty. Any other case shows the location and fn label
            // passed to Utils.concat with a space between.
            if (!hasLocation && !hasFnLabel && isIncoming && phoneNumber.length() < 5) {
                String fnSpecialPhoneLabel = FNManager.getInstance(context).getSpecialNumberLabel(getResources(), phoneNumber);
                if (TextUtils.isEmpty(fnSpecialPhoneLabel)) {
                    locationText.setText(R.string.call_log_text_v_number);
                } else {
                    locationText.setText(fnSpecialPhoneLabel);
                }
            } else {
                String location = Utils.concat(phoneLocation, " ", fnLabel);
                locationText.setText(location);
            }
        }


        // A default portrait is set at once so the head does not keep the previous caller's photo
        // while the task runs; LoadPhotoTask replaces it only when it finds a photo.
        Bitmap photo = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.img_default_portrait);
        setHeadIcon(photo);
        // The empty String array matches the String[] cast in doInBackground.
        new LoadPhotoTask().execute(new String[0]);


        // -1 marks a missing call log entry, and a found entry with a negative date is treated the
        // same way.
        long latestCallDate = -1;
        CallLogModel.CallType latestCallType = null;
        CallLogModel entity = CallLogManager.INSTANCE.getLatestCallLog(phoneNumber);
        if (null != entity) {
            latestCallType = entity.getType();
            latestCallDate = entity.getDate();
        }
        if (latestCallDate < 0) {
            lastCallText.setText(context.getString(R.string.latest_call_no_record));
        } else {
            CharSequence dateText = DateTimeUtils.getRelativeTime(context, latestCallDate);
            String typeText;
            // Missed calls get their own prefix and colour, and outgoing calls get theirs. Every
            // other type uses the generic prefix, and both of these share the normal colour.
            if (latestCallType == CallLogModel.CallType.MISSED) {
                typeText = context.getString(R.string.latest_call_missed);
                lastCallText.setTextColor(getResources()
                        .getColor(R.color.floating_view_latest_call_missed));
            } else if (latestCallType == CallLogModel.CallType.OUTGOING) {
                typeText = context.getString(R.string.latest_call_outgoing);
                lastCallText.setTextColor(getResources()
                        .getColor(R.color.floating_view_latest_call_normal));
            } else {
                typeText = context.getString(R.string.latest_call_time);
                lastCallText.setTextColor(getResources()
                        .getColor(R.color.floating_view_latest_call_normal));
            }

            // Prefix and relative date are joined with no separator, so any spacing has to come
            // from the string resources.
            lastCallText.setText(typeText + dateText);
        }

        // The remote label is requested only for numbers with no contact name, no fn label and at
        // least five characters, so shorter numbers rely on the special-label path above.
        if (TextUtils.isEmpty(phoneNumberLabel)) {
            final String phoneNumber2 = phoneNumber;
            final boolean showFnNumberLabel = hasFnLabel;
            if (!showFnNumberLabel && phoneNumber2 != null && phoneNumber2.length() >= 5) {
                PhoneLabelUtils.requestLabel(context, phoneNumber2, new DialerListItemContentView.OnPhoneLabelLoadListener() {
                    // Writes using the location captured when the request was made and ignores
                    // empty labels. Type 2 labels marked popular go to the marked label, and type
                    // 1 labels are appended to the location, which is also made visible.
                    @Override
                    public void onPhoneLabelLoaded(String phoneNumber, PhoneLabelModel label) {
                        if (label == null || TextUtils.isEmpty(label.getLabel())) {
                            return;
                        }
                        if (label.getType() == 2 && label.isPopular()) {
                            markedLabel.setText(label.getLabel());
                            markedLabel.setVisibility(View.VISIBLE);
                        } else if (label.getType() == 1) {
                            if (!showFnNumberLabel) {
                                locationText.setText(Utils.concat(phoneLocation,
                                        " " + label.getLabel()));
                                locationText.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }

        }
    }

    /**
     * Null input leaves the current image; otherwise the bitmap goes through
     * WidgetUtils.createRoundedBitmap before display.
     */
    private void setHeadIcon(Bitmap photo) {
        if (photo != null) {
            Bitmap circlePhoto = WidgetUtils.createRoundedBitmap(photo);
            headImage.setImageBitmap(circlePhoto);
        }
    }

    /**
     * Loads the contact photo off the main thread and applies it in onPostExecute, and a null
     * result keeps the default portrait.
     */
    class LoadPhotoTask extends AsyncTask {

        @Override
        protected Bitmap doInBackground(Object[] params) {
            return loadBitmap((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            applyHeadIcon((Bitmap) result);
        }

        protected Bitmap loadBitmap(String... params) {
            return ImageUtils.loadContactPhotoByNumber(getContext(), phoneNumber);
        }

        protected void applyHeadIcon(Bitmap bitmap) {
            if (bitmap != null) {
                setHeadIcon(bitmap);
            }
        }
    }

}
