/*
 * Lets the user pick marked stranger numbers that are not yet blocked and add them to the block
 * list. The adapter holds the rows and their check state. It is reloaded from
 * MarkedStrangeNumberDataStore on create and on every resume. The select-all box drives the
 * adapter, and confirm passes the checked models to MarkStrangeNumberManager.syncFirewallRules
 * before the screen closes.
 */
package com.daldato.dxbb.badge;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.diting.commons.StatWrapper;
import com.daldato.dxbb.R;
import com.daldato.dxbb.stranger.MarkStrangeNumberManager;
import com.daldato.dxbb.stranger.model.MarkedStrangeNumberDataStore;
import com.daldato.dxbb.stranger.model.MarkedStrangeNumberModel;
import com.daldato.dxbb.stranger.view.adapter.MarkedStrangeNumberAdapter;

import java.util.List;

public class AddBlackNumberAtivity extends Activity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private ListView listView;
    private CheckBox checkAll;
    private FrameLayout cancelButton;
    private FrameLayout confirmButton;
    private MarkedStrangeNumberAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.badge_marked_strange_number_view);

        checkAll = (CheckBox) findViewById(R.id.checked_all);
        checkAll.setOnCheckedChangeListener(this);

        cancelButton = (FrameLayout) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);

        confirmButton = (FrameLayout) findViewById(R.id.confirm);
        confirmButton.setOnClickListener(this);

        adapter = new MarkedStrangeNumberAdapter(this);
        listView = (ListView) findViewById(R.id.marked_list_view);
        listView.setAdapter(adapter);

        refreshList();

        // Edit mode is set once here; the later list refreshes in onResume do not repeat it.
        adapter.setEditMode(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                finish();
                break;
            // Confirm always closes the screen, even when nothing was checked and only the empty
            // toast appears.
            case R.id.confirm:
                addMarkedNumbers();
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshList();
    }

    /**
     * With no checked row, only the empty toast is shown. Otherwise it syncs firewall rules for
     * the checked models, records one stat event with count 1 however many numbers were added, and
     * shows the success toast.
     */
    private void addMarkedNumbers() {
        List<MarkedStrangeNumberModel> checkedNumbers = adapter.getCheckedNumbers();

        if (checkedNumbers.isEmpty()) {
            Toast.makeText(this, R.string.toast_add_to_block_list_empty, Toast.LENGTH_SHORT).show();
        } else {
            MarkStrangeNumberManager.syncFirewallRules(this, checkedNumbers);
            StatWrapper.event(this, "dx_add_to_black_count",
                    "count", 1);
            Toast.makeText(this, R.string.toast_add_to_block_list_success, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Replaces the adapter contents with the current unblocked marked numbers. An empty result
     * still clears the list and shows the same empty toast used for an empty selection.
     */
    private void refreshList() {
        List<MarkedStrangeNumberModel> lists = MarkedStrangeNumberDataStore
                .getUnblockedMarkedNumbers();
        if (lists.size() == 0) {
            Toast.makeText(this, R.string.toast_add_to_block_list_empty, Toast.LENGTH_SHORT).show();
        }
        adapter.setNumbers(lists);
    }

    /**
     * Checking or unchecking the box applies that state to every row in the adapter.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        adapter.selectAll(isChecked);
    }
}
