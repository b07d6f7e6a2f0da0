/*
 * Turns raw contact and call-log entries into display-ready list items. convertData posts a job to
 * HandlerHolder.workHandler that runs the current IConvertor over every item in place, then hands
 * the same list to an IConvertDataCallback through HandlerHolder.post. The default convertor fills
 * in location, SIM name and call count, and resolves a phone label when the call log has no name.
 * It then rewrites each item's display name, second line, name color and phone type. deepCopy lets
 * subclasses pass convertData a serialized copy, so in-place conversion leaves their stored lists
 * untouched.
 */
package com.baidu.diting.fragment.ui.contact;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.baidu.diting.dualsim.DualSimManager;
import com.baidu.diting.event.HandlerHolder;
import com.baidu.diting.timeline.db.bean.BaseContactInfo;
import com.baidu.duphone.jni.SearchResultModel;
import com.daldato.dxbb.DuphoneApplication;
import com.daldato.dxbb.R;
import com.daldato.dxbb.findnumber.FNManager;
import com.daldato.dxbb.model.CallLogModel;
import com.daldato.dxbb.model.MergedCallLogModel;
import com.daldato.dxbb.model.PhoneLabelModel;
import com.daldato.dxbb.stranger.model.MarkedStrangeNumberDataStore;
import com.daldato.dxbb.utils.PhoneLabelUtils;
import com.daldato.phonelocation.PhoneNumberUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * TODO:为适应不同的数据情景设计的数据管理基类。
 *
 */

public abstract class BaseDataManager {

    /**
     * Call type used only when counting calls for merged logs; while it is null, merged logs
     * report their total count rather than the missed count.
     */
    protected CallLogModel.CallType callType;

    /**
     * Conversion strategy applied to each item; if set to null, items pass through unchanged and
     * the success callback still fires.
     */
    private IConvertor convertor = new DefaultConvertor();

    private Handler getHandler() {
        return HandlerHolder.workHandler;
    }

    public void setCallType(CallLogModel.CallType type) {
        this.callType = type;
    }

