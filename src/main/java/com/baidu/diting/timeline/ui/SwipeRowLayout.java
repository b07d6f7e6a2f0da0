/*
 * Builds one timeline list row that shows either a recommended contact or a call-log entry, with
 * avatar, name, count, second line, time, optional mark label and four action views whose clicks
 * go to an OnSwipeItemClickListener along with the row's contactInfo and position.
 * setRecommendView and setCallLogView fill the child views and the two side buttons from a
 * ContactInfo. For callers without a name, setCallLogView asks lookupPhoneLabel, which consults
 * FNManager, MarkedStrangeNumberDataStore and the cachedLabel pair. While attached, each row is
 * registered on the one static eventBus. Open and Close events carry a position, and only the row
 * whose position matches changes its background and which child views accept clicks.
 */
package com.baidu.diting.timeline.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.common.utils.SystemUtils;
import com.baidu.diting.event.EventBus;
import com.baidu.diting.timeline.PhoneLabelModel;
import com.baidu.diting.timeline.PhoneLabelModel.LABEL_TYPE;
import com.baidu.diting.timeline.db.bean.ContactInfo;
import com.baidu.diting.timeline.db.bean.ContactInfo.ContactType;
import com.baidu.diting.timeline.interfaces.OnSwipeItemClickListener;
import com.baidu.diting.ui.widget.DialerListItemContentView;
import com.daldato.dxbb.DuphoneApplication;
import com.daldato.dxbb.R;
import com.daldato.dxbb.findnumber.FNManager;
import com.daldato.dxbb.model.CallLogModel;
import com.daldato.dxbb.model.CallLogModel.CallType;
import com.daldato.dxbb.model.MergedCallLogModel;
import com.daldato.dxbb.stranger.model.MarkedStrangeNumberDataStore;
import com.squareup.otto.Subscribe;

/**
 * One instance handles clicks on contentView, timeView and the four action views, but only the
 * action views lead to a listener callback.
 */
public class SwipeRowLayout extends RelativeLayout implements OnClickListener {

    /**
     * Delivered through eventBus; onCloseEvent compares position with the row's own and ignores
     * the event when they differ.
     */
    public static class CloseEvent {
        int position;
    }

    /**
     * expanded picks one of two click layouts in onOpenEvent, and position selects the row that
     * reacts.
     */
    public static class OpenEvent {
        int position;
        boolean expanded;
    }

    /**
     * Identifies this row to the event handlers and is passed back with every listener callback.
     */
    private int position;
    private OnSwipeItemClickListener itemClickListener;
    /**
     * Data for the row; while null, clicks are ignored, the event handlers skip their background
     * change and getType returns null.
     */
    private ContactInfo contactInfo;
    private View backgroundView;
    private TextView leftButton;
    private TextView rightButton;
    private ImageView callTypeIcon;
    private ImageView avatarView;
    private NameLabel nameLabel;
    private NameLabel numberLabel;
    private TextView timeView;
    private TextView markedLabelView;
    private View action1View;
    private View action2View;
    private View action3View;
    private View action4View;
    private View topDivider;
    private View bottomDivider;
    private View contentView;
    /**
     * Stored by setCallLogView and read by getCallCount, which picks the missed count from it.
     */
    private CallType callType;

    /**
     * Shared by all rows, so one event reaches every attached row, but the position check lets
     * only one of them react.
     */
    public static final EventBus eventBus = new EventBus();

    /**
     * Avatars chosen by getIconIndex; the array length (4) is the modulus, so indexes run 0 to 3.
     */
    private static final int[] contactIcons = { R.drawable.contact_card_portrait_dial_teal_normal,
            R.drawable.contact_card_portrait_dial_orange_normal,
            R.drawable.contact_card_portrait_dial_azure_normal, R.drawable.default_avatars };
    /**
     * Indexed with the same getIconIndex value as contactIcons for missed and ring-once calls, so
     * it must have at least as many entries as contactIcons.
     */
    private static final int[] missedContactIcons = {
            R.drawable.contact_card_portrait_dial_teal_press,
            R.drawable.contact_card_portrait_dial_orange_press,
            R.drawable.contact_card_portrait_dial_azure_press,
            2130838034 };

