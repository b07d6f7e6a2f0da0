/*
 * Dialing helpers that pass a number to ContactUtils.call, either unchanged or after IpDialUtils
 * has rewritten it.
 */
package com.baidu.diting.fragment.ui.contact;

import android.content.Context;

import com.daldato.dxbb.ipdial.IpDialUtils;
import com.daldato.dxbb.utils.ContactUtils;

public final class ContactUtil {

    public static void callNumber(Context context, String phoneNumber) {

        ContactUtils.call(context, phoneNumber);

    }

    /** 若已开启IP拨号则给号码加上IP前缀后拨号 */
    public static void dialWithIpPrefix(Context context, String number) {
        ContactUtils.call(context, IpDialUtils.isIpDialEnabled() ? IpDialUtils
                .applyIpDial(number) : number);
    }
}
