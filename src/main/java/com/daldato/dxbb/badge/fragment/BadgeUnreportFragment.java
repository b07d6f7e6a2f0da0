/*
 * Screen for reporting an unknown number. On every resume it clears the contact cache, refreshes
 * the current tab of BadgeUnreportView, and then handles the "number" extra from the host
 * activity's intent. That extra decides whether the view shows the number as a ring-once call or
 * as some other number. observer listens on the event bus while the fragment is resumed.
 * loadUnmarkedData feeds label data from StrangerDataHelper into the view.
 */
package com.daldato.dxbb.badge.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.baidu.diting.commons.BaseFragment;
import com.daldato.dxbb.ActionRouter;
import com.daldato.dxbb.R;
import com.daldato.dxbb.badge.view.BadgeUnreportView;
import com.daldato.dxbb.common.utils.Logger;
import com.daldato.dxbb.utils.ContactHelper;
import com.daldato.dxbb.stranger.StrangerDataHelper;
import com.daldato.dxbb.stranger.utils.NumberUtils;

/**
 *  未知号码举报界面
 */
public class BadgeUnreportFragment extends BaseFragment {

    /**
     * Set to true once a non-empty number extra is handled; nothing in this class sets it back to
     * false.
     */
    boolean hasNumberExtra = false;

    BadgeUnreportView unreportView;

    private UnreportObserver observer = new UnreportObserver(this);

    /**
     * 本Fragment被打开后，对传入的数据进行处理
     */
    final void handleNumberExtra() {
        Activity activity = getActivity();
        Intent intent = activity.getIntent();
        // Read from the activity's intent on every resume, so the same number is handled again for
        // as long as the intent carries it.
        String number = intent.getStringExtra("number");
 
        Logger.e("BadgeUnreportFragment", "handleNumberExtra:" + number);

        // 传入的电话号码有效
        if (!TextUtils.isEmpty(number)) {

            hasNumberExtra = true;

            // 查找已经标记号码的库
            String markLabel = NumberUtils.getMarkLabel(number);
            // Records whether the label came from the marked-number library, before the
            // contact-name fallback can fill markLabel.
            boolean markLabelExists = !TextUtils.isEmpty(markLabel);
            if (!markLabelExists) {
                // 查找是否在_通讯录

                markLabel = ContactHelper.lookupName(activity, number);
            }

            boolean isStranger = NumberUtils.isStranger(number);

            if (!TextUtils.isEmpty(markLabel)) {
                // Ring-once is chosen only when the label came from the mark library and equals
                // the fixed ring-once text. Any other mark label, or a contact name, leads to
                // showOtherNumber, even if the contact name happens to equal that text.
                if (markLabelExists && markLabel.equals(getResources().getString(R.string.fixed_marked_label_ringonce))) {
                    unreportView.showRingonceNumber(number, isStranger);
                } else {

                    unreportView.showOtherNumber(number, isStranger);
                }
            } else {
                //跳转到未标记号码的情况
                if (intent.getBooleanExtra("is_ringonce", false)) {
                    // With no mark label and no contact name, the is_ringonce extra alone picks
                    // the view; it defaults to false.
                    unreportView.showRingonceNumber(number, isStranger);
                } else {
                    unreportView.showOtherNumber(number, isStranger);
                }
                // Clearing the flag on the intent means a later resume with the same intent shows
                // the number as another number. This happens only in this unlabeled branch.
                intent.putExtra("is_ringonce", false);
            }
        }
    }

    final void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.badge_unreport_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looked up through the activity, after the fragment's layout is attached.
        unreportView = (BadgeUnreportView) getActivity().findViewById(R.id.unreport_view);
    }

    /** 读取数据并在界面显示 */
    final void loadUnmarkedData() {
        unreportView.showLabelsFromJson(StrangerDataHelper.load(getResources()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs before registering the observer, and relies on unreportView having been set in
        // onActivityCreated.
        refresh();
        // 监听事件
        ActionRouter.EventBus.register(observer);
    }

    private void refresh() {

        // The cache is cleared before the tab refresh and before the contact lookup in
        // handleNumberExtra.
        ContactHelper.clearCache();

        unreportView.refreshCurrentTab();

        handleNumberExtra();
    }

    @Override
    public void onPause() {
        super.onPause();

        // 取消事件监听
        ActionRouter.EventBus.unregister(observer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
