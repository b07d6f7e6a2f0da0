/*
 * A singleton binder that fills a call-log row from a MergedCallLogModel and picks the SIM icon
 * for a call-log entry. bind hands the data to the row's content view and then tags the row with
 * the number, name and type, so that other code can read them with getTag. getSimDrawable maps SIM
 * slot 0 to the true variant of the call-log drawable and slot 1 to the false variant. Any other
 * slot, or a missing dual-SIM interface, yields null.
 */
package com.daldato.dxbb.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.baidu.diting.dualsim.DualSimKeyDrawableType;
import com.baidu.diting.dualsim.DualSimManager;
import com.baidu.diting.dualsim.DualUtils;
import com.baidu.diting.dualsim.models.ISimInterface;
import com.baidu.diting.ui.widget.DialerListItemContentView;
import com.daldato.dxbb.DuphoneApplication;
import com.daldato.dxbb.R;
import com.daldato.dxbb.model.MergedCallLogModel;

/**
 * 呼叫几列表项的View绑定器
 */
public class CallLogItemViewBinder implements ViewBinder {

    private static final CallLogItemViewBinder instance = new CallLogItemViewBinder();

    public static final CallLogItemViewBinder getInstance() {
        return instance;
    }

    public static Drawable getSimDrawable(Context context, long id) {
        Drawable drawble = null;

        ISimInterface simInterface = DualSimManager.INSTANCE.getSimCard();

        if (simInterface != null) {
            switch (simInterface.getSimByCallLogId(id)) {
            case 0:

                drawble = DualUtils.getDrawable(DuphoneApplication.getInstance(), DualSimKeyDrawableType.CALL_LOG, true);
                break;
            case 1:

                drawble = DualUtils.getDrawable(DuphoneApplication.getInstance(), DualSimKeyDrawableType.CALL_LOG, false);
                break;

            default:
                break;
            }
        }

        return drawble;
    }

    @Override
    public void bind(View view, Object obj) {
        DialerListItemContentView contentView = (DialerListItemContentView) view.findViewById(R.id.content);
        contentView.setData(obj);
        // The cast requires obj to be a MergedCallLogModel; the content view has already received
        // the data before this point.
        final MergedCallLogModel callLog = (MergedCallLogModel) obj;
        // These tags are keyed by resource id, so each value is read back with getTag and the same
        // id.
        view.setTag(R.id.call_number, callLog.getNumber());
        view.setTag(R.id.call_name, callLog.getName());
        view.setTag(R.id.call_type, callLog.getType());
    }
}
