/*
 * Gathers the user's statistics into ten labelled rows of three row types, found by id after
 * inflation. onFinishInflate gives each row its title, plus a unit hint and a content colour for
 * the first type or an icon for the second type. After that, the public setters only write the
 * value text. The setters therefore need onFinishInflate to have run, and the layout must hold
 * each id used here with the matching row class, or the casts fail.
 */
package com.daldato.dxbb.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.daldato.dxbb.R;

/**
 * The self frame to show user's information.
 */
public class WidgetSelfFrame extends LinearLayout {
    // DialerUseDays
    private WidgetSettingItem1 dialerUseDays;
    // Contacts Count
    private WidgetSettingItem1 contactCount;
    // Search Delay
    private WidgetSettingItem1 searchDelay;
    // Call Count
    private WidgetSettingItem1 callCount;
    // Call Connected
    private WidgetSettingItem1 callConnected;
    // Call In Time
    private WidgetSettingItem2 callInTime;
    // Call Out Time
    private WidgetSettingItem2 callOutTime;
    // Number Recognize Count
    private WidgetSettingItem3 recognizeCount;
    // Number Report Count
    private WidgetSettingItem3 reportCount;
    // Help Recognize Count
    private WidgetSettingItem3 helpRecognizeCount;

    public WidgetSelfFrame(Context context) {
        super(context);
    }

    public WidgetSelfFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fixed titles, hints, colours and icons are applied once here, so callers later pass only
     * values.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        dialerUseDays = (WidgetSettingItem1) findViewById(R.id.dialer_uses_days);
        dialerUseDays.setTitle(R.string.dialer_uses_days_title);
        dialerUseDays.setHint(R.string.setting_item_hint_tian);
        // The first-type rows share three content colours: use days and call count use colour 1,
        // contacts count uses colour 2, and search delay and calls connected use colour 3.
        dialerUseDays.setContentColor(
                getResources().getColor(R.color.setting_content_color_1));

        contactCount = (WidgetSettingItem1) findViewById(R.id.contact_count);
        contactCount.setTitle(R.string.contacts_count_title);
        contactCount.setHint(R.string.setting_item_hint_ge);
        contactCount.setContentColor(
                getResources().getColor(R.color.setting_content_color_2));

        searchDelay = (WidgetSettingItem1) findViewById(R.id.search_delay);
        searchDelay.setTitle(R.string.search_delay_title);
        searchDelay.setHint(R.string.setting_item_hint_miao);
        searchDelay.setContentColor(
                getResources().getColor(R.color.setting_content_color_3));

        callCount = (WidgetSettingItem1) findViewById(R.id.call_count);
        callCount.setTitle(R.string.call_count_title);
        callCount.setHint(R.string.setting_item_hint_ge);
        callCount.setContentColor(
                getResources().getColor(R.color.setting_content_color_1));

        callConnected = (WidgetSettingItem1) findViewById(R.id.call_connected);
        callConnected.setTitle(R.string.call_connected_title);
        callConnected.setHint(R.string.setting_item_hint_wei);
        callConnected.setContentColor(
                getResources().getColor(R.color.setting_content_color_3));

        callInTime = (WidgetSettingItem2) findViewById(R.id.call_in_time);
        callInTime.setTitle(R.string.call_in_title);
        callInTime.setIcon(R.drawable.widget_icon_callin);

        callOutTime = (WidgetSettingItem2) findViewById(R.id.call_out_time);
        callOutTime.setTitle(R.string.call_out_title);
        callOutTime.setIcon(R.drawable.widget_icon_callout);

        // The third-type rows take only a title, with no hint, colour or icon.
        recognizeCount = (WidgetSettingItem3) findViewById(R.id.recognize_count);
        recognizeCount.setTitle(R.string.recognize_count_title);
        reportCount = (WidgetSettingItem3) findViewById(R.id.report_count);
        reportCount.setTitle(R.string.report_count_title);
        helpRecognizeCount = (WidgetSettingItem3) findViewById(R.id.help_recognize_count);
        helpRecognizeCount.setTitle(R.string.help_recognize_count_title);
    }

    public void setDialerUseDays(long content) {
        // The long is written in decimal, so 42 is shown as "42".
        dialerUseDays.setContent(String.valueOf(content));
    }

    public void setContactsCount(int count) {
        contactCount.setContent(String.valueOf(count));
    }

    /**
     * Takes text that is already formatted, unlike the numeric setters, so the caller decides
     * units and precision.
     */
    public void setSearchDelay(String delay) {
        searchDelay.setContent(delay);
    }

    public void setCallInTime(int hours, int minutes) {
        // Both call-time setters fill the same format string with hours first and minutes second;
        // for example, 2 and 5 become the first and second format arguments.
        String res = getResources().getString(R.string.setting_item_hint_call);
        callInTime.setContent(String.format(res, hours, minutes));
    }

    public void setCallOutTime(int hours, int minutes) {
        String res = getResources().getString(R.string.setting_item_hint_call);
        callOutTime.setContent(String.format(res, hours, minutes));
    }

    public void setRecognizeCount(int count) {
        recognizeCount.setContent(String.valueOf(count));
    }

    public void setReportCount(int count) {
        reportCount.setContent(String.valueOf(count));
    }

    public void setHelpRecognizeCount(int count) {
        helpRecognizeCount.setContent(String.valueOf(count));
    }

    /**
     * Like setSearchDelay, the count arrives as a string and is shown as given.
     */
    public void setCallCount(String count) {
        callCount.setContent(count);
    }

    public void setCallConnectedCount(int count) {
        callConnected.setContent(String.valueOf(count));
    }
}
