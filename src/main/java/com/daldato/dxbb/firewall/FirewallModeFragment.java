/*
 * Shows the firewall modes as an expandable list where only one group is open at a time, and saves
 * the chosen mode as an int preference. initView reads the mode titles, their values, the starting
 * selection and the preference key from the fragment arguments. It then builds the group and child
 * lists and hands them to FirewallModeAdapter. Group clicks are handled here rather than by the
 * list's own toggle: each click collapses the previously open group, opens the tapped one, logs a
 * statistics event and writes the mode's value under the preference key.
 */
package com.daldato.dxbb.firewall;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.baidu.android.storage.DFPreferenceManager;
import com.baidu.diting.commons.BaseFragment;
import com.baidu.diting.commons.StatWrapper;
import com.daldato.dxbb.R;
import com.daldato.dxbb.firewall.model.FirewallModeChild;
import com.daldato.dxbb.firewall.model.FirewallModeChildren;
import com.daldato.dxbb.firewall.model.FirewallModeGroup;

import java.util.ArrayList;
import java.util.List;

/***
 * Firewall mode fragment
 */
public class FirewallModeFragment extends BaseFragment implements ExpandableListView.OnGroupClickListener {

    private FirewallModeAdapter adapter = null;
    private ExpandableListView modeListView;
    private List<FirewallModeGroup> groups;
    private List<FirewallModeChildren> children;
    /**
     * Position of the one open group, or -1 before initView has opened any.
     */
    private int expandedGroup = -1;
    private CharSequence[] groupTitles;
    /**
     * Parallel to groupTitles; groupValues[i] is the value saved when group i is picked.
     */
    private int[] groupValues;
    private String prefKey;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StatWrapper.event(getActivity(), "dx_fw_mode", "mode", 1);
        View view = inflater.inflate(R.layout.firewall_mode_layout, null);

        initView(view);
        return view;
    }

    private void initView(View view) {
        Bundle bundle = getArguments();

        // Without arguments, nothing is set up, and modeListView and prefKey stay null.
        if (bundle != null) {
            groupTitles = bundle.getCharSequenceArray("bundleEntrys");
            groupValues = bundle.getIntArray("bundleEntrysValue");
            int selected = bundle.getInt("bundleSelectedEntry");
            prefKey = bundle.getString("bundleKey");

            groups = createGroups(groupTitles, groupValues);
            children = createChildModes();

            adapter = new FirewallModeAdapter(getActivity(), groups, children);
            modeListView = (ExpandableListView) view.findViewById(R.id.firewall_modes);
            modeListView.setOnGroupClickListener(this);
            modeListView.setAdapter(adapter);
            // Opens the saved mode at start and records it in expandedGroup, so a later tap on the
            // same group is ignored.
            modeListView.expandGroup(selected);
            modeListView.setSelectedGroup(selected);

            expandedGroup = selected;
        }
    }

    /**
     * Builds the sub-options for group 0 from parallel resource arrays: titles, keys, default
     * enabled flags and a fixed icon table. Titles set the loop length, so the other arrays and
     * the icon table need at least as many entries.
     */
    private List<FirewallModeChildren> createChildModes() {
        List<FirewallModeChildren> groups = new ArrayList<FirewallModeChildren>();
        List<FirewallModeChild> siblings = new ArrayList<FirewallModeChild>();
        String[] subTitles = getResources().getStringArray(R.array.setting_firewall_smart_condition_entries);
        String[] subKeys = getResources().getStringArray(R.array.setting_firewall_smart_condition_entryKeys);
        int[] subEnables = getResources().getIntArray(R.array.setting_firewall_smart_condition_entryDefaultValues);
        int[] subIcons = { R.drawable.firewall_icon_black, R.drawable.firewall_icon_saorao,
                R.drawable.firewall_icon_cheat, R.drawable.firewall_icon_ads, R.drawable.firewall_icon_insurance,
                R.drawable.firewall_icon_zhongjie, R.drawable.firewall_icon_nonumber,
                R.drawable.firewall_icon_ringonce };

        for (int i = 0, j = subTitles.length; i < j; i++) {
            FirewallModeChild child = new FirewallModeChild();
            child.number = subKeys[i];
            child.name = subTitles[i];
            child.type = subIcons[i];
            // A default value of 1 marks the sub-option as selected; any other value leaves it
            // unselected.
            child.selected = subEnables[i] == 1;

            siblings.add(child);
        }

        FirewallModeChildren children = new FirewallModeChildren();
        children.children = siblings;

        // Only one entry is built, so only group 0 gets a child grid in the adapter.
        groups.add(children);

        return groups;
    }

    private List<FirewallModeGroup> createGroups(CharSequence[] mode, int[] values) {
        List<FirewallModeGroup> list = new ArrayList<FirewallModeGroup>();
        for (int i = 0, j = mode.length; i < j; i++) {
            FirewallModeGroup group = new FirewallModeGroup();
            group.title = mode[i];
            group.count = values[i];
            // Only the first group gets a key, which the adapter shows as that row's hint
            // subtitle.
            if (i == 0) {

                group.key = getResources().getString(R.string.firewall_mode_select_hint);
            }

            list.add(group);
        }
        return list;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

        // Returning true in each branch consumes the click, so the list never toggles a group
        // itself.
        if (expandedGroup == -1) {
            modeListView.expandGroup(groupPosition);
            modeListView.setSelectedGroup(groupPosition);
            expandedGroup = groupPosition;
        } else if (expandedGroup != groupPosition) {
            modeListView.collapseGroup(expandedGroup);
            modeListView.expandGroup(groupPosition);
            modeListView.setSelectedGroup(groupPosition);
            expandedGroup = groupPosition;
        } else {
            return true;
        }

        // Positions 0 to 4 each log their own statistics event. For example, moving from group 2
        // to group 4 collapses 2, expands 4, logs "dx_fw_mode_all" and stores groupValues[4].
        if (groupPosition == 0) {
            StatWrapper.event(getActivity(), "dx_fw_mode_smart", "smart", 1);
        } else if (groupPosition == 1) {
            StatWrapper.event(getActivity(), "dx_fw_mode_bs", "bs", 1);
        } else if (groupPosition == 2) {
            StatWrapper.event(getActivity(), "dx_fw_mode_contacts", "ac", 1);
        } else if (groupPosition == 3) {
            StatWrapper.event(getActivity(), "dx_fw_mode_white", "onlywhite", 1);
        } else if (groupPosition == 4) {
            StatWrapper.event(getActivity(), "dx_fw_mode_all", "all", 1);
        }

        DFPreferenceManager.putInt(prefKey, groupValues[groupPosition]);

        return true;
    }
}