    /**
     * Does nothing for a null list, so neither callback runs. Items are modified in place and the
     * same list object is passed to onConvertSucceeded. An exception from any item stops the loop
     * and calls onConvertFailed directly inside the work handler's job rather than through
     * HandlerHolder.post, leaving earlier items already converted.
     */
    public void convertData(final List<BaseContactInfo> list, final IConvertDataCallback callback) {
        if (list != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (convertor != null) {
                            for (BaseContactInfo contactInfo : list) {
                                convertor.convert(contactInfo);
                            }
                        }

                        // Success is delivered through HandlerHolder.post, a different route from
                        // the failure path below.
                        HandlerHolder.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onConvertSucceeded(list);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onConvertFailed();
                        }
                    }
                }
            });
        }
    }

    public void setConvertor(IConvertor convertor) {
        this.convertor = convertor;
    }

    /**
     * Round-trips the list through Java serialization in memory, so the result holds new element
     * objects that can be mutated without affecting src. Every element must be serializable;
     * otherwise writeObject throws and the caller gets the exception.
     */
    public static <T> List<T> deepCopy(List<T> src) throws IOException, ClassNotFoundException {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(byteOut);
        out.writeObject(src);

        ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
        ObjectInputStream in = new ObjectInputStream(byteIn);
        @SuppressWarnings("unchecked")
        List<T> dest = (List<T>) in.readObject();
        return dest;
    }

    /**
     * Strategy that fills in the display fields of one item in place; replaceable through
     * setConvertor.
     */
    public interface IConvertor {
        void convert(BaseContactInfo contact);
    }

    /**
     * Each convert call runs buildLocation, the SIM lookup, getCallCount and bindDisplay in that
     * order, all reading and writing fields of the same contact.
     */
    private class DefaultConvertor implements IConvertor {

        private static final String SEPARATOR = "  ";

        /**
         * Keeps a stored location. Otherwise it asks PhoneNumberUtils for one from the display
         * number, and if that also yields nothing, a display number of 7 or 8 characters gets the
         * fixed-number text. For example, an 8-character number with no known location shows the
         * fixed-number string, while a 10-character one keeps its empty value.
         */
        private String buildLocation(BaseContactInfo contact) {
            String location = contact.getLocation();
            CharSequence number = contact.getDisplayNumber();

            if (TextUtils.isEmpty(location) && !TextUtils.isEmpty(number)) {
                location = PhoneNumberUtils.getLocation(number.toString(), true);
            }

            if (TextUtils.isEmpty(location) && !TextUtils.isEmpty(number)) {
                if (number.length() == 7 || number.length() == 8) {
                    location = DuphoneApplication.getInstance().getString(R.string.call_type_fixed_number);
                }
            }

            return location;
        }

        /**
         * Only merged logs carry counts; the missed count is used for MISSED and the total count
         * otherwise. A count of 1 yields 0, so no count is shown, while 3 yields 3; a plain
         * CallLogModel always yields 0.
         */
        private int getCallCount(CallLogModel.CallType type, CallLogModel log) {
            if (log instanceof MergedCallLogModel) {
                MergedCallLogModel mergedLog = (MergedCallLogModel) log;
                int cnt;
                if (type == CallLogModel.CallType.MISSED) {
                    cnt = mergedLog.getMissedCount();
                } else {
                    cnt = mergedLog.getCallCount();
                }

                // Show call count only if the number > 1
                return (cnt > 1 ? cnt : 0);
            } else {
                return 0;
            }
        }

        private PhoneLabelModel getPhoneLabel(Context context, CallLogModel callLog) {
            return resolvePhoneLabel(context, callLog, null, false);
        }

        /**
         * Builds a PhoneLabelModel whose type tells bindDisplay how to show an unnamed number: 0
         * for none, 1 for a location-style label, 2 for a marked or queried label, 3 for the
         * 400/800 service-number text. A named call log goes straight to type 0 with a null label.
         * Lookups run in order: FNManager location, then the marked strange number store, then
         * PhoneLabelUtils.queryLabelModel only while no label is known; the first hit decides.
         */
        private PhoneLabelModel resolvePhoneLabel(Context context, CallLogModel callLog, String label, boolean queryFromNet) {
            PhoneLabelModel model = new PhoneLabelModel();
            model.setType(0);

            String number = callLog.getNumber();

            String name = callLog.getName();

            if (TextUtils.isEmpty(name)) {
                String location = FNManager.getInstance(context).getNumberLocation(number);
                if (!TextUtils.isEmpty(location)) {
                    label = location;
                    model.setType(1);
                } else {
                    String label1 = MarkedStrangeNumberDataStore.getLabelFor(number);
                    if (!TextUtils.isEmpty(label1)) {
                        label = label1;
                    }

                    if (TextUtils.isEmpty(label)) {// 本地没有，查询云端
                        PhoneLabelModel queryModel = PhoneLabelUtils.queryLabelModel(context, number);
                        if (queryModel != null) {
                            // A query result of type 1 or 2 is returned as is, skipping the prefix
                            // checks; any other type falls through.
                            switch (queryModel.getType()) {
                                case 1:
                                    model.setType(1);
                                    model.setLabel(queryModel.getLabel());
                                    return model;
                                case 2:
                                    model.setType(2);
                                    model.setLabel(queryModel.getLabel());
                                    return model;
                                default:
                                    break;
                            }
                        }
                    }

                    // A label from the marked store or the caller wins over the 400/800 prefix
                    // rules; an unlabeled number with neither prefix stays type 0.
                    if (!TextUtils.isEmpty(label)) {
                        model.setType(2);
                    } else if (number.startsWith("400")) {
                        label = context.getString(R.string.call_type_400_number);
                        model.setType(3);
                    } else if (number.startsWith("800")) {
                        label = context.getString(R.string.call_type_800_number);
                        model.setType(3);
                    }
                }
            } else
                label = null;

            label = "" + label;
            model.setLabel(label);

            return model;
        }

        /**
         * Chooses a display type from 0 to 5 and rewrites the item. Afterwards the item's display
         * name holds the main line, its display number holds the secondary line, and phone type
         * holds the chosen type. When no call log is given, the call type counts as MISSED, so
         * such items always get the missed color.
         */
        private void bindDisplay(Context context, BaseContactInfo contact, CallLogModel callLog, PhoneLabelModel phoneLableModel) {
            CharSequence displayName = contact.getDisplayName();
            CharSequence displayNumber = contact.getDisplayNumber();
            CallLogModel.CallType callType = callLog == null ? CallLogModel.CallType.MISSED : callLog.getType();

            String name = null;

            if (callLog != null) {
                name = callLog.getName();
            } else {
                name = contact.getName();
            }

            String number = null;

            if (callLog != null) {
                number = callLog.getNumber();
            } else {
                number = contact.getNumber();
            }

            String label = "";
            int type;
            int colorName = R.color.setting_titlebar_text;

            Resources res = context.getResources();

            String location = contact.getLocation();

            // Only unnamed call-log entries go through label resolution; named entries and items
            // without a call log fall to types 4 or 0 below.
            if (TextUtils.isEmpty(name) && callLog != null) {

                // 未传入标注时，先在本地查找
                if (phoneLableModel == null) {
                    phoneLableModel = getPhoneLabel(DuphoneApplication.getInstance(), callLog);
                }

                // Label types map onto display types: 1 to 1 (grey name, label as main line,
                // number as second line), 2 to 3, and 3 to 5.
                if (phoneLableModel.getType() == 1) {
                    colorName = R.color.color_666666;
                    type = 1;
                } else if (phoneLableModel.getType() == 2) {
                    type = 3;
                    label = phoneLableModel.getLabel();

                } else if (phoneLableModel.getType() == 3) {//400
                    type = 5;
                    label = phoneLableModel.getLabel();
                    // A cached label replaces the local one: the method re-runs with it and
                    // returns, so the rest of this pass is skipped. Without a cache hit, the item
                    // is flagged for a later search.
                    PhoneLabelModel cacheModel = PhoneLabelUtils.getCachedLabelModel(context, contact.getNumber());
                    if (cacheModel != null) {
                        bindDisplay(context, contact, callLog, cacheModel);
                        return;
                    }
                    contact.setNeedSearch(true);

                } else {
                    // 如果是隐藏号码
                    if (TextUtils.equals(number, "-1")) {
                        type = 5;
                        displayNumber = res.getString(R.string.call_log_text_hide_number);
                        label = res.getString(R.string.call_log_text_unknown_number);
                    } else if (TextUtils.equals(number, "-2")) {
                        type = 5;
                        displayNumber = res.getString(R.string.call_log_text_hide_number);
                        label = res.getString(R.string.call_log_text_private_number);
                    } else if (TextUtils.equals(number, "-3")) {
                        type = 5;
                        displayNumber = res.getString(R.string.call_log_text_hide_number);
                        label = res.getString(R.string.call_log_text_payphone_number);
                    } else if (callType == CallLogModel.CallType.INCOMING && number.length() < 5) {// 少于5位的来电号码
                        type = 5;
                        label = res.getString(R.string.call_log_text_v_number);
                    } else {
                        type = 2;
                        // A plain unnamed number gets the same cache check as the 400 branch
                        // above; otherwise it is flagged for search.
                        PhoneLabelModel cacheModel = PhoneLabelUtils.getCachedLabelModel(context, contact.getNumber());
                        if(cacheModel != null) {
                            bindDisplay(context, contact, callLog, cacheModel);
                            return;
                        }
                        contact.setNeedSearch(true);

                    }
                }

            } else if (TextUtils.isEmpty(displayNumber) && TextUtils.isEmpty(displayName)) {
                type = 4;
            } else {
                type = 0;
            }

            // The secondary line is built per type. For type 0, number 5551234 with location Paris
            // gives "5551234  Paris" on the second line and the contact name on the first.
            SpannableStringBuilder loc = new SpannableStringBuilder("");
            switch (type) {
                case 0:
                    loc.append(displayNumber).append(SEPARATOR).append(location);
                    displayNumber = displayName;
                    break;
                case 1:
                    loc.append(displayNumber);
                    displayNumber = phoneLableModel.getLabel();
                    break;
                case 2:
                    loc.append(location);
                    break;
                case 3:
                    loc.append(location);

                    if (!TextUtils.isEmpty(label)) {
                        contact.setPhoneLableName("" + label);
                    }
                    break;
                case 4:
                    displayNumber = res.getString(R.string.homepage_unkown_number);
                    break;
                case 5:
                    loc.append(label);
                    break;
                default:
                    displayNumber = "";
                    break;
            }

            // Missed and ring-once calls override whatever color was picked above, including the
            // grey of type 1.
            boolean isRed = (callType == CallLogModel.CallType.MISSED || callType == CallLogModel.CallType.RINGONCE);
            if (isRed) {
                colorName = R.color.c4;
            }
            contact.setNameColor(colorName);

            // displayNumber 此时为要显示的名称
            contact.setDisplayName(displayNumber);
            // Stores the secondary line built in loc, not a phone number.
            contact.setDisplayNumber(loc);
            contact.setPhoneType(type);
        }

        @Override
        public void convert(BaseContactInfo contact) {
            if (contact == null) {
                return;
            }

            // Search results are converted into contact form first and cleared of the search flag;
            // bindDisplay may set the flag again.
            if (contact instanceof SearchResultModel) {
                ((SearchResultModel) contact).convertToContactInfo();
                contact.setNeedSearch(false);
            }

            // Location is stored before bindDisplay because bindDisplay reads it back from the
            // contact for the secondary line.
            CallLogModel callLog = contact.getCallLog();

            // Set location.
            contact.setLocation(buildLocation(contact));

            // Set simcard name
            contact.setSimName(callLog != null ? DualSimManager.INSTANCE.getCallLogSim(callLog.getId()) : "");

            // Set call count
            contact.setCallCount(getCallCount(callType, callLog));

            // No label is passed in, so bindDisplay resolves one itself for unnamed call-log
            // entries.
            PhoneLabelModel phoneLabel = null;

            bindDisplay(DuphoneApplication.getInstance(), contact, callLog, phoneLabel);

        }

    }

    /**
     * Receives the results of convertData. Success arrives through HandlerHolder.post with the
     * converted list; failure is reported on the work handler right after the exception.
     */
    public interface IConvertDataCallback {

        void onConvertSucceeded(List<BaseContactInfo> list);

        void onConvertFailed();
    }
}