    public SwipeRowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeRowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Inflates calllog_item into this layout and keeps its children, then adds the two dividers
     * with addView, so they come after the inflated content and are drawn over it.
     */
    private void initViews(Context context) {
        View view = inflate(context, R.layout.calllog_item, this);
        backgroundView = view.findViewById(R.id.call_log_item_layout_with_action);
        leftButton = (TextView) view.findViewById(R.id.left_button);
        rightButton = (TextView) view.findViewById(R.id.right_button);
        contentView = view.findViewById(R.id.call_log_item_layout);
        contentView.setOnClickListener(this);
        callTypeIcon = (ImageView) view.findViewById(R.id.call_type_icon);
        avatarView = (ImageView) view.findViewById(R.id.call_log_item_photo);
        nameLabel = (NameLabel) view.findViewById(R.id.call_log_item_display_name);
        numberLabel = (NameLabel) view.findViewById(R.id.call_log_item_display_number);
        timeView = (TextView) view.findViewById(R.id.call_log_item_time);
        timeView.setOnClickListener(this);
        markedLabelView = (TextView) view.findViewById(R.id.call_log_item_mark_label);

        action1View = view.findViewById(R.id.action1);
        action1View.setOnClickListener(this);
        action2View = view.findViewById(R.id.action2);
        action2View.setOnClickListener(this);
        action3View = view.findViewById(R.id.action3);
        action3View.setOnClickListener(this);
        action4View = view.findViewById(R.id.action4);
        action4View.setOnClickListener(this);

        bottomDivider = createDivider(true);
        topDivider = createDivider(false);

        // Must run after createDivider, because setViewMargin changes the layout params that
        // addView attached; the bottom divider keeps its zero margins and spans the full width.
        setViewMargin(topDivider, false);
    }

    /**
     * Replaces only the left margin: fullWidth sets it to 0, otherwise 30dp is converted to
     * pixels, e.g. 60px at density 2. The cast needs RelativeLayout params, which the dividers
     * from createDivider have.
     */
    private void setViewMargin(View view, boolean fullWidth) {
        RelativeLayout.LayoutParams params = (LayoutParams) view.getLayoutParams();
        if (fullWidth) {
            params.setMargins(0, 0, 0, 0);
        } else {
            int margin = SystemUtils.dipToPx(getContext(), 30.0f);
            params.setMargins(margin, 0, 0, 0);
        }
        view.setLayoutParams(params);
    }

    /**
     * Adds a line as wide as the parent and divider_height tall, pinned to the bottom or the top
     * edge, and returns it so its color and margin can be changed later.
     */
    private View createDivider(boolean alignBottom) {
        Context context = getContext();
        View divider = new View(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, context.getResources()
                .getDimensionPixelSize(R.dimen.divider_height));
        divider.setBackgroundColor(context.getResources().getColor(R.color.divider_gray_color));
        if (alignBottom) {
            params.addRule(ALIGN_PARENT_BOTTOM);
        } else {
            params.addRule(ALIGN_PARENT_TOP);
        }
        addView(divider, params);
        return divider;
    }

