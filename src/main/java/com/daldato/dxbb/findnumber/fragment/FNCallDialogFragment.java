/*
 * Shows a borderless, translucent call dialog for one named place. It reads title, numbers, texts
 * and location from its arguments in onCreate and builds its custom view only when that data is
 * consistent. Tapping call dials the first number through NumberDataLoader, and first saves a
 * CallRecord when the dialog came from a search. openDetailPage forwards the same data to an
 * FNFragmentActivity that hosts FNEnterpriseDetailFragment. The event listener is registered only
 * from onResume until onPause.
 */
package com.daldato.dxbb.findnumber.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.diting.event.bus.EventDispatcher;
import com.daldato.dxbb.findnumber.FNFragmentActivity;
import com.daldato.dxbb.findnumber.IdRes;
import com.daldato.dxbb.findnumber.LayoutRes;
import com.daldato.dxbb.findnumber.NumberDataLoader;
import com.daldato.dxbb.record.CallRecord;
import com.daldato.dxbb.record.CallRecordManager;

import java.util.ArrayList;

public class FNCallDialogFragment extends DialogFragment implements View.OnClickListener {
    String title;
    private String message;
    private String summary;
    private ArrayList<String> numbers;
    private ArrayList<String> texts;
    private String detailUrl;
    private double latitude;
    private double longitude;
    boolean isSearchCall = false;

    /**
     * The listener is built with this fragment and is registered with EventDispatcher only while
     * the fragment is resumed.
     */
    protected CallDialogListener eventListener = new CallDialogListener(this);

    public FNCallDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // DialogFragment needs setStyle to be called before its dialog is created, which is why
        // this runs in onCreate.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);

        Bundle bundle = getArguments();

        if (bundle != null) {
            title = bundle.getString("title");
            message = bundle.getString("message");
            numbers = bundle.getStringArrayList("numbers");
            texts = bundle.getStringArrayList("texts");
            summary = bundle.getString("summary");
            detailUrl = bundle.getString("detailUrl");
            // Bundle.getDouble returns 0.0 when the key is absent, so missing coordinates become
            // 0.0 rather than an error.
            latitude = bundle.getDouble("latitude");
            longitude = bundle.getDouble("longitude");
            isSearchCall = bundle.getBoolean("PARAM_IS_SEARCH_CALL");
        }
    }

    private View createDialogView(Context context) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(LayoutRes.diting_dialog_phone_call, null, false);

        TextView titleTV = (TextView) view.findViewById(IdRes.title);
        titleTV.setText(title);

        // Only the first number is shown, and the guard keeps an empty list from throwing. The
        // rest of the numbers are only reachable on the detail page.
        if (numbers.size() > 0) {
            TextView numberTV = (TextView) view.findViewById(IdRes.number);
            numberTV.setText(numbers.get(0));
        }

        View call = view.findViewById(IdRes.call);
        call.setOnClickListener(this);

        view.findViewById(IdRes.dialog_fragment).setOnClickListener(this);
        // Giving the content container a listener makes it consume taps. Its id matches no branch
        // in onClick, so a tap on the content does nothing instead of falling through to the outer
        // dialog_fragment view, which dismisses.
        view.findViewById(IdRes.text_container).setOnClickListener(this);

        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;

        // The custom view is built only when title and both lists are present and the same size,
        // so each number has a label. Otherwise the default DialogFragment view is used.
        if (title != null && numbers != null && texts != null && numbers.size() == texts.size()) {
            Context context = getActivity().getApplicationContext();

            view = createDialogView(context);
        } else {
            view = super.onCreateView(inflater, container, savedInstanceState);
        }

        return view;
    }

    public void openDetailPage() {
        Intent intent = new Intent(getActivity(), FNFragmentActivity.class);

        Bundle args = new Bundle();
        // These keys match the ones FNEnterpriseDetailFragment reads from its arguments. Summary
        // and message are not forwarded.
        args.putString("detailUrl", detailUrl);
        args.putString("title", title);
        args.putStringArrayList("numbers", numbers);
        args.putStringArrayList("texts", texts);
        args.putDouble("latitude", latitude);
        args.putDouble("longitude", longitude);

        intent.putExtra("fragment", FNEnterpriseDetailFragment.class.getName());
        intent.putExtra("bundle", args);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        EventDispatcher.register(eventListener);
    }

    @Override
    public void onPause() {
        super.onPause();

        EventDispatcher.unregister(eventListener);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == IdRes.cancel) {
            dismiss();
        } else if (id == IdRes.todetail) {
            openDetailPage();
        } else if (id == IdRes.call) {
            // With no numbers there is nothing to dial, so the dialog just closes.
            if (numbers.isEmpty()) {
                dismiss();
                return;
            }
            if (isSearchCall) {
                CallRecord info = new CallRecord();
                // The time is stored as the decimal string of the current epoch milliseconds.
                info.setTime(System.currentTimeMillis() + "");
                info.setNumber(numbers.get(0));
                CallRecordManager.save(info);
            }

            // The application context is handed to the NumberDataLoader singleton so the call does
            // not depend on this dialog's Activity.
            NumberDataLoader.getInstance(getActivity().getApplicationContext()).callNumber(numbers.get(0), title);
            dismiss();
        } else if (id == IdRes.dialog_fragment) {
            dismiss();
        }
    }
}
