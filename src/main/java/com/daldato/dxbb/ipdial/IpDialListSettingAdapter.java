/*
 * Keeps a list of strings for a settings screen in step with a stored comma-separated preference
 * value. The constructor loads the stored value. Additions through addItem, add or loadItems skip
 * duplicates via addedItems and rewrite the preference. Removal through removeItem or remove does
 * not save by itself, so callers such as the row delete button call saveItems afterwards.
 */
package com.daldato.dxbb.ipdial;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.baidu.android.common.utils.Utils;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;

import java.util.HashSet;
import java.util.Set;

public class IpDialListSettingAdapter extends ArrayAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    /**
     * Mirrors the adapter's contents for duplicate checks; addItem and removeItem update both
     * together, so calling the super methods directly would let them drift apart.
     */
    private Set<String> addedItems = new HashSet<String>();
    private String prefKey;
    private String prefSubKey;

    @Override
    public void add(Object object) {
        addItem((String) object);
    }

    @Override
    public void remove(Object object) {
        removeItem((String) object);
    }

    private int drawableResId;

    public IpDialListSettingAdapter(Context context, String prefKey, String prefSubKey,
            int drawableResId) {
        super(context, R.layout.ip_dial_list_setting_list_item);

        this.context = context;
        inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.prefKey = prefKey;
        this.prefSubKey = prefSubKey;
        this.drawableResId = drawableResId;

        // Runs last so prefKey and prefSubKey are already set when the stored value is read.
        loadItems();
    }

    public IpDialListSettingAdapter(Context context, String prefKey, String prefSubKey) {
        this(context, prefKey, prefSubKey, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ip_dial_list_setting_list_item, parent, false);
        }

        TextView text = (TextView) convertView.findViewById(R.id.text);
        text.setText((String) getItem(position));

        if (drawableResId != 0) {
            text.setCompoundDrawablesWithIntrinsicBounds(drawableResId, 0, 0, 0);
        }

        final String item = (String) getItem(position);
        // A fresh listener is set on every bind because a recycled row may now show a different
        // item; the captured item is removed and the list saved at once.
        convertView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                removeItem(item);
                saveItems();
            }
        });

        return convertView;
    }

    public void addItem(String item) {
        // A duplicate is ignored without saving, while a new item is saved immediately, so during
        // loadItems each token rewrites the preference.
        if (!addedItems.contains(item)) {
            super.add(item);
            addedItems.add(item);

            saveItems();
        }
    }

    public void removeItem(String item) {
        super.remove(item);
        addedItems.remove(item);
    }

    private void loadItems() {
        clear();

        String items = Preferences.getString(prefKey, prefSubKey);

        if (!TextUtils.isEmpty(items)) {
            // For example "a,b,a" yields rows a and b, since the second a is rejected as a
            // duplicate.
            String[] tokens = items.split(",");
            for (int i = 0; i < tokens.length; i++) {
                addItem(tokens[i]);
            }
        }
    }

    protected void saveItems() {
        // An empty list stores null rather than an empty string.
        String items = null;
        int count = getCount();
        if (count > 0) {
            String arr[] = new String[count];
            for (int i = 0; i < count; i++) {
                arr[i] = (String) getItem(i);
            }

            items = Utils.joinNonNull(arr);
        }

        Preferences.setString(prefKey, items);
    }
}