    public void setOnItemClickListener(OnSwipeItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Keeps a loaded label together with its number for lookupPhoneLabel, which uses it when the
     * marked-number store has nothing; a null or empty label leaves the cache unchanged.
     */
    private DialerListItemContentView.OnPhoneLabelLoadListener labelLoadListener = new DialerListItemContentView.OnPhoneLabelLoadListener() {

        @Override
        public void onPhoneLabelLoaded(String number,
                com.daldato.dxbb.model.PhoneLabelModel phoneLabel) {
            if (phoneLabel == null || TextUtils.isEmpty(phoneLabel.getLabel())) {
                return;
            }

            cachedLabel = phoneLabel.getLabel();
            cachedLabelNumber = number;

            // Only requests a redraw; it does not call lookupPhoneLabel, so the cached label shows
            // once the row is filled again.
            invalidate();

        }
    };

    /**
     * Fills the row for a recommendation: hides call type, time and mark label, takes the avatar
     * color from the avatar key and turns the side buttons into add and pass. category sets the
     * look: 0 gets the gray background and a light top divider, any other value the normal ones,
     * and 3 also gets the enterprise avatar and a silence button.
     */
    private void setRecommendView(ContactInfo info) {
        if (info != null) {
            Resources res = getResources();

            callTypeIcon.setVisibility(View.GONE);
            timeView.setVisibility(View.GONE);
            markedLabelView.setVisibility(View.GONE);

            nameLabel.setNameColor(res.getColor(R.color.timeline_title_text_color));
            nameLabel.setName(info.getDisplayName());

            CharSequence typeName = info.getTypeName();
            SpannableStringBuilder numberSb = new SpannableStringBuilder(typeName);
            // Without a number the second line is just the type name, e.g. "Mobile" instead of
            // "Mobile    12345".
            if (!TextUtils.isEmpty(info.getNumber())) {
                numberSb.append("    ").append(info.getNumber());
            }
            numberLabel.setName(numberSb);
            numberLabel.setNameColor(res.getColor(R.color.timeline_header_summary_color));

            nameLabel.setNameSize(17);
            nameLabel.setCountSize(17);
            // A count of 0 is also what getCallCount returns for single calls.
            nameLabel.setCount(0);
            numberLabel.setNameSize(13);

            // getIconIndex maps the key to 0-3, so the same key always gets the same avatar color.
            avatarView.setImageDrawable(res.getDrawable(contactIcons[getIconIndex(info.getAvatarKey())]));
            setTopDrawable(leftButton, R.string.recommend_list_item_add, res
                    .getDrawable(R.drawable.timeline_add_to_frequent));
            setTopDrawable(rightButton, R.string.recommend_list_item_pass, res
                    .getDrawable(R.drawable.timeline_delete_detail));

            int type = info.getCategory();
            if (type == 0) {
                backgroundView.setBackgroundResource(R.drawable.timeline_call_log_gray_bg_selector);
                topDivider.setBackgroundColor(res.getColor(R.color.text_light_gray_color));
            } else {
                backgroundView.setBackgroundResource(R.drawable.timeline_list_item_bg_with_action);
                topDivider.setBackgroundColor(res.getColor(R.color.divider_gray_color));
            }

            // Checked after the background choice, so category 3 keeps the normal background but
            // replaces the avatar and the right button set above.
            if (type == 3) {
                avatarView.setImageDrawable(res
                        .getDrawable(R.drawable.spam_calllog_item_avatar_dial_enterpise));
                setTopDrawable(rightButton, R.string.recommend_list_item_silence, res
                        .getDrawable(R.drawable.timeline_silence));
            }
        }
    }

    /**
     * Fills the row for a call-log entry. Base colors and sizes are set first, so a public-number
     * label or a missed call can override them later. Callers without a name go through
     * lookupPhoneLabel; named contacts get a colored avatar and the type name joined to the
     * number. The left button becomes a details button whenever info is non-null.
     */
    private void setCallLogView(ContactInfo info) {
        if (info != null) {
            Resources res = getResources();
            // Reset here because setRecommendView or an event handler may have changed the
            // background and divider of this row.
            backgroundView.setBackgroundResource(R.drawable.timeline_list_item_bg_with_action);
            topDivider.setBackgroundColor(res.getColor(R.color.divider_gray_color));

            callTypeIcon.setVisibility(View.VISIBLE);
            timeView.setVisibility(View.VISIBLE);
            // Hidden first; only a MARKED_LABEL result below shows it.
            markedLabelView.setVisibility(View.GONE);

            CallLogModel callLog = info.getCallLog();
            if (callLog != null) {

                String number = callLog.getNumber();

                nameLabel.setNameColor(res.getColor(R.color.timeline_title_text_color));
                nameLabel.setCountColor(res.getColor(R.color.timeline_header_summary_color));
                numberLabel.setNameColor(res.getColor(R.color.timeline_header_summary_color));
                nameLabel.setNameSize(17);
                nameLabel.setCountSize(17);
                numberLabel.setNameSize(13);

                timeView.setText(info.getTime());

                callType = callLog.getCallType();
                String contactName = callLog.getName();
                String phoneNumber = callLog.getNumber();

                CharSequence displayName = info.getDisplayName();
                CharSequence numberLabelStr = info.getNumber();
                CharSequence typeName = info.getTypeName();
                // The typeName.equals(displayName) check further down relies on this fallback to
                // tell that there is no real name.
                if (TextUtils.isEmpty(displayName)) {
                    displayName = typeName;
                }

                // Special call log entries carry "-1", "-2" or "-3" as their number
                if (TextUtils.equals(number, "-1")) {
                    displayName = res.getString(R.string.calllog_unknown_call_log_name);
                } else if (TextUtils.equals(number, "-2")) {
                    displayName = res.getString(R.string.calllog_secret_call_log_name);
                } else if (TextUtils.equals(number, "-3")) {
                    displayName = res.getString(R.string.calllog_abnormal_call_log_name);
                }

                // The three special numbers share one type string; otherwise an incoming call from
                // a number shorter than five characters, e.g. "110", gets the short-number type.
                if (TextUtils.equals(number, "-1")) {
                    typeName = res.getString(R.string.calllog_unknown_call_log_type);
                } else if (TextUtils.equals(number, "-2")) {
                    typeName = res.getString(R.string.calllog_unknown_call_log_type);
                } else if (TextUtils.equals(number, "-3")) {
                    typeName = res.getString(R.string.calllog_unknown_call_log_type);
                } else if (callType == CallType.INCOMING && number.length() < 5) {
                    typeName = res.getString(R.string.calllog_short_number_type_name);
                }

                // An empty name in the call log means the caller is not a known contact: generic
                // avatar, silence button and a label from lookupPhoneLabel.
                if (TextUtils.isEmpty(contactName)) {

                    if (callType == CallType.MISSED || callType == CallType.RINGONCE) {
                        avatarView.setImageDrawable(res
                                .getDrawable(R.drawable.spam_calllog_item_avatar_missed));
                    } else {
                        avatarView.setImageDrawable(res
                                .getDrawable(R.drawable.spam_calllog_item_avatar_dial));
                    }

                    setTopDrawable(rightButton, R.string.recommend_list_item_silence, res
                            .getDrawable(R.drawable.timeline_silence));

                    PhoneLabelModel labelModel = lookupPhoneLabel(DuphoneApplication.getInstance(), phoneNumber,
                            callLog, typeName);
                    // For a public number, the looked-up name becomes the title and the former
                    // display name moves to the second line, both in blue.
                    if (LABEL_TYPE.PUBLIC_PHONE == labelModel.type) {
                        if (callType == CallType.MISSED || callType == CallType.RINGONCE) {
                            avatarView.setImageDrawable(res
                                    .getDrawable(R.drawable.spam_calllog_item_avatar_missed_enterpise));
                        } else {
                            avatarView.setImageDrawable(res
                                    .getDrawable(R.drawable.spam_calllog_item_avatar_dial_enterpise));
                        }
                        numberLabelStr = displayName;
                        displayName = labelModel.label;
                        nameLabel.setNameColor(res.getColor(R.color.contact_blue_color));
                        nameLabel.setCountColor(res.getColor(R.color.contact_blue_color));
                    } else if (LABEL_TYPE.MARKED_LABEL == labelModel.type) {
                        markedLabelView.setVisibility(View.VISIBLE);
                        markedLabelView.setText(labelModel.label);
                    } else {
                        // With no real name (display name equals type name), a non-empty label
                        // that differs from it goes on the second line; e.g. both T with label L
                        // shows T over L. With a real name, the type name goes on the second line
                        // instead.
                        if (typeName.equals(displayName)) {
                            if (!TextUtils.isEmpty(labelModel.label)
                                    && !labelModel.label.equals(displayName)) {
                                numberLabelStr = labelModel.label;
                            }
                        } else {
                            numberLabelStr = typeName;
                        }
                    }
                } else {
                    // Named contacts get a color from the number's last three digits, and missed
                    // or ring-once calls use the missedContactIcons entry at the same index.
                    if (callType == CallType.MISSED || callType == CallType.RINGONCE) {
                        avatarView.setImageDrawable(res
                                .getDrawable(missedContactIcons[getIconIndex(number)]));
                    } else {
                        avatarView.setImageDrawable(res.getDrawable(contactIcons[getIconIndex(
                                number)]));
                    }
                    setTopDrawable(rightButton, R.string.recommend_list_item_pass, res
                            .getDrawable(R.drawable.timeline_delete_detail));

                    // E.g. typeName "Mobile" and number "12345" give "Mobile    12345"; with no
                    // number only the type name remains.
                    if (!TextUtils.isEmpty(numberLabelStr)) {
                        numberLabelStr = typeName + "    " + numberLabelStr;
                    } else {
                        numberLabelStr = typeName;
                    }

                }

                // If both lines would be empty, the title shows the private-number string instead.
                if (TextUtils.isEmpty(displayName) && TextUtils.isEmpty(numberLabelStr)) {
                    displayName = res.getString(R.string.private_number);
                }

                nameLabel.setName(displayName);
                numberLabel.setName(numberLabelStr);
                // Outgoing calls and missed or ring-once calls get an arrow icon, and missed ones
                // also a missed text color that overrides the colors set earlier; any other type
                // hides the icon that was made visible above.
                if (callType == CallType.OUTGOING) {
                    callTypeIcon.setImageDrawable(res
                            .getDrawable(R.drawable.timeline_list_item_arrow_dial));
                } else if (callType == CallType.MISSED || callType == CallType.RINGONCE) {
                    nameLabel.setNameColor(res.getColor(R.color.timeline_title_missed_text_color));
                    nameLabel.setCountColor(res
                            .getColor(R.color.timeline_title_missed_text_color));
                    callTypeIcon.setImageDrawable(res
                            .getDrawable(R.drawable.timeline_list_item_arrow_missed));
                } else {
                    callTypeIcon.setVisibility(View.GONE);
                }

                // Must follow the assignment of callType above, since getCallCount reads that
                // field.
                nameLabel.setCount(getCallCount(callLog));

            }
            // Outside the callLog check, so it also runs when the entry has no call log.
            setTopDrawable(leftButton, R.string.recommend_list_item_details, res.getDrawable(
                    R.drawable.timeline_details_icon));
        }
    }

    /**
     * Only merged entries have a count: the missed count when callType is MISSED (RINGONCE uses
     * the total), and 0 for counts of 1 or less. E.g. a merged count of 3 returns 3, a count of 1
     * returns 0.
     */
    private int getCallCount(CallLogModel currentLog) {
        if (currentLog instanceof MergedCallLogModel) {
            MergedCallLogModel lastCallLog = (MergedCallLogModel) currentLog;
            int count = 0;
            if (callType == CallType.MISSED) {
                count = lastCallLog.getMissedCount();
            } else {
                count = lastCallLog.getCount();
            }
            if (count > 1) {
                return count;
            } else {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Changes icon and text only when the view already has a top drawable, and reuses its bounds
     * so the new icon keeps that size; the left, right and bottom drawables are cleared.
     */
    private void setTopDrawable(TextView view, int strId, Drawable topDrawable) {
        Drawable[] drawables = view.getCompoundDrawables();
        if (drawables[1] != null) {
            topDrawable.setBounds(drawables[1].getBounds());
            view.setCompoundDrawables(null, topDrawable, null, null);
            view.setText(strId);
        }
    }

    // Picks an avatar slot from the last three digits, or from the first character if they are not numeric
    private static int getIconIndex(final String displayName) {
        int index = 0;
        if (displayName != null) {
            String name = displayName;
            try {
                int length = name.length();
                // E.g. "13812345678" is cut to "678", giving 678 % 4 = 2.
                if (length > 3) {
                    name = name.substring(length - 3, length);
                }
                // abs handles a negative value: the special number "-1" parses to -1, so the index
                // is 1; null input keeps index 0.
                index = Long.valueOf(Math.abs(Long.parseLong(name.trim())))
                        .intValue() % contactIcons.length;
            } catch (NumberFormatException e) {
                e.printStackTrace();
                // The first character of the possibly cut, untrimmed string is used, e.g. "Bob"
                // gives 'B' = 66, 66 % 4 = 2; an empty string keeps index 0.
                if (name.length() > 0) {
                    index = Math.abs(name.charAt(0)) % contactIcons.length;
                }
            }
        }
        return index;
    }

    /**
     * Filled by labelLoadListener; lookupPhoneLabel uses it only when the lookup is for exactly
     * cachedLabelNumber.
     */
    String cachedLabel;

    String cachedLabelNumber;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only attached rows are registered, so a detached row gets no Open or Close events;
        // onDetachedFromWindow removes it again.
        eventBus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        eventBus.unregister(this);
    }

    @Override
    public void onClick(View view) {
        // Clicks on contentView and timeView also arrive here but match no case; nothing happens
        // without contactInfo or a listener.
        if (contactInfo != null && view != null && itemClickListener != null) {
            switch (view.getId()) {
                case R.id.action1:
                    itemClickListener.onSwipeCallClick(contactInfo, position);
                    break;
                case R.id.action2:
                    itemClickListener.onSwipeSmsClick(contactInfo, position);
                    break;
                case R.id.action3:
                    itemClickListener.onSwipeDetailClick(contactInfo, position);
                    break;
                case R.id.action4:
                    itemClickListener.onSwipeDeleteClick(contactInfo, position);
                    break;

            }
        }
    }

    @Subscribe
    public void onOpenEvent(final SwipeRowLayout.OpenEvent event) {
        if (event.position == position) {

            if (contactInfo != null) {
                int type = contactInfo.getCategory();
                if (type == 0) {
                    backgroundView.setBackgroundColor(getResources().getColor(
                            R.color.swiperow_split_color_dark));
                } else {
                    backgroundView.setBackgroundColor(getResources().getColor(
                            R.color.swiperow_split_color));
                }
            }

            // Collapsed: content and actions 2 to 4 take clicks, time and action1 do not; expanded
            // is the reverse.
            if (!event.expanded) {
                timeView.setClickable(false);
                contentView.setClickable(true);
                action1View.setClickable(false);
                action2View.setClickable(true);
                action3View.setClickable(true);
                action4View.setClickable(true);
            } else {
                timeView.setClickable(true);
                contentView.setClickable(false);
                action1View.setClickable(true);
                action2View.setClickable(false);
                action3View.setClickable(false);
                action4View.setClickable(false);
            }
        }
    }

    @Subscribe
    public void onCloseEvent(final SwipeRowLayout.CloseEvent event) {
        if (event.position == position) {
            backgroundView.setPressed(false);
            if (contactInfo != null) {
                int type = contactInfo.getCategory();
                if (type == 0) {
                    backgroundView
                            .setBackgroundResource(R.drawable.timeline_call_log_gray_bg_selector);
                } else {
                    backgroundView.setBackgroundResource(R.drawable.timeline_list_item_bg_with_action);
                }
            }
            timeView.setClickable(true);
            contentView.setClickable(true);
            action1View.setClickable(true);
            action2View.setClickable(true);
            action3View.setClickable(true);
            action4View.setClickable(true);
        }
    }

    /**
     * Picks a label in order: FNManager name (PUBLIC_PHONE), then a marked-number label or the
     * cached one (MARKED_LABEL), then the 400 or 800 prefix string, then typeName (NONE). A call
     * log with a name skips all lookups and gets typeName with type NONE. callLog must be
     * non-null.
     */
    public PhoneLabelModel lookupPhoneLabel(Context context, String number, CallLogModel callLog,
            CharSequence typeName) {
        PhoneLabelModel phoneLabel = new PhoneLabelModel();
        phoneLabel.type = LABEL_TYPE.NONE;
        CharSequence label = null;
        String calllogName = callLog.getName();
        if (TextUtils.isEmpty(calllogName)) {
            CharSequence yyLabel = FNManager.getInstance(context).queryName(number);
            if (TextUtils.isEmpty(yyLabel)) {

                CharSequence markedLabel = MarkedStrangeNumberDataStore.getMarkLabel(number);
                // The cache counts only for the number it was loaded for, so a label from another
                // number is not used.
                if (TextUtils.isEmpty(markedLabel) && !TextUtils.isEmpty(number) &&
                        number.equals(cachedLabelNumber)) {
                    markedLabel = cachedLabel;
                }
                if (TextUtils.isEmpty(markedLabel)) {

                    // E.g. "4001234567" gets the 400 string while the type stays NONE, so the
                    // caller treats it as an unmarked caller.
                    if (number.startsWith("400")) {
                        label = context.getString(R.string.type_400_calling_number_name);
                    } else if (number.startsWith("800")) {
                        label = context.getString(R.string.type_800_calling_number_name);
                    } else
                        label = typeName;
                } else {
                    label = markedLabel;
                    phoneLabel.type = LABEL_TYPE.MARKED_LABEL;
                }

            } else {
                label = yyLabel;
                phoneLabel.type = LABEL_TYPE.PUBLIC_PHONE;
            }
        }

        // Named call logs arrive here with label null and so get typeName.
        if (TextUtils.isEmpty(label)) {
            label = typeName;
        }

        phoneLabel.label = label;

        return phoneLabel;
    }

    public ContactType getType() {
        // Null while no contact info is bound.
        return contactInfo != null ? contactInfo.getContactType() : null;
    }

}
