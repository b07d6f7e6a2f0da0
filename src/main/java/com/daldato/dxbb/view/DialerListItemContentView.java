/*
 * Draws one row of a dialer list straight onto the canvas, either a recent-call entry or a search
 * result, without child views. setData picks the mode and stores the item, and onDraw dispatches
 * on that mode. In call-log mode every draw runs layoutCallLog, which rebuilds all strings, colors
 * and positions from the entry, the lookup helpers and resource margins. It then shortens the name
 * so the call count clears the time. Search mode draws two lines taken from the result's extras
 * and colors each ForegroundColorSpan range. Paints and Rects are created once and reused by every
 * draw.
 */
package com.daldato.dxbb.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.daldato.locator.NumberLocator;
import com.daldato.search.model.SearchResult;
import com.daldato.dxbb.R;
import com.daldato.dxbb.list.ListMode;
import com.daldato.dxbb.calllog.CallLogEntry;
import com.daldato.dxbb.calllog.CallType;
import com.daldato.dxbb.extension.DualSimExtension;
import com.daldato.dxbb.extension.DualSimExtension.DrawableType;
import com.daldato.dxbb.extension.DualSimExtension.Sim;
import com.daldato.dxbb.extension.DualSimExtensionManager;
import com.daldato.dxbb.findnumber.NumberLookup;
import com.daldato.dxbb.util.AvatarLoader;
import com.daldato.dxbb.util.CallTimeFormatter;
import com.daldato.dxbb.stranger.lookup.StrangerLookup;

import java.util.Map;
import java.util.TimeZone;

/**
 * 搜索结果、最近通话列表项布局
 */
public class DialerListItemContentView extends View {

    /**
     * Chosen by setData and read by onDraw. Anything that is not a SearchResult counts as a
     * call-log item.
     */
    private ListMode listMode = ListMode.CALL_LOG;

    /**
     * Passed to AvatarLoader.load each time a new call-log entry is bound.
     */
    private LabelCallback callback = new LabelCallbackImpl(this);

    // 最近通话相关项
    private Paint typePaint; // 类型
    /**
     * Each paint's color is set again on every layout for the missed or ring-once cases, so a
     * reused row does not keep red from an earlier entry.
     */
    private Paint namePaint; // 姓名
    private Paint numberPaint; // 号码
    private Paint timePaint; // 时间
    private Paint countPaint; // 最近通话次数 (num)
    private Paint tagPaint; // 归属地等
    private Paint labelTextPaint; // 骚扰电话标记文字画笔
    private Paint labelBgPaint; // 骚扰电话标记背景画笔

    /**
     * Scratch rectangles filled by getTextBounds; their widths and heights drive the positions
     * below.
     */
    private Rect typeBounds;
    private Rect nameBounds;
    private Rect numberBounds;
    private Rect timeBounds;
    private Rect tagBounds;
    private Rect labelBounds; // 骚扰电话标记文字大小
    private Rect countBounds;

    private Drawable simIcon; // sim卡标识
    private Drawable callTypeIcon; // 呼叫类型
    private Drawable reportIcon; // 骚扰电话标识

    /**
     * 拨打按钮宽度
     */
    private int callButtonWidth;

    /**
     * 内容区域宽度
     */
    private float contentWidth;

    private String callTypeText; // 呼叫类型
    private String nameText; // 姓名
    private String numberText; // 号码
    private String timeText; // 时间
    private String tagText; // 归属地等
    private String countText; // 最近通话次数

    /**
     * Positions computed by layoutCallLog. Text Y values are baselines for drawText, which is why
     * each one adds the text height to a top margin.
     */
    private float simIconX;
    private float simIconY;

    private float iconX;
    private float iconY;

    private float typeX;
    private float typeY;

    private float nameX;
    private float nameY;

    private float numberX;
    private float numberY;

    private float timeX;
    private float timeY;

    private float tagX;
    private float tagY;

    private float labelIconX;
    private float labelIconY;
    private float labelBoxX;
    private float labelBoxY;
    private float labelX;
    private float labelY;

    private float countX;
    private float countY;

