/*
 * Multi-select list row that stores its choices under mKey as a comma-separated string of entry
 * indexes. checkedItems is the shared working state. loadSelection fills it from storage, the
 * dialog's item listener edits it in place, persistSelection writes it back and updateSummary
 * turns it into the summary text. A click reloads before the dialog opens, and the dialog saves
 * only on OK, so toggles from a cancelled dialog are dropped at the next load.
 */
package com.daldato.dxbb.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.android.storage.DFPreferenceManager;
import com.daldato.dxbb.R;
import com.daldato.dxbb.dialog.DialerAlertDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MultiChoiceListPreference extends ListPreference {
    /**
     * Fallback passed to DFPreferenceManager.getString when loading the selection.
     */
    private String defaultSelection;

    /**
     * One flag per entry, sized to entries.length at construction; flag i set means entries[i] is
     * selected.
     */
    private boolean[] checkedItems;

    private static final String SEPARATOR = ",";

    public MultiChoiceListPreference(Context context) {
        this(context, null);
    }

    public MultiChoiceListPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiChoiceListPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.multiChoiceListPreference);
        defaultSelection = ta.getString(0);
        ta.recycle();

        checkedItems = new boolean[entries.length];
    }

    public static String[] splitValues(String values) {
        return values.split(SEPARATOR);
    }

    /**
     * Joins with no trailing comma: {0, 2, 3} gives "0,2,3", a one-element array gives its single
     * value, and an empty array gives "".
     */
    public static String joinValues(Object[] values) {
        StringBuilder result = new StringBuilder();
        if (values.length > 0) {
            result.append(values[0].toString());
            for (int i = 1; i < values.length; i++) {
                result.append(SEPARATOR).append(values[i].toString());
            }
        }
        return result.toString();
    }

    @Override
    public void onClick(View v) {
        // Reloading here makes the dialog start from the stored choice, not from toggles left by a
        // cancelled dialog.
        if (entries != null) {
            loadSelection();
            new DialerAlertDialog.Builder(getContext())
                    .setTitle(defaultValue)
                    .setMultiChoiceItems(entries, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int indexSelected, boolean isChecked) {
                            checkedItems[indexSelected] = isChecked;
                        }
                    })
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveSelection();
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
    }

    protected void saveSelection() {
        persistSelection();
        updateSummary();
    }

    private void persistSelection() {
        List<Integer> selectedIndexList = new ArrayList<Integer>();
        for (int i = 0; i < checkedItems.length; i++) {
            if (checkedItems[i]) {
                selectedIndexList.add(Integer.valueOf(i));
            }
        }

        // Indexes are stored, not entryValues; with nothing checked, the stored value is null
        // rather than an empty string.
        String savedSelection = null;
        if (selectedIndexList.size() > 0) {
            savedSelection = joinValues(selectedIndexList.toArray(new Integer[0]));
        }
        DFPreferenceManager.putString(mKey, savedSelection);
    }

    private void loadSelection() {
        Set<Integer> selectedIndexSet = new HashSet<Integer>();
        String selection = DFPreferenceManager.getString(mKey, defaultSelection);
        if (!TextUtils.isEmpty(selection)) {
            String[] selectedIndexArray = splitValues(selection);
            // Stored pieces must be decimal integers, because Integer.valueOf parses each one.
            for (int i = 0; i < selectedIndexArray.length; i++) {
                selectedIndexSet.add(Integer.valueOf(selectedIndexArray[i]));
            }
        }

        // Only indexes 0 to entries.length - 1 are looked up, so stored indexes outside that range
        // are ignored. With three entries, "1,3" gives {false, true, false}.
        for (int i = 0; i < entries.length; i++) {
            checkedItems[i] = selectedIndexSet.contains(Integer.valueOf(i));
        }
    }

    @Override
    public void refresh() {
        loadSelection();
        if (!TextUtils.isEmpty(mKey)) {
            updateSummary();
        }
        super.refresh();
    }

    private void updateSummary() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < checkedItems.length; i++) {
            if (checkedItems[i]) {
                // Each label is followed by a space, so with entries A, B, C and 0 and 2 checked
                // the summary is "A C "; no selection gives an empty summary.
                sb.append(entries[i] + " ");
            }
        }
        setSummary(sb.toString());
    }
}
