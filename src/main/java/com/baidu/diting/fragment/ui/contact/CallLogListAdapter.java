/*
 * Adapts one flat list that mixes call-log rows, recommendation rows and header rows, all drawn
 * from a single item layout. Each row either shows its header part or its contact part. getView
 * reuses rows through ViewHolder, resets them to a default state, and then binds by the item's
 * type. Phone labels for call-log numbers load asynchronously through PhoneLabelUtils, using one
 * listener per holder; the holder keeps the number it is listening for so the listener can be
 * detached when the row is reused. removeItemWithAnimation collapses a row and then removes its
 * item. It updates the cached call-log and recommendation counts, rewrites the section headers,
 * and tells the home page whether the list is now empty.
 */
package com.baidu.diting.fragment.ui.contact;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.diting.timeline.db.bean.BaseContactInfo;
import com.baidu.diting.timeline.interfaces.IHomePageFragment;
import com.baidu.diting.timeline.ui.NameLabel;
import com.baidu.diting.ui.widget.DialerListItemContentView;
import com.baidu.duphone.jni.SearchResultModel;
import com.daldato.dxbb.R;
import com.daldato.dxbb.model.CallLogModel;
import com.daldato.dxbb.model.PhoneLabelModel;
import com.daldato.dxbb.utils.PhoneLabelUtils;

import java.util.List;

public class CallLogListAdapter extends BaseAdapter {

    private static final String TAG = "ContactListAdapter";

    /**
     * Length of the row collapse animation, in milliseconds.
     */
    private static final int ANIMATION_DURATION = 400;

    private Context context;

    private LayoutInflater inflater = null;

    /**
     * The list passed to setItems is held as the same object, so animated removals change the
     * caller's list too.
     */
    private List<BaseContactInfo> items;
    
    /**
     * Receives taps on a row's contact area, reported through ItemClickListener with the row
     * position.
     */
    private AdapterView.OnItemClickListener itemClickListener;

    private OnArrowClickListener arrowClickListener;
    
    /**
     * Told after each animated removal whether both call logs and recommendations have run out.
     */
    private IHomePageFragment homePageFragment;

    /**
     * These counts are computed in setItems and then only decremented by animated removals. They
     * are not recounted when the list changes by any other route.
     */
    private int callLogCount = 0;
    private int recommendCount = 0;

