/*
 * Keyboard style settings page. onCreateView inflates the layout, binds the three preference views
 * with ButterKnife, and hides size and type when the enable_set_keyboard resource is false.
 * onResume refreshes the screen's categories. onPause posts a keyboard size change event on the
 * keyboard bus. onDestroy unbinds the fields.
 */
package com.daldato.dxbb.ipdial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.baidu.diting.commons.BaseFragment;
import com.baidu.diting.event.KeyboardEvents;
import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.R;
import com.daldato.dxbb.preference.PreferenceScreen;
import com.daldato.dxbb.preference.SingleChoiceListPreference;
import com.daldato.dxbb.preference.TogglePreference;

public class IpKeyBoardSettingFragment extends BaseFragment {
    @InjectView(R.id.preference_screen)
    PreferenceScreen mScreen;

    @InjectView(R.id.keyboard_size)
    SingleChoiceListPreference mKeyboardSize;

    @InjectView(R.id.keyboard_type)
    TogglePreference mKeyboardType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.keyboard_style_setting,
                container, false);
        ButterKnife.inject(this, rootView);

        Boolean enableKeyboard = getResources().getBoolean(R.bool.enable_set_keyboard);
        // Both lines yield the same visibility, so size and type are always shown or hidden
        // together.
        mKeyboardSize.setVisibility(enableKeyboard ? View.VISIBLE : View.GONE);
        mKeyboardType.setVisibility(!enableKeyboard ? View.GONE : View.VISIBLE);

        return rootView;
    }

    @Override
    public void onDestroy() {
        ButterKnife.reset(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Posted on every pause, whether or not the size setting changed.
        EventBusFactory.keyboardBus.post(KeyboardEvents.ChangeKeyBoardSizeEvent.create());
        super.onPause();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on mScreen having been bound in onCreateView, which runs before onResume.
        mScreen.refreshCategories();
    }
}