    /**
     * 名字距离左侧位置
     */
    private int nameMarginLeft;
    /**
     * 名字距离头部距离
     */
    private int nameMarginTop;
    /**
     * 图标离左侧位置
     */
    private int iconMarginLeft;
    /**
     * 图标离顶部位置
     */
    private int iconMarginTop;

    /**
     * 时长离图标间距
     */
    private int durationMarginTop;

    /**
     * sim离顶部位置
     */
    private int simMarginTop;

    /**
     * 日期离顶部位置
     */
    private int dateMarginTop;

    /**
     * sim离日期间距
     */
    private int simMarginDateRight;

    /**
     * sim离右侧边距
     */
    private int simMarginRight;

    /**
     * 次数离日期最小间距
     */
    private int countMarginDateMin;

    /**
     * 名字与次数间距
     */
    private int nameMarginCount;

    /**
     * 名字和号码间距
     */
    private int nameNumberMargin;

    private int searchTextMarginBottom;
    private int searchTextMarginTop;
    private int searchTextMarginLeft;

    /**
     * 是否显示了标记
     */
    private boolean strangerLabelShown = false;

    /**
     * 是否定位成功
     */
    private boolean numberLocated = false;
    /**
     * The bound entry. It stays set after the view switches to search mode, and getData still
     * returns it.
     */
    private CallLogEntry callLogEntry;
    /**
     * Count picked by call type in layoutCallLog; the "(n)" suffix is drawn only when it is above
     * 1.
     */
    private int callCount;
    private SearchResult searchResult;

    private Paint searchTopPaint;
    private Paint searchBottomPaint;
    private Rect searchBounds;

    private float searchTopX;
    private float searchTopY;
    private float searchBottomX;
    private float searchBottomY;

    /**
     * Package-private, so other classes in this package can reach it. getDisplayNumber reuses it
     * as a fallback and keeps it across redraws, and setCallLogData clears it when a new entry is
     * bound.
     */
    String strangerLabel;

    public DialerListItemContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialerListItemContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    public DialerListItemContentView(Context context) {
        this(context, null);
    }

    private void initialize(Context context) {
        // Text sizes are scaled by scaledDensity so they follow the user's font scale: 12 at
        // scaledDensity 3 gives 36 px.
        float density = getContext().getResources().getDisplayMetrics().density;
        float scaledDensity = getContext().getResources().getDisplayMetrics().scaledDensity;

        Resources res = context.getResources();

        initCallLogPaints(res, density, scaledDensity);
        initSearchPaints(res, density, scaledDensity);

        // Uses the full display width, not the view's measured width. Right-aligned items are
        // therefore placed against the screen edge minus the call button.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        // For example, a 1080 px screen with a 144 px button gives a content width of 936.
        contentWidth = metrics.widthPixels - callButtonWidth;
    }