    public CallLogListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }
    
    public void setHomePageFragment(IHomePageFragment homePageFragment) {
    	this.homePageFragment = homePageFragment;
    }

    public void setItems(List<BaseContactInfo> items) {
        this.items = items;
        // Counts are recomputed even for a null list, where both become 0. Only a non-null list
        // triggers a redraw.
        callLogCount = countCallLogItems();
        recommendCount = countRecommendItems();

        if (items != null) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return this.items != null ? items.size() : 0;
    }

    /**
     * 获取通话记录 header 在 List 中的位置
     * 
     * @return 通话记录 header 在 List 中的位置 ，如果找不到则为 0
     */
    public int findCallLogHeaderPosition() {
        if (items != null) {
            for (int idx = 0; idx < items.size(); idx++) {
                BaseContactInfo item = items.get(idx);
                // The first call-log header wins. Because 0 also means "not found", a header at
                // position 0 looks the same to the caller as no header.
                if (item.getType() == BaseContactInfo.ContactType.CALLLOG_HEADERVIEW) {
                    return idx;
                }
            }
        }

        return 0;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }
    
    public BaseContactInfo getItemAt(int position) {
        // A negative position gives null. A position past the end is handed straight to List.get,
        // which throws.
        return this.items != null && position >= 0 ? this.items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes once an earlier item is removed.
        return position;
    }
    
    public int getPosition(BaseContactInfo info) {
        // Lookup uses equals. The result is -1 for a null item, for no list, or when no element
        // matches.
        return info != null && items != null ? items.indexOf(info) : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A new row gets its holder on creation. A reused row already carries one in its tag.
        if (view == null) {
            view = inflater.inflate(R.layout.diting_callog_list_item_layout, parent, false);
            view.setTag(new ViewHolder(view));
        }

        ViewHolder holder = (ViewHolder) view.getTag();
        // A row that has been collapsed was left GONE with a shrunken height, so a fresh row is
        // inflated instead of reusing it.
        if (holder.recycled) {
            view = inflater.inflate(R.layout.diting_callog_list_item_layout, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }

        BaseContactInfo info = getItemAt(position);
        if (info != null) {
            // Each bind method only turns views on, so the row must be put back to its defaults
            // first.
            holder.reset();
            // A row that is no longer a call log stops listening for its old number, so a late
            // label result for that number no longer reaches this row.
            if (info.getType() != BaseContactInfo.ContactType.CALLLOG && holder.number != null) {
                PhoneLabelUtils.removeLoadListener(context, holder.number, holder.phoneLabelListener);
                holder.number = null;
            }
            if (info.getType() == BaseContactInfo.ContactType.CALLLOG) {
                // Headers do not update the click listeners. They hide the contact area those
                // listeners are attached to, so header rows take no clicks.
                holder.itemListener.setInfo(info).setPosition(position);
                bindCallLogItem(info, holder);
            } else if (info.getType() == BaseContactInfo.ContactType.RECOMMEND) {
                holder.itemListener.setInfo(info).setPosition(position);
                bindRecommendItem(info, holder);
            } else {
                // Any type that is neither CALLLOG nor RECOMMEND is drawn as a header.
                bindHeaderItem(info, holder);
            }
        }

        return view;
    }

    private void bindHeaderItem(BaseContactInfo info, ViewHolder holder) {
        holder.headerLayout.setVisibility(View.VISIBLE);
        holder.contactLayout.setVisibility(View.GONE);

        // For call-log headers the title is set to null after the last call log is removed, and
        // the branch below then hides both the title and the divider.
        String title = info.getDividerTitle();
        Resources res = context.getResources();

        if (info.getType() == BaseContactInfo.ContactType.CALLLOG_HEADERVIEW) {
            if (TextUtils.isEmpty(title)) {
                holder.titleView.setVisibility(View.GONE);
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.titleView.setText(title);
            }

            holder.headerLayout.setBackgroundColor(res.getColor(R.color.color_f8f8f8));
        } else if (info.getType() == BaseContactInfo.ContactType.RECOMMEND_HEADERVIEW) {
            holder.waveLine.setVisibility(View.GONE);
            holder.titleView.setText(title);

            holder.headerLayout.setBackgroundColor(res.getColor(R.color.color_f8f8f8));
        } else if (info.getType() == BaseContactInfo.ContactType.RECOMMEND_EMPTY_HEADERVIEW) {
            holder.waveLine.setVisibility(View.GONE);
            holder.titleView.setText(title);
            holder.divider.setVisibility(View.GONE);

            holder.headerLayout.setBackgroundColor(res.getColor(R.color.color_fff6e2));
        }
    }

    private void bindRecommendItem(BaseContactInfo info, ViewHolder holder) {
        holder.arrowListener.setInfo(info);
        Resources res = context.getResources();

        // Search results use the normal row background, while other recommendations get a
        // highlighted background and a matching bottom line.
        if (info instanceof SearchResultModel) {
            holder.contactLayout.setBackgroundDrawable(res
                    .getDrawable(R.drawable.call_log_list_item_bg_selector));
            holder.bottomLine.setBackgroundColor(res.getColor(R.color.color_e4e4e4));
        } else {
            holder.contactLayout.setBackgroundColor(res.getColor(R.color.color_fff6e2));
            holder.bottomLine.setBackgroundColor(res.getColor(R.color.color_e2d6b4));
        }

        // Phone number
        holder.attributionView.setVisibility(View.VISIBLE);
        holder.attributionView.setText(info.getDisplayNumber());

        // Expand arrow & call time
        holder.expandArrow.setVisibility(View.VISIBLE);
        holder.timeView.setVisibility(View.GONE);

        holder.nameLabel.setNameColor(res.getColor(R.color.c2));
        holder.nameLabel.setName(info.getDisplayName());
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private void bindCallLogItem(BaseContactInfo info, ViewHolder holder) {
        // Without a call log the row keeps the reset state from getView and shows no name or time.
        CallLogModel callLog = info.getCallLog();
        if (callLog != null) {
            // Stop listening for the number this holder showed before, so one holder never has two
            // pending lookups that write into it.
            if (holder.number != null) {
                PhoneLabelUtils.removeLoadListener(context, holder.number, holder.phoneLabelListener);
            }

            holder.number = callLog.getNumber();
            holder.arrowListener.setInfo(info);

            Resources res = context.getResources();
            holder.contactLayout.setBackgroundDrawable(res
                    .getDrawable(R.drawable.call_log_list_item_bg_selector));
            holder.bottomLine.setBackgroundColor(res.getColor(R.color.color_e4e4e4));

            CallLogModel.CallType callType = callLog.getType();

            String resultName = info.getPhoneLableName();
            // A label lookup starts only while the item still needs one. PhoneLabelListener clears
            // that flag on every result, so later binds do not query again.
            if (info.isNeedSearch()) {
                holder.phoneLabelListener.info = info;
                holder.phoneLabelListener.holder = holder;
                PhoneLabelUtils.loadPhoneLabel(context, info.getNumber(), holder.phoneLabelListener);
            }
            CharSequence displayName = info.getDisplayName();
            CharSequence displayNumber = info.getDisplayNumber();
            // A label already stored on the item is shown at once, without waiting for a lookup.
            if (!TextUtils.isEmpty(resultName)) {
                holder.callTagView.setVisibility(View.VISIBLE);
                holder.callTagView.setText(resultName);
            }

            if (displayName != null && displayName.length() > 0) {
                holder.nameLabel.setName(displayName);
            } else {
                // An empty name falls back to the unknown-number text.
                holder.nameLabel.setName(res.getString(R.string.unknown_number));
            }

            if (!TextUtils.isEmpty(displayNumber)) {
                holder.attributionView.setVisibility(View.VISIBLE);
                holder.attributionView.setText(displayNumber);
            }

            String date = info.getDate();
            if (!TextUtils.isEmpty(date)) {
                holder.timeView.setVisibility(View.VISIBLE);
                holder.timeView.setText(date);
            }

            // The item stores a color resource id, which is resolved here for both the name and
            // the call count.
            holder.nameLabel.setNameColor(res.getColor(info.getNameColor()));
            int count = info.getCallCount();
            holder.nameLabel.setCountColor(res.getColor(info.getNameColor()));
            holder.nameLabel.setCount(count);

            String simName = info.getSimName();
            if (!TextUtils.isEmpty(simName)) {
                holder.simView.setVisibility(View.VISIBLE);
                holder.simView.setText(simName);
            }

             setCallTypeIcon(callType, holder.typeIcon);
        }
    }

    /**
     * Missed and ring-once calls share one icon. Any other call type leaves the icon INVISIBLE,
     * which keeps its space in the layout.
     */
    private static void setCallTypeIcon(CallLogModel.CallType callType, ImageView icon) {
        if (icon != null) {
            int iconId = -1;
            
            if (callType == CallLogModel.CallType.MISSED || callType == CallLogModel.CallType.RINGONCE) {
                iconId = R.drawable.contact_type_call_miss;
            } else if (callType == CallLogModel.CallType.INCOMING) {
                iconId = R.drawable.contact_type_call_in;
            } else if (callType == CallLogModel.CallType.OUTGOING) {
                iconId = R.drawable.contact_type_call_out;
            }
                
            if (iconId == -1) {
                icon.setVisibility(View.INVISIBLE);
            } else {
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(iconId);
            }
        }
    }

    /**
     * Caches the row's child views, along with listeners that are created once per row and pointed
     * at a new item on each bind.
     */
    private class ViewHolder {
        ImageView typeIcon;
        TextView timeView;

        NameLabel nameLabel;
        TextView attributionView;
        TextView callTagView;
        TextView simView;

        View headerLayout;
        View contactLayout;

        View waveLine;
        TextView titleView;
        View divider;
        View expandArrow;
        View bottomLine;

        ArrowClickListener arrowListener = new ArrowClickListener() ;
        ItemClickListener itemListener = new ItemClickListener();
        PhoneLabelListener phoneLabelListener = new PhoneLabelListener();

        /**
         * The number whose label listener is currently registered. It is used to unregister that
         * listener before the holder is reused.
         */
        String number;

        /**
         * Set once this row has been collapsed by a removal, so that getView will not reuse it.
         */
        boolean recycled;

        private ViewHolder(View view) {
            typeIcon = (ImageView) view.findViewById(R.id.contact_type_icon);
            timeView = (TextView) view.findViewById(R.id.time_tv);
            simView = (TextView) view.findViewById(R.id.sim_card_tv);
            nameLabel = (NameLabel) view.findViewById(R.id.name_lable);
            callTagView = (TextView) view.findViewById(R.id.call_tag_tv);
            attributionView = (TextView) view.findViewById(R.id.attribution_tv);

            headerLayout = view.findViewById(R.id.header_layout);
            contactLayout = view.findViewById(R.id.contact_layout);

            waveLine = view.findViewById(R.id.wave_line);
            titleView = (TextView) view.findViewById(R.id.title_tv);
            divider = view.findViewById(R.id.divider);
            expandArrow = view.findViewById(R.id.contact_expand_arrow);
            // The listeners are attached once here. Later binds only change the item and position
            // they refer to.
            expandArrow.setOnClickListener(arrowListener);
            contactLayout.setOnClickListener(itemListener);
            bottomLine = view.findViewById(R.id.bottom_line);

            // Text sizes
            nameLabel.setNameSize(18);
            nameLabel.setCountSize(13);
            recycled = false;
        }

        /**
         * Restores the defaults that the bind methods then turn on selectively: icons and tags
         * hidden, the contact part shown and the header part hidden.
         */
        private void reset() {
            typeIcon.setVisibility(View.INVISIBLE);
            simView.setVisibility(View.INVISIBLE);
            callTagView.setVisibility(View.GONE);
            attributionView.setVisibility(View.GONE);

            contactLayout.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.GONE);

            waveLine.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            expandArrow.setVisibility(View.VISIBLE);
            nameLabel.setCount(0);
        }
    }

    private class ArrowClickListener implements View.OnClickListener {
        BaseContactInfo info;

        public void setInfo(BaseContactInfo info) {
            this.info = info;
        }

        @Override
        public void onClick(View view) {
            // The adapter-level listener is read at click time, so it can be set after rows are
            // created.
            if (arrowClickListener != null) {
                arrowClickListener.onArrowClick(info);
            }
        }
    }
    
    private class ItemClickListener implements View.OnClickListener {
        BaseContactInfo info;
        int position;
        
        public ItemClickListener setInfo(BaseContactInfo info) {
            this.info = info;
            return this;
        }
        
        public ItemClickListener setPosition(int position) {
            this.position = position;
            return this;
        }
        
        @Override
        public void onClick(final View view) {
            if (itemClickListener != null) {
                // No parent view is passed, and the position serves as both position and id, which
                // matches getItemId.
                itemClickListener.onItemClick(null, view, position, position);
            }
        }
    }

    /**
     * Applies a loaded phone label to the item and the holder that requested it. This listener is
     * registered only from bindCallLogItem, and only for an item that has a call log.
     */
    private class PhoneLabelListener implements DialerListItemContentView.OnPhoneLabelLoadListener {
        BaseContactInfo info;
        ViewHolder holder;

        @Override
        public void onPhoneLabelLoad(String number, PhoneLabelModel phoneLabelModel) {
            CallLogModel callLog = info.getCallLog();
            // Cleared before any check, so even an empty result stops repeated lookups for this
            // item.
            info.setNeedSearch(false);
            // The result is applied only when it has a name and is for the same number as the
            // item's call log. Label types other than 1 and 2 are ignored.
            if (phoneLabelModel != null
                    && !TextUtils.isEmpty(phoneLabelModel.getName())
                    && !TextUtils.isEmpty(number) && number.equals(callLog.getNumber())) {
                // 类型 1：作为显示名称
                if (phoneLabelModel.getType() == 1) {
                    info.setNameColor(R.color.color_666666);
                    info.setDisplayName(phoneLabelModel.getName());
                    info.setPhoneType(1);
                    // A name change affects the name, its color and the count, so the whole row is
                    // bound again.
                    bindCallLogItem(info, this.holder);
                } else if (phoneLabelModel.getType() == 2) { // 类型 2：作为号码标注
                    info.setPhoneLableName(phoneLabelModel.getName());
                    holder.callTagView.setVisibility(View.VISIBLE);
                    holder.callTagView.setText(phoneLabelModel.getName());
                }
            }
        }
    }

    public interface OnArrowClickListener {
        public void onArrowClick(BaseContactInfo info);
    }

    public void setOnArrowClickListener(OnArrowClickListener arrowClickListener) {
        this.arrowClickListener = arrowClickListener;
    }

    /**
     * Out-of-range positions do nothing, and the callback is then never run. The item stays in the
     * list until the collapse ends, and the item found at position now is the one then removed.
     */
    void removeItemWithAnimation(final View view, final int position, final Runnable callback) {
        // The list must already have been set here, because items.size() is called on it directly.
        if (position >= 0 && position < items.size()) {
            final BaseContactInfo target = items.get(position);
            startCollapseAnimation(view, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Empty
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // Empty
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removal by equals can miss if the list has changed during the animation. In
                    // that case the counts stay as they are.
                    BaseContactInfo item = items.remove(target) ? target : null;
                    ViewHolder holder = (ViewHolder) view.getTag();
                    // Marks the collapsed row so getView inflates a replacement instead of reusing
                    // it.
                    holder.recycled = true;

                    // The callback runs before the counts and headers are updated and before the
                    // redraw.
                    if (callback != null) {
                        callback.run();
                    }

                    // Each count stops at zero, and header rows change neither count.
                    if (item != null) {
                        if (item.getType() == BaseContactInfo.ContactType.CALLLOG
                                && callLogCount > 0) {
                            callLogCount--;
                        } else if (item.getType() == BaseContactInfo.ContactType.RECOMMEND
                                && recommendCount > 0) {
                            recommendCount--;
                        }
                    }

                    // When the last call log goes but recommendations remain, the call-log header
                    // loses its title and is drawn without title or divider. For example, removing
                    // the only call log with 3 recommendations left gives counts 0 and 3.
                    if (callLogCount == 0 && recommendCount > 0) {
                        for (BaseContactInfo info : items) {
                            if (info.getType() == BaseContactInfo.ContactType.CALLLOG_HEADERVIEW) {
                                info.setDividerTitle(null);
                            }
                        }
                    }

                    // When the last recommendation goes but call logs remain, the recommendation
                    // header becomes the empty-recommendation header with the hint text, which
                    // bindHeaderItem draws on the highlight background.
                    if (callLogCount > 0 && recommendCount == 0) {
                        for (BaseContactInfo info : items) {
                            if (info.getType() == BaseContactInfo.ContactType.RECOMMEND_HEADERVIEW) {
                                info.setType(BaseContactInfo.ContactType.RECOMMEND_EMPTY_HEADERVIEW);
                                String ht = context.getResources().getString(
                                        R.string.homepage_no_recommend_hint);
                                info.setDividerTitle(ht);
                            }
                        }
                    }
                    
                    if (homePageFragment != null) {
                        if (callLogCount <= 0 && recommendCount <= 0) {
                            homePageFragment.setEmpty(true);
                        } else {
                            homePageFragment.setEmpty(false);
                        }
                    }
                    // One redraw applies the removal and any header changes together.
                    notifyDataSetChanged();
                }
            });
        }
    }

    public int countRecommendItems() {
        int count = 0;
        if (items != null) {
            for (BaseContactInfo info : items) {
                if (info.getType() == BaseContactInfo.ContactType.RECOMMEND) {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * Returns the cached count, which can differ from countCallLogItems if the list was changed
     * without going through this adapter.
     */
    public int getCallLogCount() {
        return callLogCount;
    }

    public int getRecommendCount() {
        return recommendCount;
    }

    public int countCallLogItems() {
        int count = 0;
        if (items != null) {
            for (BaseContactInfo info : items) {
                if (info.getType() == BaseContactInfo.ContactType.CALLLOG) {
                    count++;
                }
            }
        }
        return count;
    }

    private void startCollapseAnimation(final View view, Animation.AnimationListener listener) {
        // The starting height is captured once, so every frame shrinks the row from the height it
        // had when the collapse began.
        final int height = view.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    // At the end the row is hidden rather than left at a height of 0.
                    view.setVisibility(View.GONE);
                } else {
                    // The height shrinks linearly. For a 120-pixel row at interpolated time 0.25
                    // it becomes 120 - 30 = 90.
                    view.getLayoutParams().height = height - (int) (height * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                // Tells the framework that this animation resizes the view, so the layout changes
                // while it runs.
                return true;
            }
        };

        if (listener != null) {
            animation.setAnimationListener(listener);
        }

        animation.setDuration(ANIMATION_DURATION);
        view.startAnimation(animation);
    }

}
