/*
 * Base fragment for the IP dial list screens: it inflates a layout holding a list, a single button
 * and a pair of buttons, then looks them all up through the activity in onActivityCreated.
 * Subclasses pick a button style with showSingleButton or showDoubleButtons, install their adapter
 * with setListAdapter and feed entries through addItem. setListAdapter must run before addItem,
 * since addItem calls the adapter field that it sets.
 */
package com.daldato.dxbb.ipdial;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.diting.commons.BaseFragment;
import com.daldato.dxbb.R;

public class IpDialListSettingFragment extends BaseFragment {

    protected View singleButton;
    protected TextView singleButtonText;
    protected View doubleButton;
    protected View leftButton;
    protected View rightButton;
    protected TextView leftButtonText;
    protected TextView rightButtonText;

    private IpDialListSettingView settingView;
    private IpDialListSettingAdapter adapter;
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ip_dial_list_setting, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();

        // Views are found through the activity, which works once the fragment's view is attached;
        // the ids must therefore be unique within the whole activity.
        settingView = (IpDialListSettingView) activity.findViewById(R.id.setting);

        singleButton = activity.findViewById(R.id.single_button);
        singleButtonText = (TextView) activity.findViewById(R.id.single_button_text);

        doubleButton = activity.findViewById(R.id.double_button);
        leftButton = activity.findViewById(R.id.left_button);
        rightButton = activity.findViewById(R.id.right_button);
        leftButtonText = (TextView) activity.findViewById(R.id.left_button_text);
        rightButtonText = (TextView) activity.findViewById(R.id.right_button_text);

        listView = (ListView) activity.findViewById(R.id.list);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Relies on onActivityCreated having already run to assign settingView.
        settingView.refresh();
    }

    /**
     * After either show method exactly one of the two button groups is visible, and each icon sits
     * to the left of its text.
     */
    protected void showSingleButton(Drawable icon, CharSequence text) {
        singleButton.setVisibility(View.VISIBLE);
        doubleButton.setVisibility(View.GONE);

        singleButtonText.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        singleButtonText.setText(text);
    }

    protected void showDoubleButtons(Drawable leftIcon, CharSequence leftText, Drawable rightIcon,
            CharSequence rightText) {
        singleButton.setVisibility(View.GONE);
        doubleButton.setVisibility(View.VISIBLE);

        leftButtonText.setCompoundDrawablesWithIntrinsicBounds(leftIcon, null, null, null);
        leftButtonText.setText(leftText);

        rightButtonText.setCompoundDrawablesWithIntrinsicBounds(rightIcon, null, null, null);
        rightButtonText.setText(rightText);
    }

    protected void setListAdapter(BaseAdapter adapter) {
        // The cast means only an IpDialListSettingAdapter or a subclass can be passed; anything
        // else throws ClassCastException.
        this.adapter = (IpDialListSettingAdapter) adapter;
        listView.setAdapter(this.adapter);
    }

    protected void addItem(String item) {
        adapter.addItem(item);
    }
}
