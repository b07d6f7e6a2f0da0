/*
 * Callbacks for four swipe actions: call, SMS, detail and delete, each receiving a ContactInfo and
 * an int position.
 */
package com.baidu.diting.timeline.interfaces;

import com.baidu.diting.timeline.db.bean.ContactInfo;

/**
 * Swipe action item click listener.
 *
 */
public interface OnSwipeItemClickListener {
    void onSwipeCallClick(ContactInfo contactInfo, int position);

    void onSwipeSmsClick(ContactInfo contactInfo, int position);

    void onSwipeDetailClick(ContactInfo contactInfo, int position);

    void onSwipeDeleteClick(ContactInfo contactInfo, int position);
}
