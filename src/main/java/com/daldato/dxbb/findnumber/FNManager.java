/*
 * Singleton built from the application context on the first getInstance call; it turns phone
 * numbers into display text. It maps special number values to resource labels, resolves a location
 * through NaiveLocationCodec, and reads a yellow-page name from cached cloud marks. The methods
 * share no state beyond the stored context and may be called in any order.
 */
package com.daldato.dxbb.findnumber;

import android.content.Context;
import android.content.res.Resources;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.baidu.diting.dao.CloudNumberMarkEntity;
import com.baidu.diting.dao.CloudNumberMarkEntityLoader;
import com.daldato.dxbb.R;
import com.daldato.phonelocation.codec.NaiveLocationCodec;

public class FNManager {
    private static FNManager instance;

    private Context context;

    private FNManager(Context context) {
        this.context = context;
    }

    /**
     * Only the application context is kept. Later calls return the first instance whatever context
     * they pass.
     */
    public static FNManager getInstance(Context context) {
        if (instance == null) {
            instance = new FNManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 特殊号码的标签
     */
    public String getSpecialNumberLabel(Resources res, String numberValue) {
        // "-1", "-2" and "-3" map to their resource strings; any other value, null included, gives
        // null.
        return TextUtils.equals(numberValue, "-1") ? res.getString(R.string.unknown_number)
                : TextUtils.equals(numberValue, "-2") ? res.getString(R.string.private_number)
                        : TextUtils.equals(numberValue, "-3") ? res
                                .getString(R.string.payphone_number) : null;

    }

    /**
     * 根据手机号获取所在地
     * @param number 手机号
     * @return 手机号所在地，如果不能解析，则返回空串，如果number为null 返回null
     */
    public String getNumberLocation(String number) {
        if (number == null) {
            return null;
        } else {
            // With separators stripped, a number written with dashes or spaces looks up the same
            // as its bare digits.
            number = PhoneNumberUtils.stripSeparators(number);

            NaiveLocationCodec codec = NaiveLocationCodec.getInstance();
            String loc = codec.getLocation(number);
            if (TextUtils.isEmpty(loc)) {
                loc = "";
            }
            return loc;
        }
    }

    /**
     * The yellow-page name of a number: the place that the cloud lookup found for it, when that
     * is cached; otherwise null.
     */
    public String getNumberLabel(String number) {
        CloudNumberMarkEntity entity = CloudNumberMarkEntityLoader.getInstance().getCachedEntity(number);
        // Only a cached entity whose type is TYPE_POI yields a name; an uncached number or a
        // missing or other type gives null.
        if (entity != null && entity.getType() != null
                && entity.getType() == CloudNumberMarkEntityLoader.TYPE_POI) {
            return entity.getMarkName();
        }
        return null;
    }
}
