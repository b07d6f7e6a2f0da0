/*
 * Binds a mixed list of contact entries (call-log rows, recommendation rows and their section
 * headers) into one reusable row layout, showing or hiding parts of the row by each entry's type.
 * getView resets a cached view holder and then routes to a header, call-log or recommendation
 * binder. A call-log row may start an asynchronous phone-label lookup, and its callback rebinds
 * the same holder. Running counts of call-log and recommendation entries are set by setContactList
 * and lowered by removeItem. removeItem collapses a row with an animation, edits the list in
 * place, rewrites header entries when a section empties and reports the empty state to the home
 * page fragment.
 */
package com.baidu.diting.fragment.ui.contact;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.diting.timeline.db.bean.BaseContactInfo;
import com.baidu.diting.timeline.db.bean.BaseContactInfo.ContactType;
import com.baidu.diting.timeline.interfaces.IHomePageFragment;
import com.baidu.diting.timeline.ui.NameLabel;
import com.baidu.diting.ui.widget.DialerListItemContentView.OnPhoneLabelLoadListener;
import com.baidu.duphone.jni.SearchResultModel;
import com.daldato.dxbb.R;
import com.daldato.dxbb.model.CallLogModel;
import com.daldato.dxbb.model.CallLogModel.CallType;
import com.daldato.dxbb.model.PhoneLabelModel;
import com.daldato.dxbb.utils.PhoneLabelUtils;

import java.util.List;

public class ContactListAdapter extends BaseAdapter {
    private static final String TAG = "ContactListAdapter";
    /**
     * Length in milliseconds of the collapse animation that runs before an entry is removed.
     */
    private static final int ANIMATION_DURATION = 400;
    private Context context;
    private LayoutInflater inflater;
    private List<BaseContactInfo> contactList;
    private AdapterView.OnItemClickListener itemClickListener;
    private OnArrowClickListener arrowClickListener;
    private IHomePageFragment homePageFragment;
    /**
     * Number of CALLLOG entries; it is recomputed only by setContactList and lowered only by
     * removeItem, so other edits to the list leave it stale.
     */
    private int callLogCount = 0;
    /**
     * Number of RECOMMEND entries, kept the same way as callLogCount.
     */
    private int recommendCount = 0;

    public ContactListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    public void setHomePageFragment(IHomePageFragment homePageFragment) {
        this.homePageFragment = homePageFragment;
    }