    /**
     * Reads every call-log margin as pixel sizes and builds one anti-aliased paint per text
     * element. Colors set here are only defaults, since layoutCallLog overwrites several of them.
     */
    private void initCallLogPaints(Resources res, float density, float scaledDensity) {
        // 拨打按钮宽度
        callButtonWidth = res.getDimensionPixelSize(
                R.dimen.dialer_list_item_call_button_width);

        nameMarginTop = res.getDimensionPixelSize(R.dimen.call_log_name_margin_parent_top);
        iconMarginLeft = res.getDimensionPixelSize(R.dimen.call_log_icon_margin_left);
        iconMarginTop = res.getDimensionPixelSize(R.dimen.call_log_icon_margin_top);
        nameMarginLeft = res.getDimensionPixelSize(R.dimen.call_log_name_margin_parent_left);
        durationMarginTop = res.getDimensionPixelSize(R.dimen.call_log_duration_margin_icon_top);
        simMarginTop = res.getDimensionPixelSize(R.dimen.call_log_sim_margin_top);
        dateMarginTop = res.getDimensionPixelSize(R.dimen.call_log_date_margin_top);
        simMarginDateRight = res.getDimensionPixelSize(R.dimen.call_log_sim_margin_date_right);
        simMarginRight = res.getDimensionPixelSize(R.dimen.call_log_sim_margin_right);
        nameMarginCount = res.getDimensionPixelSize(R.dimen.call_log_name_margin_count);
        countMarginDateMin = res.getDimensionPixelSize(R.dimen.call_log_count_margin_date_min);
        nameNumberMargin = res.getDimensionPixelSize(R.dimen.call_log_name_number_margin);

        typePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        typePaint.setColor(res.getColor(R.color.list_item_text_color_secondary));
        typePaint.setTextSize(12f * scaledDensity);

        namePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        namePaint.setColor(res.getColor(R.color.list_item_text_color_primary));
        namePaint.setTextSize(18f * scaledDensity);

        numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        numberPaint.setColor(res.getColor(R.color.list_item_text_color_secondary));
        numberPaint.setTextSize(12f * scaledDensity);

        timePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        timePaint.setColor(res.getColor(R.color.list_item_text_color_aux2));
        timePaint.setTextSize(12f * scaledDensity);

        tagPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tagPaint.setColor(res.getColor(R.color.list_item_text_color_aux2));
        tagPaint.setTextSize(12f * scaledDensity);

        countPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        countPaint.setColor(res.getColor(R.color.list_item_text_color_aux1));
        countPaint.setTextSize(12f * scaledDensity);

        labelTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelBgPaint.setColor(res.getColor(R.color.marked_label_bg_normal));
        labelTextPaint.setColor(Color.WHITE);
        labelTextPaint.setTextSize(12f * scaledDensity);

        typeBounds = new Rect();
        nameBounds = new Rect();
        numberBounds = new Rect();
        timeBounds = new Rect();
        tagBounds = new Rect();
        countBounds = new Rect();
        labelBounds = new Rect();

        // The report icon's intrinsic size sets the label badge geometry in layoutCallLog and
        // drawCallLog.
        reportIcon = res.getDrawable(R.drawable.unknown_number_report_icon);
    }

    /**
     * Search-mode setup: margins plus an 18-scaled black top paint and a 12-scaled black bottom
     * paint. One searchBounds rectangle serves both lines.
     */
    public void initSearchPaints(Resources res, float density, float scaledDensity) {
        searchTextMarginBottom = res.getDimensionPixelSize(R.dimen.search_result_top_buttom_text_margin);
        searchTextMarginTop = res.getDimensionPixelSize(R.dimen.search_result_top_text_margin_top);
        searchTextMarginLeft = res.getDimensionPixelSize(R.dimen.search_result_top_text_margin_left);
        searchTopPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        searchTopPaint.setColor(Color.BLACK);
        searchTopPaint.setTextSize(18f * scaledDensity);

        searchBounds = new Rect();

        searchBottomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        searchBottomPaint.setColor(Color.BLACK);
        searchBottomPaint.setTextSize(12f * scaledDensity);
    }

    /**
     * Any non-SearchResult is cast to CallLogEntry, so another type fails with a
     * ClassCastException.
     */
    public void setData(Object obj) {
        if (obj instanceof SearchResult) {
            listMode = ListMode.SEARCH;
            setSearchResultData((SearchResult) obj);
        } else {
            listMode = ListMode.CALL_LOG;
            setCallLogData((CallLogEntry) obj);
        }
    }

    /**
     * Resets the stranger-label state so a recycled row shows nothing from its previous entry. It
     * requests a redraw, then starts the avatar load with the shared callback.
     */
    private void setCallLogData(CallLogEntry callLogEntry) {
        this.callLogEntry = callLogEntry;

        strangerLabel = "";
        numberLocated = false;
        strangerLabelShown = false;

        invalidate();

        AvatarLoader.load(getContext(), callLogEntry.getNumber(), callback);
    }

    /**
     * Only stores the result and redraws. Layout for search mode happens inside drawSearchText.
     */
    public void setSearchResultData(SearchResult searchResult) {
        this.searchResult = searchResult;

        invalidate();
    }

    public CallLogEntry getData() {
        return callLogEntry;
    }

