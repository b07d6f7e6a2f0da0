/*
 * Lays out the firewall mode choices as an expandable list: each group row shows one mode's title,
 * and only the first group can expand into a grid of sub-options. The fragment passes in both
 * lists, and the adapter reads them without copying. The children list is indexed by group
 * position, so children.get(0) feeds the grid under group 0. Each group and child row caches its
 * widget lookups in a holder stored as the view's tag.
 */
package com.daldato.dxbb.firewall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldato.dxbb.R;
import com.daldato.dxbb.firewall.model.FirewallModeChildren;
import com.daldato.dxbb.firewall.model.FirewallModeGroup;

import java.util.List;

/***
 * Firewall mode adapter
 */
public class FirewallModeAdapter extends BaseExpandableListAdapter {

    /**
     * Group rows in display order; a null list is treated as empty.
     */
    private List<FirewallModeGroup> groups;
    /**
     * Indexed like groups: entry i holds the sub-options shown under group i, and a null or
     * missing entry means the group has no child row.
     */
    private List<FirewallModeChildren> children;
    /**
     * Scratch holder reused by each getGroupView call; it refers only to the row currently being
     * bound.
     */
    private GroupHolder groupHolder;
    private ChildHolder childHolder;
    private Context context;

    /***
     * Holder for group
     */
    public class GroupHolder {
        public TextView titleView;
        public TextView subTitleView;
        public ImageView selectorView;
    }

    /***
     * Holder for children
     */
    public class ChildHolder {
        public GridView gridView;
    }

    public FirewallModeAdapter(Context context, List<FirewallModeGroup> groups, List<FirewallModeChildren> children) {
        this.groups = groups;
        this.children = children;
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group has at most one child row, which holds the whole grid. For example, with a
        // one-entry children list, group 0 returns 1 and groups 1 and up return 0.
        return ((children != null && groupPosition >= 0 && groupPosition < children.size()) && (children
                .get(groupPosition) != null)) ? 1 : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return (groups != null && groupPosition >= 0 && groupPosition < groups.size()) ? groups.get(groupPosition)
                : null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return ((children != null && groupPosition >= 0 && groupPosition < children.size()) && (children
                .get(groupPosition) != null)) ? children.get(groupPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Each group has at most one child, so this is 0 in practice.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflates only when there is no recycled row, then stores the holder as the tag so
            // later calls skip the findViewById lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.firewall_mode_group_layout, null);
            groupHolder = new GroupHolder();
            groupHolder.titleView = (TextView) convertView.findViewById(R.id.mode_group_title);
            groupHolder.subTitleView = (TextView) convertView.findViewById(R.id.mode_group_sub_title);
            groupHolder.selectorView = (ImageView) convertView.findViewById(R.id.mode_group_selector);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }

        if (groups != null && groupPosition >= 0 && groupPosition < groups.size()) {

            // Only the first group shows a subtitle, taken from its key; recycled rows must hide
            // it again, or a stale subtitle would show on other groups.
            if (groupPosition == 0) {
                groupHolder.subTitleView.setVisibility(View.VISIBLE);
                groupHolder.subTitleView.setText(groups.get(groupPosition).key);
            } else {
                groupHolder.subTitleView.setVisibility(View.GONE);
            }
            groupHolder.titleView.setText(groups.get(groupPosition).title);
            // Passes the expanded flag to the selector image through its enabled state.
            groupHolder.selectorView.setEnabled(isExpanded);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {

        // Only group 0 has sub-options; getChildrenCount reports no child for other groups, so the
        // else branch should not normally run.
        if (groupPosition == 0) {

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.firewall_mode_child_layout, null);
                childHolder = new ChildHolder();
                childHolder.gridView = (GridView) convertView.findViewById(R.id.firewall_sub_modes);
                convertView.setTag(childHolder);
            } else {
                childHolder = (ChildHolder) convertView.getTag();
            }

            if (children != null) {
                // Builds a new grid adapter on each bind, so the grid always shows the current
                // sub-option list for group 0.
                childHolder.gridView.setAdapter(new FirewallSubModeAdapter(context, children.get(groupPosition).children));
            }

        } else {
            convertView = null;
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The child row as a whole can't be selected; only the widgets inside it handle input.
        return false;
    }

}
