/*
 * Shared base for dual-SIM plugins that looks up drawables and strings by name through a
 * RemoteResources instance. setContext has to run before getDrawable or getSimName, because it
 * creates the resources object both of them use. getDrawable turns each DrawableType into a
 * resource name string, using the SIM1 flag where a type has two variants. Subclasses can call
 * getSimName and getOperatorName to build labels.
 */
package com.daldato.dxbb.extension;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.daldato.extension.RemoteResources;

public abstract class BaseDualSimPlugin implements DualSimExtension {

    protected Context context;

    protected RemoteResources resources;

    @Override
    public Drawable getDrawable(DrawableType type, boolean isSIM1) {
        String id = null;

        switch (type) {
            case CALL_BUTTON_BG:
                id = isSIM1 ? "R.drawable.dual_sim_call_button_bg_primary"
                        : "R.drawable.dual_sim_call_button_bg_secondary";
                break;

            // The disabled background is shared by both SIMs, so isSIM1 has no effect for this
            // type.
            case CALL_BUTTON_BG_DISABLED:
                id = "R.drawable.dual_sim_call_button_bg_disabled";
                break;

            case CALL_BUTTON_BG_NORMAL:
                id = isSIM1 ? "R.drawable.dual_sim_call_button_bg_normal_primary"
                        : "R.drawable.dual_sim_call_button_bg_normal_secondary";
                break;

            case CALL_BUTTON_BG_PRESSED:
                id = isSIM1 ? "R.drawable.dual_sim_call_button_bg_pressed_primary"
                        : "R.drawable.dual_sim_call_button_bg_pressed_secondary";
                break;

            case SIM:
                id = isSIM1 ? "R.drawable.dual_sim_primary" : "R.drawable.dual_sim_secondary";
                break;
            case CALL_BUTTON:
                id = isSIM1 ? "R.drawable.dual_sim_call_button_1_primary"
                        : "R.drawable.dual_sim_call_button_2_secondary";
                break;

            case CALL_LOG:
                id = isSIM1 ? "R.drawable.dual_sim_list_icon_1_primary"
                        : "R.drawable.dual_sim_list_icon_2_secondary";
                break;

            default:
                break;
        }

        // Lookup goes by the resource name string rather than an integer R constant, through the
        // RemoteResources object built in setContext.
        return resources.getDrawable(id);
    }

    @Override
    public void setContext(Context context) {
        this.context = context;

        // The resources object is rebuilt for every context passed in and is tied to this plugin
        // instance.
        resources = RemoteResources.create(context, this);
    }

    protected String getSimName(boolean isSIM1) {
        String id = isSIM1 ? "R.string.primary_name" : "R.string.secondary_name";
        return resources.getString(id);
    }

    /**
     * Maps an operator code to a display name by exact string match. Three codes give the first
     * name, and one code each gives the second and the third. Null or any other code returns the
     * fallback string. For example, "46001" returns the second name and "46099" returns the
     * fallback.
     */
    protected String getOperatorName(String operatorNumeric) {
        if (operatorNumeric == null) {
            return "未知卡";
        }
        if (operatorNumeric.equals("46000") || operatorNumeric.equals("46002")
                || operatorNumeric.equals("46007")) {
            return "中国移动";
        } else if (operatorNumeric.equals("46001")) {
            return "中国联通";
        } else if (operatorNumeric.equals("46003")) {
            return "中国电信";
        }
        return "未知卡";
    }
}