    @SuppressWarnings("deprecation")
    private void layoutCallLog(CallLogEntry callLogEntry) {
        Context context = getContext();
        Resources res = context.getResources();

        CallType callType = callLogEntry.getCallType();
        nameText = callLogEntry.getName();
        String number = callLogEntry.getNumber();

        // An empty name falls back to the raw number, and the checks below can override it.
        if (TextUtils.isEmpty(nameText)) {
            nameText = number;
        }

        // The sentinel numbers -1, -2 and -3 each swap the name for their own string resource.
        // Their number line later becomes call_log_text_hide_number.
        if (TextUtils.equals(number, "-1")) {
            nameText = res.getString(R.string.call_log_text_unknown_number);
        } else if (TextUtils.equals(number, "-2")) {
            nameText = res.getString(R.string.call_log_text_private_number);
        } else if (TextUtils.equals(number, "-3")) {
            nameText = res.getString(R.string.call_log_text_payphone_number);
        }

        ColorStateList colorPrimary = res
                .getColorStateList(R.color.list_item_text_color_primary);
        ColorStateList colorSecondary = res
                .getColorStateList(R.color.list_item_text_color_secondary);

        callTypeIcon = res.getDrawable(getCallTypeIcon(callType));

        iconX = iconMarginLeft;
        iconY = iconMarginTop;

        // Ring-once and missed calls show a type string; every other call shows its formatted
        // duration.
        if (callType == CallType.RINGONCE) {
            callTypeText = res.getString(R.string.call_type_ringonce);
        } else {
            callTypeText = callType == CallType.MISSED ? res
                    .getString(R.string.call_type_missed) : CallTimeFormatter.formatDuration(callLogEntry
                    .getDuration());
        }

        if (callType == CallType.MISSED || callType == CallType.RINGONCE) {
            typePaint.setColor(Color.RED);
        } else {
            typePaint.setColor(colorPrimary.getDefaultColor());
        }

        typePaint.getTextBounds(callTypeText, 0, callTypeText.length(),
                typeBounds);

        // 时长居中
        typeX = (nameMarginLeft - typeBounds.width()) / 2;
        // Places the type baseline under the call-type icon: icon top, plus the gap, plus the icon
        // height, plus the text height.
        typeY = iconY + durationMarginTop + callTypeIcon.getIntrinsicHeight() + typeBounds.height();

        if (callType == CallType.MISSED || callType == CallType.RINGONCE) {
            namePaint.setColor(Color.RED);
        } else {
            namePaint.setColor(colorPrimary.getDefaultColor());
        }

        namePaint.getTextBounds(nameText, 0, nameText.length(), nameBounds);

        nameX = nameMarginLeft;
        nameY = nameMarginTop + nameBounds.height();

        simIcon = getSimIcon(context, callLogEntry.getId());
        simIconY = simMarginTop;

        // The time shown is the entry date minus its duration.
        timeText = CallTimeFormatter.formatTime(context,
                callLogEntry.getDate() - callLogEntry.getDuration(), System.currentTimeMillis(),
                TimeZone.getDefault());
        timePaint.getTextBounds(timeText, 0, timeText.length(), timeBounds);

        timeY = dateMarginTop + timeBounds.height();

        // With a SIM icon the time sits left of it. For example, a content width of 1000, a right
        // margin of 20 and an icon width of 30 give simIconX 950. A time width of 100 and a gap of
        // 10 then give timeX 840. Without an icon the time is right-aligned at contentWidth minus
        // the right margin.
        if (simIcon != null) {
            simIconX = contentWidth - simMarginRight - simIcon.getIntrinsicWidth();
            timeX = simIconX - timeBounds.width() - simMarginDateRight;
        } else {
            simIconX = contentWidth;
            timeX = contentWidth - simMarginRight - timeBounds.width();
        }

        // Must come before the tag step, because it may set numberLocated and the stranger label.
        numberText = getDisplayNumber(context, number, callLogEntry);

        if (TextUtils.equals(number, "-1")) {
            numberText = res.getString(R.string.call_log_text_hide_number);
        } else if (TextUtils.equals(number, "-2")) {
            numberText = res.getString(R.string.call_log_text_hide_number);
        } else if (TextUtils.equals(number, "-3")) {
            numberText = res.getString(R.string.call_log_text_hide_number);
        } else if (callType == CallType.INCOMING && number.length() < 5) {
            numberText = res.getString(R.string.call_log_text_v_number);
        }

        if (callType == CallType.MISSED || callType == CallType.RINGONCE) {
            numberPaint.setColor(Color.RED);
        } else {
            numberPaint.setColor(colorSecondary.getDefaultColor());
        }

        numberPaint.getTextBounds(numberText, 0, numberText.length(),
                numberBounds);

        numberX = nameX;
        numberY = nameY + nameNumberMargin + numberBounds.height();

        // When NumberLookup found a name, the location is left out. A 7 or 8 digit number can
        // still receive the fixed-number text below.
        if (numberLocated) {
            tagText = "";
        } else {
            tagText = NumberLocator.getLocation(number);
            if (TextUtils.isEmpty(tagText)) {
                tagText = "";
            }
        }

        // 显示固话
        if (TextUtils.isEmpty(tagText) && (number.length() == 7 || number.length() == 8)) {
            tagText = context.getString(R.string.call_type_fixed_number);
        }

        tagPaint.getTextBounds(tagText, 0, tagText.length(), tagBounds);
        // The tag is right-aligned with the same right margin and shares the number's baseline.
        tagX = contentWidth - simMarginRight - tagBounds.width();
        tagY = numberY;

        // Badge geometry under the name uses raw pixel offsets (9, 6, 4, 2) that are not scaled by
        // density.
        labelBoxX = nameX;
        labelBoxY = nameY + 9;
        labelIconX = nameX + 6;
        labelIconY = labelBoxY + 4;
        labelX = labelIconX + reportIcon.getIntrinsicWidth() + 6;
        labelY = labelIconY + reportIcon.getIntrinsicHeight() - 2;

        // The count matches the row's type: ring-once count, missed count, or total call count.
        if (callType == CallType.RINGONCE) {
            callCount = callLogEntry.getRingOnceCount();
        } else if (callType == CallType.MISSED) {
            callCount = callLogEntry.getMissedCount();
        } else {
            callCount = callLogEntry.getCallCount();
        }

        countText = "(" + callCount + ")";

        // Only MISSED turns the count red; RINGONCE uses the secondary color here, unlike the
        // other paints.
        countPaint.setColor(callType == CallType.MISSED ? Color.RED : colorSecondary.getDefaultColor());
        countPaint.getTextBounds(countText, 0, countText.length(), countBounds);
        countX = nameX + nameMarginCount + nameBounds.width();
        countY = nameY - 1;

        // Shortens the name when the count would run past the time. Example: timeX 600, min gap
        // 10, count width 30, name gap 8 and nameX 72 leave 480 px. A 600 px name of 20 chars
        // averages 30 px per char, so allowed is 16 and the name becomes 15 chars plus ".".
        if (countX + countBounds.width() > timeX) {
            int allowed =
                    (int) ((timeX - countMarginDateMin - countBounds.width() - nameMarginCount - nameX) / (nameBounds
                            .width() / nameText.length()));
            int newTextLen = Math.min(allowed, nameText.length());
            // One char is dropped to make room for the trailing ".", so the result has newTextLen
            // chars. With no room left the name is kept whole.
            if (newTextLen > 0) {
                nameText = nameText.substring(0, newTextLen - 1) + ".";
            }

            // Measures the shortened name again and moves the count to follow it.
            namePaint.getTextBounds(nameText, 0, nameText.length(), nameBounds);
            countX = nameX + nameMarginCount + nameBounds.width();
        }
    }

