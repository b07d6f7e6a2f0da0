/*
 * Shows a guide whose layout id comes from the guideLayoutIdExtra argument, and closes the host
 * activity when the finish view is clicked; DefaultDialerSettingFragment supplies that layout.
 */
package com.daldato.dxbb.fragment.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.diting.commons.BaseFragment;
import com.daldato.dxbb.R;

public class DefaultDialerSettingGuideFragment extends BaseFragment implements View.OnClickListener {
    public static final String guideLayoutIdExtra = "guide_layout_id";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Arguments must be present, and the inflated layout must contain a view with id finish,
        // which onActivityCreated looks up.
        return inflater.inflate(getArguments().getInt(guideLayoutIdExtra), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().findViewById(R.id.finish).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish:
                getActivity().finish();
                break;
        }
    }
}
