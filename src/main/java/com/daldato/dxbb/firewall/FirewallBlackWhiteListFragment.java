/*
 * Shows the firewall's white and black lists as a two-group expandable list and lets the user add
 * or remove entries. Number entries come from the firewall content provider, which LoadListTask
 * reads on a background thread into models. Location entries come from area codes stored in
 * Preferences, which blackNumbers and whiteNumbers mirror. After each load, onPostExecute rebuilds
 * childrenByGroup, a map the adapter shares, and fills the white group before the black one. An
 * add starts from AddBlackWhiteNumberEvent on the firewall bus, which sets currentType for every
 * later dialog and callback, and every add or delete ends in reloadList.
 */
package com.daldato.dxbb.firewall;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.baidu.android.common.utils.SystemUtils;
import com.baidu.android.common.utils.Utils;
import com.baidu.android.task.AsyncTask;
import com.baidu.diting.commons.BaseFragment;
import com.baidu.diting.commons.StatWrapper;
import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;
import com.daldato.dxbb.dialog.DialerAlertDialog;
import com.daldato.dxbb.dialog.DialerDialogFragment;
import com.daldato.dxbb.firewall.event.AddBlackWhiteNumberEvent;
import com.daldato.dxbb.firewall.event.DeleteBlackLocationEvent;
import com.daldato.dxbb.firewall.event.DeleteBlackWhiteNumberEvent;
import com.daldato.dxbb.firewall.model.FirewallBlackWhiteListModel;
import com.daldato.dxbb.firewall.view.FirewallBWListChildItemView;
import com.daldato.dxbb.firewall.view.FirewallBWListGroupItemView;
import com.daldato.dxbb.ipdial.IpDialUtils;
import com.daldato.dxbb.model.ContactModel;
import com.daldato.dxbb.utils.DbUtils;
import com.daldato.phonelocation.codec.NaiveLocationCodec;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FirewallBlackWhiteListFragment extends BaseFragment {
    /**
     * Request code for the system contact picker; onActivityResult turns its result into one or
     * more numbers for addNumber.
     */
    private static final int REQUEST_PICK_CONTACT = 0;

    /**
     * Request code for FirewallSelectFromContactsActivity; an OK result for it only triggers a
     * reload.
     */
    private static final int REQUEST_SELECT_FROM_CONTACTS = 1;

    /**
     * Created once in onActivityCreated and refreshed through setData after each load.
     */
    private FirewallExpandableListAdapter adapter;

    /**
     * All rows read from the provider, of both types; LoadListTask rewrites it and getModelsByType
     * splits it per group.
     */
    private List<FirewallBlackWhiteListModel> models = new ArrayList<FirewallBlackWhiteListModel>();

    /**
     * Index 0 is the white group and index 1 the black group; loadWhiteList, loadBlackList and the
     * expand logic in onPostExecute rely on this order.
     */
    private List<String> groupNames = new ArrayList<String>();

    /**
     * Maps each group name to its rows; the adapter holds this same map instance, so clearing or
     * refilling it here changes what the adapter reads.
     */
    private Map<String, List<FirewallBlackWhiteListModel>> childrenByGroup =
            new HashMap<String, List<FirewallBlackWhiteListModel>>();

    /**
     * Area codes of blocked locations, mirrored from the black location preference; codes, not
     * location names, are what gets stored.
     */
    private Set<String> blackNumbers = new HashSet<String>();

    /**
     * Area codes of allowed locations, mirrored from the white location preference in the same way
     * as blackNumbers.
     */
    private Set<String> whiteNumbers = new HashSet<String>();

    /**
     * Contact name per number for getChildView; an empty string is stored when no contact matches,
     * so the lookup runs once per number.
     */
    private Map<String, String> nameCache = new HashMap<String, String>();

    /**
     * List targeted by the add flow; showAddDialog sets it, and the dialogs, addNumber and
     * openContactSelector read it afterwards.
     */
    private FirewallBlackWhiteListModel.Type currentType = FirewallBlackWhiteListModel.Type.BLACK;

    /**
     * Kept so the location dialog's click listener can dismiss the fragment that shows it.
     */
    private DialogFragment dialogFragment;

    private ExpandableListView listView;

    /**
     * Registered on the firewall bus only between onResume and onPause.
     */
    private EventHandler eventHandler = new EventHandler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.firewall_black_white_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The order matters: the white name goes first and the black name second, matching the
        // indices used everywhere else.
        groupNames.add(getResources()
                .getString(R.string.setting_firewall_white_list_group_name));
        groupNames.add(getResources()
                .getString(R.string.setting_firewall_black_list_group_name));
        // Before any LoadListTask finishes, models is empty, so the white group starts empty and
        // the black group holds only location rows; the reload in onResume fills both.
        childrenByGroup.put(groupNames.get(0), getWhiteModels());
        loadBlackList();
        adapter = new FirewallExpandableListAdapter(getActivity(), groupNames, childrenByGroup);
        // Found through the activity's view hierarchy, which by onActivityCreated contains the
        // layout inflated in onCreateView.
        listView = (ExpandableListView) getActivity().findViewById(R.id.black_white_list);
        listView.setAdapter(adapter);
    }

    // Black group: stored black numbers plus one entry per blocked location.
    private void loadBlackList() {
        // The preference holds area codes joined by commas; they are added to blackNumbers without
        // clearing it, so the set only grows here and shrinks in removeLocationFromBlackList.
        String blacks = Preferences.getFirewallBlackLocationList();
        if (!TextUtils.isEmpty(blacks)) {
            String[] numbers = blacks.split(",");
            for (String number : numbers) {
                blackNumbers.add(number);
            }
        }
        Set<String> blackLocations = new HashSet<String>();
        for (String number : blackNumbers) {
            // Several codes can map to one location name, so collecting names in a set gives one
            // row per location; for example, two codes of the same province yield a single row.
            String name = NaiveLocationCodec.getInstance().getLocationName(number);
            if (!blackLocations.contains(name)) {
                blackLocations.add(name);
            }
        }
        List<FirewallBlackWhiteListModel> models = new ArrayList<FirewallBlackWhiteListModel>();
        String remark = getString(R.string.setting_firewall_location_incoming_remark);
        for (String location : blackLocations) {
            // Location rows get row id -1 and pass the location name as create's second argument;
            // EventHandler.deleteLocation later receives that value as the location to remove.
            FirewallBlackWhiteListModel model = FirewallBlackWhiteListModel.create(-1, location,
                    remark, FirewallBlackWhiteListModel.Type.BLACK);
            models.add(model);
        }
        // Provider black numbers come first, then the location rows, and the combined list
        // replaces the black group.
        List<FirewallBlackWhiteListModel> zeroModels = getBlackModels();
        zeroModels.addAll(models);
        childrenByGroup.put(groupNames.get(1), zeroModels);
    }

    // White group: stored white numbers plus one entry per allowed location.
    private void loadWhiteList() {
        // Follows the same steps as loadBlackList, using the white preference and whiteNumbers,
        // and writes the result to group 0.
        String blacks = Preferences.getFirewallWhiteLocationList();
        if (!TextUtils.isEmpty(blacks)) {
            String[] numbers = blacks.split(",");
            for (String number : numbers) {
                whiteNumbers.add(number);
            }
        }
        Set<String> locations = new HashSet<String>();
        for (String number : whiteNumbers) {
            String name = NaiveLocationCodec.getInstance().getLocationName(number);
            if (!locations.contains(name)) {
                locations.add(name);
            }
        }
        List<FirewallBlackWhiteListModel> models = new ArrayList<FirewallBlackWhiteListModel>();
        String remark = getString(R.string.setting_firewall_location_incoming_remark);
        for (String location : locations) {
            FirewallBlackWhiteListModel model = FirewallBlackWhiteListModel.create(-1, location,
                    remark, FirewallBlackWhiteListModel.Type.WHITE);
            models.add(model);
        }
        List<FirewallBlackWhiteListModel> zeroModels = getWhiteModels();
        zeroModels.addAll(models);
        childrenByGroup.put(groupNames.get(0), zeroModels);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registering before reloadList means add and delete events are handled while resumed;
        // after onPause none are received.
        EventBusFactory.firewallBus.register(eventHandler);

        reloadList();
    }

    @Override
    public void onPause() {
        EventBusFactory.firewallBus.unregister(eventHandler);

        super.onPause();
    }

    private void reloadList() {
        // Each call starts a new task, and the list changes only in that task's onPostExecute.
        new LoadListTask().execute();
    }

    /**
     * Linear filter over models that returns a new list, so callers can append location rows
     * without changing models.
     */
    private List<FirewallBlackWhiteListModel> getModelsByType(FirewallBlackWhiteListModel.Type type) {
        ArrayList<FirewallBlackWhiteListModel> result = new ArrayList<FirewallBlackWhiteListModel>();
        for (FirewallBlackWhiteListModel model : models) {
            if (model.getType() == type) {
                result.add(model);
            }
        }
        return result;
    }

    private List<FirewallBlackWhiteListModel> getWhiteModels() {
        return getModelsByType(FirewallBlackWhiteListModel.Type.WHITE);
    }

    private List<FirewallBlackWhiteListModel> getBlackModels() {
        return getModelsByType(FirewallBlackWhiteListModel.Type.BLACK);
    }

    private void showAddDialog(FirewallBlackWhiteListModel.Type type) {
        // Stored for the dialog and activity-result callbacks reached from this menu, which read
        // it to know the target list.
        currentType = type;
        Resources res = getActivity().getResources();
        // The order of this array fixes the indices handled in onClick below.
        String[] operations = new String[] {
                res.getString(R.string.setting_firewall_add_from_call_log),
                res.getString(R.string.setting_firewall_add_from_contacts),
                res.getString(R.string.setting_firewall_add_by_location),
                res.getString(R.string.setting_firewall_add_manually),
        };

        new DialerAlertDialog.Builder(getActivity())
                .setTitle(R.string.setting_firewall_select_numbers)
                .setItems(operations, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 opens FirewallSelectFromContactsActivity, 1 the system contact
                        // picker and 2 the province list; index 3 and any other value fall through
                        // to manual entry.
                        switch (which) {
                        case 0:
                            openContactSelector();
                            break;

                        case 1:
                            pickContact();
                            break;

                        case 2:
                            showLocationDialog();
                            break;

                        default:
                            showManualAddDialog();
                        }

                        // The menu closes after any choice, once the next dialog or activity has
                        // been started.
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void showLocationDialog() {
        // Province names from resources are passed whole to the add-location methods, which
        // resolve them to area codes.
        final String[] provinces = this.getResources().getStringArray(R.array.firewall_provinces);

        DialerAlertDialog dialog = (DialerAlertDialog) new DialerAlertDialog.Builder(getActivity())
                .setTitle(R.string.setting_ip_dial_location_hints)
                .setSingleChoiceItems(provinces, -1, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int index) {
                        // currentType picks the list; no province is preselected because the
                        // checked index is -1.
                        if (currentType == FirewallBlackWhiteListModel.Type.BLACK) {
                            addLocationToBlackList(provinces[index]);
                        } else {
                            addLocationToWhiteList(provinces[index]);
                        }
                        // dialogFragment is assigned just below, before show, so it is set by the
                        // time any item can be clicked.
                        dialogFragment.dismiss();
                    }
                }).create();
        dialogFragment = new DialerDialogFragment(dialog);
        dialogFragment.show(getFragmentManager(), "addLocationdialog");
    }

    private void showManualAddDialog() {
        final View view = getActivity().getLayoutInflater().inflate(
                R.layout.firewall_manual_add, null);

        // Any type other than WHITE gets the black title.
        int titleResId = currentType == FirewallBlackWhiteListModel.Type.WHITE ?
                R.string.setting_firewall_manual_add_title_white :
                R.string.setting_firewall_manual_add_title_black;

        DialerAlertDialog dialog = (DialerAlertDialog) new DialerAlertDialog.Builder(getActivity())
                .setTitle(titleResId)
                .setView(view)
                .setPositiveButton(R.string.setting_firewall_manual_add_button_ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The fields are read only when OK is pressed; addNumber rejects
                                // an empty number with a toast and keeps the remark as typed.
                                EditText numberView = (EditText) view
                                        .findViewById(R.id.number);
                                EditText remarkView = (EditText) view
                                        .findViewById(R.id.remark);
                                addNumber(numberView.getText().toString(),
                                        remarkView.getText().toString());
                            }
                        }).setNegativeButton(R.string.setting_firewall_manual_add_button_cancel, null).create();
        DialerDialogFragment fragment = new DialerDialogFragment(dialog);
        fragment.show(getFragmentManager(), "dialog");
    }

    private void pickContact() {
        String noContactAppMessage = getResources().getString(
                R.string.toast_message_of_no_contact_app);
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        // The result comes back to onActivityResult under REQUEST_PICK_CONTACT.
        SystemUtils.startActivityForResultSafely(this, intent, REQUEST_PICK_CONTACT, noContactAppMessage);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_PICK_CONTACT) {
            if (data != null) {
                Uri contactUri = data.getData();
                // The picked contact URI ends in the contact id, which DbUtils.getContact resolves
                // into a model with its numbers.
                long id = ContentUris.parseId(contactUri);
                ContactModel model = DbUtils.getContact(getActivity(), id);
                if (model != null) {
                    List<String> numbers = model.getNumbers();
                    int count = numbers.size();
                    // With no numbers nothing is added; one number is added with an empty remark;
                    // with several, the user picks one in showNumberChoiceDialog.
                    if (count == 0) {
                        return;
                    } else if (count == 1) {
                        addNumber(numbers.get(0), "");
                    } else {
                        showNumberChoiceDialog(numbers);
                    }
                }
            }
        } else if (requestCode == REQUEST_SELECT_FROM_CONTACTS) {
            // This request only needs the list re-read; nothing is added here.
            reloadList();
        }
    }

    /**
     * Adds one number, after IpDialUtils normalizes it, to the list chosen by currentType, and
     * refuses it if it is already in the opposite list's store; whether it is already in the same
     * list is not checked here.
     */
    private void addNumber(String str, String remark) {
        if (TextUtils.isEmpty(str)) {
            Toast.makeText(getActivity(), R.string.toast_number_can_not_empty,
                    Toast.LENGTH_SHORT).show();
        } else {
            str = IpDialUtils.normalizeNumber(str);
            if (currentType == FirewallBlackWhiteListModel.Type.BLACK) {
                if (FirewallManager.isInWhiteStore(str)) {
                    Toast.makeText(getActivity(), R.string.toast_already_in_white_list,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // Statistics are counted only for numbers that pass the cross-check.
                StatWrapper.event(getActivity(), "dx_fw_add_black_count",
                        "add_black_count", 1);
            } else {
                if (FirewallManager.isInBlackStore(str)) {
                    Toast.makeText(getActivity(), R.string.toast_already_in_black_list,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                StatWrapper.event(getActivity(), "dx_fw_add_white_count",
                        "add_white_count", 1);
            }
            // After the provider entry is added, reloadList re-reads all rows.
            FirewallProviderManager.addEntry(getActivity(), str, remark, currentType);
            reloadList();
        }
    }

    private void showNumberChoiceDialog(final List<String> numbers) {
        new DialerAlertDialog.Builder(getActivity())
                .setTitle(R.string.setting_ip_dial_select_numbers)
                .setSingleChoiceItems(numbers.toArray(new String[0]), -1,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                addNumber(numbers.get(which), "");
                                dialog.dismiss();
                            }
                        }).show();
    }

    private void openContactSelector() {
        Intent intent = new Intent(getActivity(), FirewallSelectFromContactsActivity.class);
        // Tells the selector activity which list is targeted; true means black.
        intent.putExtra("is_black",
                currentType == FirewallBlackWhiteListModel.Type.BLACK);
        startActivityForResult(intent, REQUEST_SELECT_FROM_CONTACTS);
    }

    private void deleteRecord(long rowId) {
        // Deletes the one provider row matched by its _id, then re-reads the list.
        getActivity().getContentResolver().delete(
                FirewallProvider.BlackWhiteListTable.CONTENT_URI,
                "_id=?", new String[] {
                        String.valueOf(rowId)
                });
        reloadList();
    }

    /**
     * Adds every area code of a location to blackNumbers and saves the whole set to the black
     * preference.
     */
    private void addLocationToBlackList(String location) {
        if (!TextUtils.isEmpty(location)) {
            List<String[]> list = NaiveLocationCodec.getInstance().getCodesForLocation(location);
            String whites = Preferences.getFirewallWhiteLocationList();
            for (String[] numbers : list) {
                // Index 1 of each entry from getCodesForLocation is the code that gets stored;
                // index 0 is not used here.
                String number = numbers[1];
                // The white preference is checked as one string, so a code found anywhere in it
                // stops the add with a toast before anything is saved.
                if (!TextUtils.isEmpty(whites) && whites.contains(number)) {
                    Toast.makeText(getActivity(), R.string.toast_already_in_white_list,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!blackNumbers.contains(number)) {
                    blackNumbers.add(number);
                }
            }
            // The whole set is written back, not just the new codes; loadBlackList splits it on
            // commas when reading it.
            Preferences.setFirewallBlackLocationList(Utils.join(blackNumbers.toArray()));
            reloadList();
        }
    }

    /**
     * Removing a code that is not in the set has no effect; the remaining set is saved even when
     * no code matched.
     */
    private void removeLocationFromBlackList(String location) {
        if (!TextUtils.isEmpty(location)) {
            List<String[]> list = NaiveLocationCodec.getInstance().getCodesForLocation(location);
            for (String[] numbers : list) {
                String number = numbers[1];
                blackNumbers.remove(number);
            }
            Preferences.setFirewallBlackLocationList(Utils.join(blackNumbers.toArray()));
            reloadList();
        }
    }

    private void addLocationToWhiteList(String location) {
        // Returns at once for an empty name; otherwise each code is checked against the black
        // preference string before it joins whiteNumbers, as in addLocationToBlackList.
        if (TextUtils.isEmpty(location) || whiteNumbers.contains(location)) {
            return;
        }
        List<String[]> list = NaiveLocationCodec.getInstance().getCodesForLocation(location);
        String blacks = Preferences.getFirewallBlackLocationList();
        for (String[] numbers : list) {
            String number = numbers[1];
            if (!TextUtils.isEmpty(blacks) && blacks.contains(number)) {
                Toast.makeText(getActivity(), R.string.toast_already_in_black_list,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (!whiteNumbers.contains(number)) {
                whiteNumbers.add(number);
            }
        }
        Preferences.setFirewallWhiteLocationList(Utils.join(whiteNumbers.toArray()));
        reloadList();
    }

    /**
     * Follows the same steps as removeLocationFromBlackList, using whiteNumbers and the white
     * preference.
     */
    private void removeLocationFromWhiteList(String location) {
        if (!TextUtils.isEmpty(location)) {
            List<String[]> list = NaiveLocationCodec.getInstance().getCodesForLocation(location);
            for (String[] numbers : list) {
                String number = numbers[1];
                whiteNumbers.remove(number);
            }
            Preferences.setFirewallWhiteLocationList(Utils.join(whiteNumbers.toArray()));
            reloadList();
        }
    }

    /**
     * Reads every firewall provider row off the main thread, then rebuilds both groups on the main
     * thread in onPostExecute.
     */
    private class LoadListTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Cursor cursor = getActivity()
                        .getContentResolver()
                        .query(FirewallProvider.BlackWhiteListTable.CONTENT_URI,
                                FirewallBlackWhiteListModel.FromCursorFactory.getProjection(),
                                null, null, null);

                // models is cleared before the cursor is checked, so an empty table or a null
                // cursor leaves both groups with location rows only.
                models.clear();
                if (cursor != null) {
                    if (!cursor.moveToFirst()) {
                        cursor.close();
                        return null;
                    }

                    do {
                        FirewallBlackWhiteListModel model = FirewallBlackWhiteListModel
                                .fromCursor(cursor);
                        models.add(model);
                    } while (cursor.moveToNext());

                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Skipped when the fragment is no longer attached, since the reload uses getString and
            // the views.
            if (isAdded()) {
                // Cleared so both groups are rebuilt from the fresh models and the saved location
                // preferences.
                childrenByGroup.clear();
                loadWhiteList();
                loadBlackList();
                adapter.setData(groupNames, childrenByGroup);
                if (listView != null) {
                    // The black group is expanded when it has rows and collapsed otherwise; the
                    // white group keeps whatever state it had.
                    if (childrenByGroup.get(groupNames.get(1)).size() > 0) {
                        listView.expandGroup(1);
                    } else {
                        listView.collapseGroup(1);
                    }
                }
            }
        }
    }

    /**
     * Adapter over the group names and the shared childrenByGroup map; as an inner class it uses
     * the fragment's nameCache and activity when binding rows.
     */
    private class FirewallExpandableListAdapter extends BaseExpandableListAdapter {

        private List<String> groups;

        private Map<String, List<FirewallBlackWhiteListModel>> childrenByGroup;

        private LayoutInflater inflater;

        public FirewallExpandableListAdapter(Context context, List<String> groups,
                Map<String, List<FirewallBlackWhiteListModel>> childrenByGroup) {
            this.groups = groups;
            this.childrenByGroup = childrenByGroup;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Replaces the references and notifies the list; onPostExecute passes the fragment's own
         * list and map.
         */
        public void setData(List<String> groups,
                Map<String, List<FirewallBlackWhiteListModel>> childrenByGroup) {
            this.groups = groups;
            this.childrenByGroup = childrenByGroup;
            notifyDataSetChanged();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Needs an entry for the group name in childrenByGroup; onActivityCreated and
            // onPostExecute fill both keys before the adapter reads them.
            return childrenByGroup.get(groups.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return childrenByGroup.get(groups.get(groupPosition)).size();
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
            FirewallBWListChildItemView v;
            if (convertView != null) {
                v = (FirewallBWListChildItemView) convertView;
            } else {
                v = (FirewallBWListChildItemView) inflater.inflate(
                        R.layout.firewall_bw_list_child_item, parent, false);
            }

            FirewallBlackWhiteListModel model = (FirewallBlackWhiteListModel) getChild(
                    groupPosition, childPosition);

            Context context = getActivity().getApplicationContext();
            ContactModel contactModel = null;
            String number = model.getNumber();
            String name = "";

            // Contact names are cached per number to avoid repeated lookups
            if (nameCache.containsKey(number)) {
                name = nameCache.get(number);
            } else {
                // A negative id means no contact matched, leaving the name empty; both outcomes
                // are cached.
                long contactId = DbUtils.getContactIdByNumber(context, number);
                if (contactId >= 0) {
                    contactModel = DbUtils.getContact(context, contactId);
                    if (contactModel != null) {
                        name = contactModel.getName();
                    }
                }
                nameCache.put(number, name);
            }

            // bind receives the row, the possibly empty name and whether this is the group's last
            // row.
            v.bind(model, name, isLastChild);

            return v;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                ViewGroup parent) {
            FirewallBWListGroupItemView v = null;
            if (convertView != null) {
                v = (FirewallBWListGroupItemView) convertView;
            } else {
                v = (FirewallBWListGroupItemView) inflater.inflate(
                        R.layout.firewall_bw_list_group_item, parent, false);
            }

            String groupName = (String) getGroup(groupPosition);

            // The header shows the group's row count; for example, 3 black numbers plus 2
            // locations give 5.
            int count = childrenByGroup.get(groupName).size();
            v.bind(groupName, count, groupPosition, isExpanded);

            return v;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    public class EventHandler {

        @Subscribe
        public void deleteBlackWhiteNumber(DeleteBlackWhiteNumberEvent event) {
            // Removes the provider row whose id the event carries.
            deleteRecord(event.getRowId());
        }

        @Subscribe
        public void deleteLocation(DeleteBlackLocationEvent event) {
            // event.getNumber() carries a location name here, the same value the location rows in
            // loadBlackList and loadWhiteList are built with.
            if (event.getType() == FirewallBlackWhiteListModel.Type.BLACK) {
                removeLocationFromBlackList(event.getNumber());
            } else {
                removeLocationFromWhiteList(event.getNumber());
            }
        }

        @Subscribe
        public void addBlackWhiteNumber(AddBlackWhiteNumberEvent event) {
            // Counts the request by type, then opens the add menu; a type other than BLACK or
            // WHITE is not counted but still opens the menu.
            if (event.getType() == FirewallBlackWhiteListModel.Type.BLACK) {
                StatWrapper.event(getActivity(),
                        "dx_fw_add_black",
                        "add_black", 1);
            } else if (event.getType() == FirewallBlackWhiteListModel.Type.WHITE) {
                StatWrapper.event(getActivity(),
                        "dx_fw_add_white",
                        "add_white", 1);
            }
            showAddDialog(event.getType());
        }
    }

}