    /**
     * Only INCOMING and OUTGOING have their own icons; every other type, missed and ring-once
     * included, uses list_icon_missed.
     */
    private int getCallTypeIcon(CallType callType) {
        int resId;
        switch (callType) {
            case INCOMING:
                resId = R.drawable.list_icon_callin;
                break;
            case OUTGOING:
                resId = R.drawable.list_icon_callout;
                break;
            default:
                resId = R.drawable.list_icon_missed;
                break;
        }
        return resId;
    }

    /**
     * Asks the dual-SIM extension which SIM logged the call. PRIMARY and SECONDARY map to the
     * extension's call-log drawable with true or false. Any other SIM value, or no extension,
     * returns null.
     */
    private Drawable getSimIcon(Context context, long id) {
        Drawable iconDrawable = null;
        DualSimExtension dualSimExtension = DualSimExtensionManager
                .getInstance(context).getDualSimExtension();
        if (dualSimExtension != null) {
            dualSimExtension.setContext(context);
            Sim sim = dualSimExtension.getSimForCallLog(id);
            switch (sim) {
                case PRIMARY:
                    iconDrawable = dualSimExtension.getDrawable(
                            DrawableType.CALL_LOG, true);
                    break;
                case SECONDARY:
                    iconDrawable = dualSimExtension.getDrawable(
                            DrawableType.CALL_LOG, false);
                    break;
            }
        }

        return iconDrawable;
    }

