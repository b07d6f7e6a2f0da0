/*
 * Lets the user add places to the IP dial location list stored under the location preference key.
 * onActivityCreated shows one add button and binds an IpDialListSettingAdapter. Tapping that
 * button builds a dialog holding an expandable list, with provinces as groups and their cities
 * from NaiveLocationCodec as children. Tapping a child adds its name through the inherited
 * addItem, which skips duplicates and saves, and then dismisses the dialog held in locationDialog.
 */
package com.daldato.dxbb.ipdial;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldato.dxbb.R;
import com.daldato.dxbb.dialog.DialerAlertDialog;
import com.daldato.phonelocation.codec.NaiveLocationCodec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IpDialLocationSettingFragment extends IpDialListSettingFragment {

    /**
     * Kept in a field so a child row's click handler can dismiss the dialog after adding; each
     * showLocationDialog call replaces it with a new dialog.
     */
    private Dialog locationDialog;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Resources res = getResources();
        showSingleButton(res.getDrawable(R.drawable.ip_icon_add_selector),
                res.getText(R.string.setting_ip_dial_add_hints));

        // The adapter loads and saves under this key itself; this fragment never writes the
        // preference directly.
        setListAdapter(new IpDialListSettingAdapter(
                getActivity(),
            getResources().getString(R.string.pref_key_ip_dial_location),
            null));

        singleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showLocationDialog();
            }
        });
    }

    private void showLocationDialog() {
        // Province names come from a string array, and each one gets its city list up front, so
        // all of the dialog's data exists before the adapter sees it.
        String[] provArray = getResources().getStringArray(R.array.location_chs_provinces);
        final List<String> provinces = new ArrayList<String>();
        for (String p : provArray) {
            provinces.add(p);
        }
        // Keyed by province name, which the adapter uses to find a group's children; every
        // province in the list has an entry here.
        final Map<String, List<String>> cities = new HashMap<String, List<String>>();
        for (int i = 0; i < provinces.size(); i++) {
            String p = provinces.get(i);
            cities.put(p, getCities(p));
        }

        BaseExpandableListAdapter adapter = new LocationExpandableListAdapter(
                getActivity(), provinces, cities);
        View view = getActivity().getLayoutInflater().inflate(
                R.layout.ip_dial_location_list, null);
        ExpandableListView list = (ExpandableListView) view.findViewById(R.id.list);
        list.setAdapter(adapter);

        DialerAlertDialog.Builder builder = new DialerAlertDialog.Builder(getActivity())
                .setTitleResource(R.string.setting_ip_dial_location_hints)
                .applyView(view);

        locationDialog = builder.getDialog();
        locationDialog.show();
    }

    /**
     * Each codec entry is a String array shown as element 1 followed by element 0 in parentheses,
     * so an entry {"A", "B"} becomes "B(A)". A province with two or more cities also gets the
     * province name plus a suffix as row 0. Three cities therefore give four rows, while one city
     * or none gives no such row.
     */
    private List<String> getCities(String province) {
        List<String> cities = new ArrayList<String>();
        for (String[] p : NaiveLocationCodec.getInstance().getCitiesOfProvince(province)) {
            cities.add(p[1] + "(" + p[0] + ")");
        }

        // If the province has more than one city, add the whole province as the first item
        String suffix = getResources().getString(R.string.setting_ip_dial_location_province_suffix);
        if (cities.size() > 1) {
            cities.add(0, province + suffix);
        }

        return cities;
    }

    /**
     * Positions double as ids, and hasStableIds holds because the adapter never changes its lists
     * after construction.
     */
    private class LocationExpandableListAdapter extends BaseExpandableListAdapter {

        private List<String> provinces;
        private Map<String, List<String>> citiesByProvince;
        private LayoutInflater inflater;

        public LocationExpandableListAdapter(Context context, List<String> provinces,
                Map<String, List<String>> citiesByProvince) {
            this.provinces = provinces;
            this.citiesByProvince = citiesByProvince;

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Relies on every province having a map entry, which showLocationDialog provides; a
            // missing entry would throw NullPointerException.
            return citiesByProvince
                .get(provinces.get(groupPosition))
                .get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return citiesByProvince
                .get(provinces.get(groupPosition))
                .size();
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.ip_dial_location_child_item, parent, false);
            }

            final String city = (String) getChild(groupPosition, childPosition);
            // The listener is rebound on each call because convertView may be a recycled row that
            // showed another city.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Text from the first '(' onwards is dropped, so "B(A)" adds "B"; a row
                    // without '(' is added unchanged.
                    if (city.contains("(")) {
                        addItem(city.substring(0, city.indexOf('(')));
                    } else {
                        addItem(city);
                    }
                    locationDialog.dismiss();
                }
            });
            TextView text = (TextView) convertView.findViewById(R.id.city);
            text.setText(city);
            return convertView;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return provinces.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return provinces.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.ip_dial_location_group_item, parent, false);
            }

            TextView textView = (TextView) convertView.findViewById(R.id.province);
            textView.setText((String) getGroup(groupPosition));

            ImageView arrow = (ImageView) convertView.findViewById(R.id.arrow);
            // The arrow follows the group's expanded state each time the row is bound.
            int resId = isExpanded ? R.drawable.ip_icon_arrow_up : R.drawable.ip_icon_arrow_down;
            arrow.setImageResource(resId);

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }
}