    /**
     * Keeps the caller's list itself, so removals made later by removeItem also change the
     * caller's list. A null list sets both counts to 0, but a refresh is requested only for a
     * non-null list.
     */
    public void setContactList(List<BaseContactInfo> contactList) {
        this.contactList = contactList;
        this.callLogCount = this.countCallLogItems();
        this.recommendCount = this.countRecommendItems();
        if (contactList != null) {
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        int count = 0;
        if (this.contactList != null) {
            count = this.contactList.size();
        }
        return count;
    }

    /**
     * Index of the first CALLLOG_HEADERVIEW entry. It returns 0 when there is no list or no such
     * entry, which is the same value as a header at the top.
     */
    public int getCallLogHeaderPosition() {
        if (this.contactList != null) {
            for (int i = 0; i < this.contactList.size(); i++) {
                if (this.contactList.get(i).getType() == ContactType.CALLLOG_HEADERVIEW) {
                    return i;
                }
            }
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return this.getContactInfo(position);
    }

    /**
     * A null list or a negative position gives null; any other position goes straight to List.get.
     */
    public BaseContactInfo getContactInfo(int position) {
        if (this.contactList != null && position >= 0) {
            return this.contactList.get(position);
        }
        return null;
    }

    /**
     * Ids are plain positions, so they shift whenever an entry is removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Matches by equals through indexOf and returns -1 for a null entry, a missing list or an
     * entry that is not present.
     */
    public int getPosition(BaseContactInfo contactInfo) {
        if (contactInfo != null && this.contactList != null) {
            return this.contactList.indexOf(contactInfo);
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.diting_contact_list_item_layout,
                    parent,
                    false);
            convertView.setTag(new ViewHolder(convertView));
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // A holder marked recycled belongs to a view that removeItem collapsed and hid, so a fresh
        // row is inflated rather than showing that shrunken view.
        if (holder.recycled) {
            convertView = this.inflater.inflate(R.layout.diting_contact_list_item_layout,
                    parent,
                    false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        BaseContactInfo contactInfo = this.getContactInfo(position);
        if (contactInfo != null) {
            // Each binder only turns on what it needs, so shared parts return to their defaults
            // first; otherwise a header view reused for a call log would keep its header layout.
            holder.resetViews();
            ContactType type = contactInfo.getType();
            // A row that is not a call log shows no label, so drop the lookup the holder last made.
            if (type != ContactType.CALLLOG && holder.phoneNumber != null) {
                PhoneLabelUtils.removeLoadListener(this.context,
                        holder.phoneNumber,
                        holder.phoneLabelListener);
                holder.phoneNumber = null;
            }
            // Only CALLLOG and RECOMMEND rows give the item listener an entry and position; every
            // other type is drawn as a header.
            if (type == ContactType.CALLLOG) {
                holder.itemListener.setContactInfo(contactInfo).setPosition(position);
                this.bindCallLogView(contactInfo, holder);
            } else if (type == ContactType.RECOMMEND) {
                holder.itemListener.setContactInfo(contactInfo).setPosition(position);
                this.bindRecommendView(contactInfo, holder);
            } else {
                this.bindHeaderView(contactInfo, holder);
            }
        }
        return convertView;
    }

    /**
     * Shows only the header layout. A call-log header hides its title and divider when the title
     * is empty, which is what removeItem sets once the call log empties. The empty-recommend
     * variant hides the divider and uses a different background.
     */
    private void bindHeaderView(BaseContactInfo contactInfo, ViewHolder holder) {
        holder.headerLayout.setVisibility(View.VISIBLE);
        holder.contentLayout.setVisibility(View.GONE);

        String dividerTitle = contactInfo.getDividerTitle();
        Resources r = this.context.getResources();
        if (contactInfo.getType() == ContactType.CALLLOG_HEADERVIEW) {
            if (TextUtils.isEmpty(dividerTitle)) {
                holder.titleView.setVisibility(View.GONE);
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.titleView.setText(dividerTitle);
            }
            holder.headerLayout.setBackgroundColor(r.getColor(R.color.color_f8f8f8));
        } else if (contactInfo.getType() == ContactType.RECOMMEND_HEADERVIEW) {
            holder.waveLine.setVisibility(View.GONE);
            holder.titleView.setText(dividerTitle);
            holder.headerLayout.setBackgroundColor(r.getColor(R.color.color_f8f8f8));
        } else if (contactInfo.getType() == ContactType.RECOMMEND_EMPTY_HEADERVIEW) {
            holder.waveLine.setVisibility(View.GONE);
            holder.titleView.setText(dividerTitle);
            holder.dividerView.setVisibility(View.GONE);
            holder.headerLayout.setBackgroundColor(r.getColor(R.color.color_fff6e2));
        }
    }

    /**
     * Shows the number in the attribution field, shows the expand arrow and hides the time. Search
     * results get the selector background; other recommendations get fixed tinted colors. The type
     * icon, SIM and tag views stay as resetViews left them.
     */
    private void bindRecommendView(BaseContactInfo contactInfo, ViewHolder holder) {
        holder.arrowListener.setContactInfo(contactInfo);
        Resources r = this.context.getResources();
        if (contactInfo instanceof SearchResultModel) {
            holder.contentLayout.setBackgroundDrawable(
                    r.getDrawable(R.drawable.contact_list_item_selector));
            holder.bottomLine.setBackgroundColor(r.getColor(R.color.color_e4e4e4));
        } else {
            holder.contentLayout.setBackgroundColor(r.getColor(R.color.color_fff6e2));
            holder.bottomLine.setBackgroundColor(r.getColor(R.color.color_e2d6b4));
        }
        holder.attributionView.setVisibility(View.VISIBLE);
        holder.attributionView.setText(contactInfo.getDisplayNumber());
        holder.expandArrow.setVisibility(View.VISIBLE);
        holder.timeView.setVisibility(View.GONE);
        holder.nameLabel.setNameColor(r.getColor(R.color.c2));
        holder.nameLabel.setName(contactInfo.getDisplayName());
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    /**
     * Does nothing when the entry has no call log. Otherwise it detaches the holder's label
     * listener from its previous number before recording the new one, so the holder listens only
     * for the number it now shows. PhoneLabelListener also calls this method again once a name
     * label arrives.
     */
    private void bindCallLogView(BaseContactInfo contactInfo, ViewHolder holder) {
        CallLogModel callLog = contactInfo.getCallLog();
        if (callLog != null) {
            if (holder.phoneNumber != null) {
                PhoneLabelUtils.removeLoadListener(this.context,
                        holder.phoneNumber,
                        holder.phoneLabelListener);
            }
            holder.phoneNumber = callLog.getNumber();
            holder.arrowListener.setContactInfo(contactInfo);
            Resources r = this.context.getResources();
            holder.contentLayout.setBackgroundDrawable(r.getDrawable(R.drawable.contact_list_item_selector));
            holder.bottomLine.setBackgroundColor(r.getColor(R.color.color_e4e4e4));
            CallType type = callLog.getType();
            String callTag = contactInfo.getPhoneLableName();

            // A lookup starts only while the entry still needs one. The listener clears that flag
            // when a result arrives, so the rebind done from the listener does not request again.
            if (contactInfo.isNeedSearch()) {
                holder.phoneLabelListener.contactInfo = contactInfo;
                holder.phoneLabelListener.viewHolder = holder;
                PhoneLabelUtils.requestLabel(this.context,
                        contactInfo.getNumber(),
                        holder.phoneLabelListener);
            }

            CharSequence displayName = contactInfo.getDisplayName();
            CharSequence displayNumber = contactInfo.getDisplayNumber();
            // The tag, attribution and SIM fields become visible only when they have text;
            // resetViews hid them beforehand.
            if (!TextUtils.isEmpty(callTag)) {
                holder.callTagView.setVisibility(View.VISIBLE);
                holder.callTagView.setText(callTag);
            }
            // A null or empty name falls back to the unknown-number string.
            if (displayName != null && displayName.length() > 0) {
                holder.nameLabel.setName(displayName);
            } else {
                holder.nameLabel.setName(r.getString(R.string.unknown_number));
            }
            if (!TextUtils.isEmpty(displayNumber)) {
                holder.attributionView.setVisibility(View.VISIBLE);
                holder.attributionView.setText(displayNumber);
            }

            String date = contactInfo.getDate();
            if (!TextUtils.isEmpty(date)) {
                holder.timeView.setVisibility(View.VISIBLE);
                holder.timeView.setText(date);
            }

            // getNameColor holds a color resource id, which is resolved here and used for both the
            // name and the count.
            holder.nameLabel.setNameColor(r.getColor(contactInfo.getNameColor()));
            int callCount = contactInfo.getCallCount();
            holder.nameLabel.setCountColor(r.getColor(contactInfo.getNameColor()));
            holder.nameLabel.setCount(callCount);
            String simName = contactInfo.getSimName();
            if (!TextUtils.isEmpty(simName)) {
                holder.simView.setVisibility(View.VISIBLE);
                holder.simView.setText(simName);
            }
            setCallTypeIcon(type, holder.typeIcon);
        }
    }

    /**
     * Missed and ring-once calls share one icon. Any other type, including null, leaves the icon
     * invisible while it still takes up its space.
     */
    private static void setCallTypeIcon(CallType callLogType, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        int resId = -1;
        if (callLogType == CallType.MISSED || callLogType == CallType.RINGONCE) {
            resId = R.drawable.contact_type_call_miss;
        } else if (callLogType == CallType.INCOMING) {
            resId = R.drawable.contact_type_call_in;
        } else if (callLogType == CallType.OUTGOING) {
            resId = R.drawable.contact_type_call_out;
        }
        if (resId == -1) {
            imageView.setVisibility(View.INVISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(resId);
        }
    }

    /**
     * Receives the entry of the row whose expand arrow was tapped.
     */
    public static interface OnArrowClickListener {
        public void onArrowClick(BaseContactInfo contactInfo);
    }

    public void setOnArrowClickListener(OnArrowClickListener onArrowClickListener) {
        this.arrowClickListener = onArrowClickListener;
    }

    /**
     * Collapses the row first and removes the entry only when the animation ends; the entry removed
     * is the one at position now. The list is changed in place, so the list passed to
     * setContactList changes too.
     */
    void removeItem(final View view, final int position, final Runnable onRemoved) {
        // An out-of-range position throws here, before any animation starts.
        final BaseContactInfo target = contactList.get(position);
        startCollapseAnimation(view, new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // remove(Object) drops the first equal entry. If that entry is already gone,
                // contactInfo is null and the count updates below are skipped.
                BaseContactInfo contactInfo = contactList.remove(target) ? target : null;
                // The view is now hidden with a shrunken height; marking its holder recycled keeps
                // getView from reusing it.
                ViewHolder holder = (ViewHolder) view.getTag();
                holder.recycled = true;
                // onRemoved runs after the list has changed but before the counts, headers and
                // refresh below.
                if (onRemoved != null) {
                    onRemoved.run();
                }
                if (contactInfo != null) {
                    if (contactInfo.getType() == ContactType.CALLLOG && callLogCount > 0) {
                        callLogCount -= 1;
                    } else if (contactInfo.getType() == ContactType.RECOMMEND
                            && recommendCount > 0) {
                        recommendCount -= 1;
                    }
                }
                // When no call logs remain but recommendations do, the call-log header's title is
                // cleared so bindHeaderView hides its title and divider.
                if (callLogCount == 0 && recommendCount > 0) {
                    for (BaseContactInfo info : contactList) {
                        if (info.getType() == ContactType.CALLLOG_HEADERVIEW) {
                            info.setDividerTitle(null);
                        }
                    }
                }
                // When recommendations run out but call logs remain, the recommend header becomes
                // the empty variant with a hint title. Example: counts of 3 and 1 become 3 and 0
                // after the last recommendation is removed, so this branch runs.
                if (callLogCount > 0 && recommendCount == 0) {
                    for (BaseContactInfo info : contactList) {
                        if (info.getType() == ContactType.RECOMMEND_HEADERVIEW) {
                            info.setType(ContactType.RECOMMEND_EMPTY_HEADERVIEW);
                            String noRecommend = context.getResources().getString(
                                    R.string.homepage_no_recommend_hint);
                            info.setDividerTitle(noRecommend);
                        }
                    }
                }
                // The empty state is true only when both counts have reached zero; without a
                // fragment nothing is reported.
                if (homePageFragment != null) {
                    if (callLogCount <= 0 && recommendCount <= 0) {
                        homePageFragment.setEmptyState(true);
                    } else {
                        homePageFragment.setEmptyState(false);
                    }
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Full scan that counts only RECOMMEND entries; header entries are not counted.
     */
    public int countRecommendItems() {
        int count = 0;
        if (this.contactList != null) {
            for (BaseContactInfo info : this.contactList) {
                if (info.getType() == ContactType.RECOMMEND) {
                    count += 1;
                }
            }
        }
        return count;
    }

    /**
     * Returns the tracked value, which can differ from countCallLogItems if the list changed by
     * some route other than setContactList or removeItem.
     */
    public int getCallLogCount() {
        return callLogCount;
    }

    public int getRecommendCount() {
        return recommendCount;
    }

    public int countCallLogItems() {
        int count = 0;
        if (this.contactList != null) {
            for (BaseContactInfo info : this.contactList) {
                if (info.getType() == ContactType.CALLLOG) {
                    count += 1;
                }
            }
        }
        return count;
    }

    /**
     * Shrinks the view from its measured height to zero over ANIMATION_DURATION and hides it on
     * the last frame. A view that has not been measured starts at 0 and is simply hidden at the
     * end.
     */
    private void startCollapseAnimation(final View view, AnimationListener listener) {
        final int originalHeight = view.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Example: a height of 120 at interpolated time 0.25 becomes 120 - 30 = 90. The
                // final frame hides the view instead of setting its height to 0.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    view.getLayoutParams().height = originalHeight
                            - (int) (originalHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            // Reports that the view's bounds change on every frame of this animation.
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        if (listener != null) {
            animation.setAnimationListener(listener);
        }
        animation.setDuration(ANIMATION_DURATION);
        view.startAnimation(animation);
    }

    /**
     * Each holder has one of these. The call-log and recommendation binders refresh its entry on
     * every bind, so a tap reports the entry the row currently shows.
     */
    private class ArrowClickListener implements OnClickListener {
        BaseContactInfo contactInfo;

        public void setContactInfo(BaseContactInfo contactInfo) {
            this.contactInfo = contactInfo;
        }

        @Override
        public void onClick(View v) {
            if (arrowClickListener != null) {
                arrowClickListener.onArrowClick(contactInfo);
            }
        }

    }

    /**
     * Forwards a tap on the content area as an item click with no AdapterView, using the position
     * as both position and id, which matches getItemId.
     */
    private class ItemClickListener implements OnClickListener {
        BaseContactInfo contactInfo;
        int position;

        public ItemClickListener setContactInfo(BaseContactInfo contactInfo) {
            this.contactInfo = contactInfo;
            return this;
        }

        public ItemClickListener setPosition(int position) {
            this.position = position;
            return this;
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(null, v, this.position, this.position);
            }
        }

    }

    /**
     * Result handler for the label lookup started by bindCallLogView. It ignores a result with no
     * label or one whose number differs from the entry's call-log number. Type 1 replaces the
     * display name and rebinds the row; type 2 stores the label and shows it as a call tag. Other
     * types are ignored.
     */
    private class PhoneLabelListener implements OnPhoneLabelLoadListener {
        BaseContactInfo contactInfo;
        ViewHolder viewHolder;

        @Override
        public void onPhoneLabelLoaded(String phoneNumber, PhoneLabelModel labelModel) {
            CallLogModel callLog = contactInfo.getCallLog();
            // The flag is cleared even when the result is then discarded, so this entry is not
            // looked up again.
            contactInfo.setNeedSearch(false);
            if (labelModel == null || TextUtils.isEmpty(labelModel.getLabel())
                    || TextUtils.isEmpty(phoneNumber)
                    || !phoneNumber.equals(callLog.getNumber())) {
                return;
            }
            if (labelModel.getType() == 1) {
                contactInfo.setNameColor(R.color.color_666666);
                contactInfo.setDisplayName(labelModel.getLabel());
                contactInfo.setPhoneType(1);
                bindCallLogView(contactInfo, viewHolder);
            } else if (labelModel.getType() == 2) {
                contactInfo.setPhoneLableName(labelModel.getLabel());
                viewHolder.callTagView.setVisibility(View.VISIBLE);
                viewHolder.callTagView.setText(labelModel.getLabel());
            }
        }

    }

    /**
     * Caches the child views and three listeners of one row. The listeners are attached once in
     * the constructor, and only their fields change from one bind to the next.
     */
    private class ViewHolder {
        TextView titleView;
        TextView timeView;
        TextView simView;
        ImageView typeIcon;
        NameLabel nameLabel;
        TextView attributionView;
        View contentLayout;
        View headerLayout;
        View dividerView;
        View expandArrow;
        View waveLine;
        View bottomLine;
        TextView callTagView;
        ArrowClickListener arrowListener = new ArrowClickListener();
        ItemClickListener itemListener = new ItemClickListener();
        PhoneLabelListener phoneLabelListener = new PhoneLabelListener();
        /**
         * Number this holder's label listener is registered for, or null when there is none.
         */
        public String phoneNumber;
        /**
         * Set once removeItem has collapsed this row; a holder with this flag is never reused.
         */
        public boolean recycled;

        private ViewHolder(View convertView) {
            this.typeIcon = (ImageView) convertView.findViewById(R.id.contact_type_icon);
            this.timeView = (TextView) convertView.findViewById(R.id.time_tv);
            this.simView = (TextView) convertView.findViewById(R.id.sim_card_tv);
            this.nameLabel = (NameLabel) convertView.findViewById(R.id.name_lable);
            this.callTagView = (TextView) convertView.findViewById(R.id.call_tag_tv);
            this.attributionView = (TextView) convertView.findViewById(R.id.attribution_tv);

            this.headerLayout = convertView.findViewById(R.id.header_layout);
            this.contentLayout = convertView.findViewById(R.id.contact_layout);
            this.waveLine = convertView.findViewById(R.id.wave_line);
            this.titleView = (TextView) convertView.findViewById(R.id.title_tv);
            this.dividerView = convertView.findViewById(R.id.divider);
            this.expandArrow = convertView.findViewById(R.id.contact_expand_arrow);
            this.expandArrow.setOnClickListener(this.arrowListener);
            this.contentLayout.setOnClickListener(this.itemListener);
            this.bottomLine = convertView.findViewById(R.id.bottom_line);
            this.nameLabel.setNameSize(18);
            this.nameLabel.setCountSize(13);
            this.recycled = false;
        }

        /**
         * Returns the shared parts of the row to their default state before each bind. The call
         * count is zeroed, so headers and recommendations show no count.
         */
        private void resetViews() {
            this.typeIcon.setVisibility(View.INVISIBLE);
            this.simView.setVisibility(View.INVISIBLE);
            this.callTagView.setVisibility(View.GONE);
            this.attributionView.setVisibility(View.GONE);
            this.contentLayout.setVisibility(View.VISIBLE);
            this.headerLayout.setVisibility(View.GONE);
            this.waveLine.setVisibility(View.VISIBLE);
            this.titleView.setVisibility(View.VISIBLE);
            this.dividerView.setVisibility(View.VISIBLE);
            this.expandArrow.setVisibility(View.VISIBLE);
            this.nameLabel.setCount(0);
        }
    }

}