    /**
     * With a contact name, the number line is just the number. Without one, it tries NumberLookup
     * first, which marks the number as located. Then it tries StrangerLookup, then the label kept
     * from the last layout. Any label found is stored and flagged for the badge. Nothing found
     * falls back by prefix to the 400, 800 or stranger text.
     */
    private String getDisplayNumber (Context context, String number, CallLogEntry callLogEntry) {
        String display;

        if (TextUtils.isEmpty(callLogEntry.getName())) {
            display = NumberLookup.getInstance(context).findName(number);

            if (TextUtils.isEmpty(display)) {
                display = StrangerLookup.getLabel(number);

                if (TextUtils.isEmpty(display)) {
                    display = strangerLabel;
                }

                if (!TextUtils.isEmpty(display)) {
                    strangerLabel = display;
                    strangerLabelShown = true;
                }
            } else {
                numberLocated = true;
            }

            if (TextUtils.isEmpty(display)) {
                if (number.startsWith("400")) {
                    display = context.getString(R.string.call_type_400_number);
                } else if (number.startsWith("800")) {
                    display = context.getString(R.string.call_type_800_number);
                } else {
                    display = context.getString(R.string.call_type_strange_number);
                }
            }
        } else {
            display = number;
        }

        return display;
    }

    /**
     * Takes the sizes offered by the parent, bounded by the suggested minimums. The content is
     * drawn at fixed offsets and does not affect measurement.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(
                getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (listMode == ListMode.SEARCH) {
            drawSearchResult(canvas);
        } else {
            drawCallLog(canvas);
        }
    }

    /**
     * Does nothing until an entry is bound. The badge replaces the number line only when a
     * non-empty label has been flagged by getDisplayNumber.
     */
    private void drawCallLog(Canvas canvas) {
        if (callLogEntry != null) {
            layoutCallLog(callLogEntry);

            int l, t, r, b;
            l = (int) iconX;
            t = (int) iconY;
            r = l + callTypeIcon.getIntrinsicWidth();
            b = t + callTypeIcon.getIntrinsicHeight();
            callTypeIcon.setBounds(l, t, r, b);
            callTypeIcon.draw(canvas);

            canvas.drawText(callTypeText, typeX, typeY, typePaint);
            canvas.drawText(nameText, nameX, nameY, namePaint);
            if (callCount > 1) {
                canvas.drawText(countText, countX, countY, countPaint);
            }

            if (!TextUtils.isEmpty(strangerLabel) && strangerLabelShown) {
                // The badge rectangle extends 6 px past the label text and is 9 px taller than the
                // report icon, giving a 2 px corner radius around icon and text.
                labelTextPaint.getTextBounds(strangerLabel, 0, strangerLabel.length(), labelBounds);
                RectF rect = new RectF();
                rect.set(labelBoxX, labelBoxY, labelX + labelBounds.width() + 6,
                        labelBoxY + reportIcon.getIntrinsicHeight() + 9);
                canvas.drawRoundRect(rect, 2, 2, labelBgPaint);

                l = (int) labelIconX;
                t = (int) labelIconY;
                r = l + reportIcon.getIntrinsicWidth();
                b = t + reportIcon.getIntrinsicHeight();
                reportIcon.setBounds(l, t, r, b);
                reportIcon.draw(canvas);

                canvas.drawText(strangerLabel, labelX, labelY, labelTextPaint);
            } else {
                canvas.drawText(numberText, numberX, numberY, numberPaint);
            }
            canvas.drawText(timeText, timeX, timeY, timePaint);
            canvas.drawText(tagText, tagX, tagY, tagPaint);

            if (simIcon != null) {
                l = (int) simIconX;
                t = (int) simIconY;
                r = l + simIcon.getIntrinsicWidth();
                b = t + simIcon.getIntrinsicHeight();
                simIcon.setBounds(l, t, r, b);
                simIcon.draw(canvas);
            }
        }
    }

