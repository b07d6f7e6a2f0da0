/*
 * Shows the device's contacts in a fast-scroll list and opens a detail screen when a contact is
 * tapped. onCreateView inflates the layout, injects the views and sets up the title bar, and it
 * registers for feedback-tip changes. onViewCreated registers an observer on the Contacts provider
 * and starts the first load. Each load queries DitingDataSource2 on a background task and then
 * installs a new adapter on the main thread. Each later change in the provider triggers a full
 * reload. onDestroyView undoes both registrations and clears the injected views, so a load that
 * finishes after that shows nothing.
 */
package com.baidu.diting.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.baidu.android.TipsProviderManager;
import com.baidu.android.theme.ThemeFragment;
import com.baidu.contact.widget.ContactItemInterface;
import com.baidu.diting.commons.tipprovider.ITipProvider;
import com.baidu.diting.contact.ContactBean;
import com.baidu.diting.contact.ContactDetailActivity;
import com.baidu.diting.contact.DitingContactAdapter;
import com.baidu.diting.contact.DitingContactListView;
import com.baidu.diting.contact.DitingDataSource2;
import com.daldato.dxbb.R;

import java.util.List;

public class ContactFragment extends ThemeFragment implements ITipProvider.IDataChangeListener{
    
    @InjectView(R.id.lv_contacts)
    DitingContactListView mListView;
    TitleBarMenuController titleBarMenu;
    View rootView;
    @InjectView(R.id.lv_empty)
    View mListEmptyView;
    private ContactContentObserver contactObserver = new ContactContentObserver();
    /**
     * The list that backs the current adapter, used to resolve clicks. It stays null until the
     * first load succeeds.
     */
    List<ContactItemInterface> contacts;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.diting_fragment_contact, container, false);
        
        ButterKnife.inject(this, rootView);
        // The title bar controller is refreshed on resume and whenever tips change, so it must
        // exist before either callback arrives.
        titleBarMenu = new TitleBarMenuController(getActivity(), R.string.contacts, rootView, mListView, 0);
        
        // This listener is removed in onDestroyView. Without the removal the provider would keep
        // calling into a fragment whose views are gone.
        TipsProviderManager.INSTANCE.getFeedBackProvider().addDataChangeListener(this);
        
        return rootView;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passing false for notifyForDescendents means only changes reported for exactly the
        // contacts URI reach the observer.
        getActivity().getContentResolver().registerContentObserver(
                ContactsContract.Contacts.CONTENT_URI, false, contactObserver);

        mListView = (DitingContactListView) rootView.findViewById(R.id.lv_contacts);
        mListView.setFastScrollEnabled(true);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // A tap that arrives before the first load finishes is ignored.
                if(contacts == null){
                    return;
                }

                if(position>=0 && position <=contacts.size()){
                    ContactItemInterface item = contacts.get(position);
                    // Only ContactBean entries open the detail screen; other kinds of list item do
                    // nothing when tapped.
                    if(item instanceof ContactBean){
                        Context activity = getActivity();
                        ContactBean bean = (ContactBean) item;
                        Intent intent = new Intent(activity, ContactDetailActivity.class);
                        // The detail activity receives the contact's id under the "CONTACT_ID"
                        // extra.
                        intent.putExtra("CONTACT_ID", bean.getContactId());
                        activity.startActivity(intent);
                    }
                }
            }
        });
        loadContacts();
    }

    @Override
    public void onResume() {
        super.onResume();
        titleBarMenu.refresh();
    }
    
    @Override
    public void onDataChanged() {
        // Called when the feedback provider's data changes; it updates only the tip markers in the
        // title bar.
        titleBarMenu.refreshTips(mActivity);
    }
    
    @Override
    public void onDestroyView() {
        // Unregister before the views are reset so that no reload starts for a destroyed view.
        getActivity().getContentResolver().unregisterContentObserver(contactObserver);
        TipsProviderManager.INSTANCE.getFeedBackProvider().removeDataChangeListener(this);
        // This nulls mListView, which is the field showContacts checks to skip a load that
        // finishes late.
        ButterKnife.reset(this);
        super.onDestroyView();
    }
    
    @Override
    public void onTipChanged() {
        titleBarMenu.refresh();
    }
    
    private void loadContacts(){
        new AsyncTask(){
            @Override
            protected Object doInBackground(Object[] params) {
                // The task is started with an empty Void array, so this cast matches what execute
                // passed in.
                return queryContacts((Void[])params);
            }

            @Override
            protected void onPostExecute(Object o) {
                showContacts((List) o);
            }

            protected List<ContactItemInterface> queryContacts(Void...nothing){
                Context activity = getActivity();
                // The fragment can be detached while the task runs. In that case the result is
                // null and showContacts does nothing.
                if (activity == null) {
                    return null;
                }
                return DitingDataSource2.getContactItems(activity);
            }

            protected void showContacts(List<ContactItemInterface> contacts){
                super.onPostExecute(contacts);
                // Any of these guards stops a stale or failed load from touching the UI.
                if (mListView == null || getActivity() == null || contacts == null) {
                    return;
                }

                ContactFragment.this.contacts = contacts;
                // A new adapter is built on every load, so each provider change rebuilds the whole
                // list.
                DitingContactAdapter adapter = new DitingContactAdapter(getActivity(),
                        R.layout.contact_list_item, contacts);
                mListView.setAdapter(adapter);
                // The empty view is set after the adapter, so it shows only when the loaded list
                // has no items.
                mListView.setEmptyView(mListEmptyView);
            }
        }.execute(new Void[0]);
    }
    
    /**
     * Observer with no handler. Each change it is told about starts a new loadContacts run.
     */
    private class ContactContentObserver extends ContentObserver {
        public ContactContentObserver() {
            super(null);
        }
        
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            loadContacts();
        }
    }

}
