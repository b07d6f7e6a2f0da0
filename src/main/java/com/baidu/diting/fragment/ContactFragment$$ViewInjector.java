/*
 * Binds the contact list view and its empty view from a layout into a ContactFragment's fields.
 * Calling reset clears both fields again.
 */
package com.baidu.diting.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.baidu.diting.contact.DitingContactListView;
import com.daldato.dxbb.R;

public class ContactFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final ContactFragment target, Object source) {
        View view;
        // The description string names the field in ButterKnife's error if the required view is
        // missing.
        view = finder.findRequiredView(source, R.id.lv_contacts, "field 'mListView'");
        target.mListView = (DitingContactListView) view;
        view = finder.findRequiredView(source, R.id.lv_empty, "field 'mListEmptyView'");
        target.mListEmptyView = view;
    }

    public static void reset(ContactFragment target) {
        target.mListView = null;
        target.mListEmptyView = null;
    }
}