    /**
     * Draws nothing until a result is bound.
     */
    private void drawSearchResult(Canvas canvas) {
        if (searchResult != null) {
            drawSearchText(canvas, searchResult);
        }
    }

    /**
     * Reads the two lines from the extras map under extra_top_text and extra_bottom_text. The
     * bottom baseline is placed using the top text's height, because both lines share
     * searchBounds.
     */
    private void drawSearchText(Canvas canvas, SearchResult searchResult) {
        @SuppressWarnings("unchecked")
        Map<String, Object> resultMap = searchResult.getExtras();
        CharSequence topText = (CharSequence) resultMap.get("extra_top_text");
        CharSequence bottomText = (CharSequence) resultMap.get("extra_bottom_text");

        searchTopPaint.getTextBounds(topText.toString(), 0, topText.length(),
                searchBounds);
        searchTopX = searchTextMarginLeft;
        searchTopY = searchTextMarginTop + searchBounds.height();

        searchBottomX = searchTopX;
        searchBottomY = searchTopY + searchBounds.height() + searchTextMarginBottom;

        SpannableStringBuilder topBuilder = new SpannableStringBuilder(
                TextUtils.isEmpty(topText) ? "" : topText);
        SpannableStringBuilder bottomBuilder = new SpannableStringBuilder(
                TextUtils.isEmpty(bottomText) ? "" : bottomText);

        // One width buffer sized to the longer line is shared by both calls, and each call
        // overwrites it before use.
        float[] widths = new float[Math.max(topBuilder.length(), bottomBuilder.length())];

        drawSpannedText(topBuilder, searchTopX, searchTopY, widths, canvas, searchTopPaint);
        drawSpannedText(bottomBuilder, searchBottomX, searchBottomY, widths, canvas,
                searchBottomPaint);
    }

    /**
     * Measures each character into widths first. It then walks the spans in the order getSpans
     * returns them, drawing any gap before a span in the base color and the span in its own color.
     * Each piece is moved right by the summed widths so far, and the color is restored after each
     * span. Text without spans is drawn in one call.
     */
    private void drawSpannedText(Spanned spanned, float x, float y, float[] widths, Canvas canvas,
                                 Paint paint) {
        paint.getTextWidths(spanned, 0, spanned.length(), widths);

        int oldColor = paint.getColor();
        ForegroundColorSpan[] spans = spanned.getSpans(0, spanned.length(),
                ForegroundColorSpan.class);

        if (spans.length > 0) {
            int pos = 0;
            float offset = 0;

            for (ForegroundColorSpan span : spans) {
                int spanStart = spanned.getSpanStart(span);
                int spanEnd = spanned.getSpanEnd(span);

                if (spanStart > pos) {
                    canvas.drawText(spanned, pos, spanStart, x + offset, y, paint);
                    offset += sumTextWidths(widths, pos, spanStart);
                }

                paint.setColor(span.getForegroundColor());
                canvas.drawText(spanned, spanStart, spanEnd, x + offset, y, paint);
                offset += sumTextWidths(widths, spanStart, spanEnd);

                pos = spanEnd;
                paint.setColor(oldColor);
            }

            // Draws any text after the last span in the base color.
            if (pos < spanned.length()) {
                canvas.drawText(spanned, pos, spanned.length(), x + offset, y, paint);
            }
        } else {
            canvas.drawText(spanned, 0, spanned.length(), x, y, paint);
        }
    }

    /**
     * Adds widths[start..end), and stops at the array's end so an index past the buffer adds
     * nothing.
     */
    private float sumTextWidths(float[] widths, int start, int end) {
        float width = 0;

        for (int i = start; i < end && i < widths.length; i++) {
            width += widths[i];
        }

        return width;
    }
}
