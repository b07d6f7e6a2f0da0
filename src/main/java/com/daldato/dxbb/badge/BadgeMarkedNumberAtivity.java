/*
 * Lets the user pick strange numbers from a list and add the selection to the block list. A
 * check-all box selects or clears every row through the adapter. Confirm saves and then closes,
 * while Cancel only closes.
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

import com.daldato.dxbb.R;
import com.daldato.dxbb.stranger.StrangerDataHelper;
import com.daldato.dxbb.stranger.data.NumberUtils;
import com.daldato.dxbb.stranger.data.StrangerRecord;
import com.daldato.dxbb.stranger.view.adapter.StrangerLogAdapter;

import java.util.List;

public class BadgeMarkedNumberAtivity extends Activity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private FrameLayout cancelButton;
    private FrameLayout confirmButton;
    private StrangerLogAdapter adapter;
    private ListView listView;
    private CheckBox checkAllBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.badge_marked_strange_number_view);

        checkAllBox = (CheckBox) findViewById(R.id.checked_all);
        checkAllBox.setOnCheckedChangeListener(this);

        cancelButton = (FrameLayout) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
        confirmButton = (FrameLayout) findViewById(R.id.confirm);
        confirmButton.setOnClickListener(this);

        adapter = new StrangerLogAdapter(this);
        listView = (ListView) findViewById(R.id.marked_list_view);
        listView.setAdapter(adapter);
        // onResume follows onCreate, so on first open the numbers are loaded twice and an empty
        // list shows its toast twice. The list is loaded again each time the screen returns.
        loadStrangeNumbers();
        adapter.setEditable(true);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.cancel:
            finish();
            break;
        case R.id.confirm:
            // The screen closes after Confirm even when nothing was selected; in that case only
            // the empty-selection toast is shown.
            addToBlockList();
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadStrangeNumbers();
    }

    private void addToBlockList() {
        List<StrangerRecord> list = adapter.getSelected();
        if (list.isEmpty()) {
            Toast.makeText(this, R.string.toast_add_to_block_list_empty,
                    Toast.LENGTH_SHORT).show();
        } else {
            StrangerDataHelper.saveToBlockList(this, list);
            Toast.makeText(this, R.string.toast_add_to_block_list_success,
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void loadStrangeNumbers() {
        List<StrangerRecord> list = NumberUtils.getStrangeNumbers();
        // An empty result reuses the empty-selection toast text.
        if (list.size() == 0) {
            Toast.makeText(this, R.string.toast_add_to_block_list_empty,
                    Toast.LENGTH_SHORT).show();
        }
        adapter.setData(list);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        adapter.setAllChecked(isChecked);
    }
}
