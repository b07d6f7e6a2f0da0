/*
 * Draws one dialer list row straight onto a Canvas, without child views, in one of two modes
 * chosen by setData: a merged call-log entry or a search result Model. Paints and margins are
 * loaded from resources once, at construction. onMeasure records the width, and every call-log
 * onDraw reruns layoutCallLog, which resolves texts, colors and coordinates into fields that
 * drawCallLog then reads. Setting call-log data starts an asynchronous label request; the listener
 * stores the label and invalidates, and the next layout pass decides through resolveLabel whether
 * a label badge replaces the number line. Search rows draw two lines of text taken from the
 * Model's extras map, coloring each ForegroundColorSpan range separately.
 */
package com.baidu.diting.ui.widget;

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

import com.baidu.android.debug.DebugLog;
import com.baidu.diting.dualsim.DualSimKeyDrawableType;
import com.baidu.diting.dualsim.DualSimManager;
import com.baidu.diting.dualsim.DualUtils;
import com.baidu.diting.dualsim.models.ISimInterface;
import com.baidu.duphone.jni.Model;
import com.daldato.dxbb.R;
import com.daldato.dxbb.enums.ViewType;
import com.daldato.dxbb.findnumber.FNManager;
import com.daldato.dxbb.model.CallLogModel.CallType;
import com.daldato.dxbb.model.MergedCallLogModel;
import com.daldato.dxbb.model.PhoneLabelModel;
import com.daldato.dxbb.stranger.model.MarkedStrangeNumberDataStore;
import com.daldato.dxbb.utils.DateTimeUtils;
import com.daldato.dxbb.utils.PhoneLabelUtils;
import com.daldato.phonelocation.PhoneNumberUtils;

import java.util.Map;
import java.util.TimeZone;

public class DialerListItemContentView extends View {
    /**
     * Keys under which a search Model's extras supply the top and bottom lines; drawSearchResult
     * reads the same literal strings.
     */
    public static final String EXTRA_TOP_TEXT = "extra_top_text";
    public static final String EXTRA_BOTTOM_TEXT = "extra_bottom_text";

    private static int DEFAULT_TEXT_SIZE = 13;

    /**
     * Selects the drawing branch in onDraw; setData sets it, and it starts as CALL_LOG.
     */
    private ViewType viewType = ViewType.CALL_LOG;

    /**
     * Width from the last onMeasure. The date, SIM icon and location are right-aligned against it,
     * so a layout run before the first measure sees 0.
     */
    private float viewWidth;

    private int iconMarginLeft;
    private int iconMarginTop;

    private int nameMarginLeft;
    private int nameMarginTop;

    private int nameMarginCount;
    private int nameNumberMargin;
    private int numberMarginLeft;
    private int locationMarginLeft;

    private int simMarginRight;
    private int simMarginTop;

    private int dateMarginTop;
    private int simMarginDateRight;
    private int countMarginDateMin;


    /**
     * layoutCallLog recolors the type, name, number and count paints for each row, so their colors
     * reflect the entry laid out last.
     */
    private Paint typePaint;
    private Paint namePaint;
    private Paint numberPaint;
    private Paint datePaint;
    private Paint locationPaint;
    private Paint countPaint;

    private Paint labelPaint;
    private Paint labelBgPaint;

    /**
     * The top search line uses the large call-log text size and the bottom line the medium one.
     */
    private Paint searchTopPaint;
    private Paint searchBottomPaint;

    private int searchTopMarginLeft;
    private int searchTopMarginTop;
    private int searchButtomMargin;

    /**
     * Both icons are resolved again on each layout; simIcon stays null when no SIM slot is known
     * for the call.
     */
    private Drawable callTypeIcon;
    private Drawable simIcon;

    private Drawable reportIcon;

    private boolean showing = true;
    private boolean labelCached = false; // 已显示标注
    private boolean numberLabelFound = false; // 已查找本地数据
    /**
     * Data for search mode; setData does not clear mergedCallLog or this field when the mode
     * switches.
     */
    private Model searchResult;
    private MergedCallLogModel mergedCallLog;
    private String nameText;
    private String numberText;
    private String dateText;
    private String countText;
    private String callTypeText;
    /**
     * Text for the label badge. setCallLogData clears it for each row, and the async listener or
     * resolveLabel's local lookups fill it.
     */
    private String phoneLabel;
    private String locationText;
    /**
     * Positions computed during layout. Text Y values are baselines for Canvas.drawText, and icon
     * values are top-left corners.
     */
    private float iconX;
    private float iconY;
    private float typeTextX;
    private float typeTextY;
    private float nameX;
    private float nameY;
    private float numberX;
    private float numberY;
    private float simIconX;
    private float simIconY;
    private float dateX;
    private float dateY;
    private float locationX;
    private float locationY;
    private float searchNameX;
    private float searchNameY;
    private float searchNumberX;
    private float searchNumberY;
    private float countX;
    private float countY;
    private float labelBgX; // 标注x坐标
    private float labelBgY; // 标注y坐标
    private float labelIconX;
    private float labelIconY;
    private float labelTextX;
    private float labelTextY;
    /**
     * Number of calls of the row's type, chosen by type in layoutCallLog; the count is drawn only
     * when it is above 1.
     */
    private int callCount;
    /**
     * Reused buffers that Paint.getTextBounds fills, so no Rect is allocated on each draw.
     */
    private Rect typeTextBounds;
    private Rect nameBounds;
    private Rect numberBounds;
    private Rect dateBounds;
    private Rect locationBounds;
    private Rect countBounds;
    private Rect labelBounds;

    /**
     * The other two constructors chain here, so paints and dimensions are initialized before any
     * data can be set.
     */
    public DialerListItemContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initResources(context);
    }

    public DialerListItemContentView(Context context) {
        this(context, null);
    }

    public DialerListItemContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Resolves the display metrics and passes the same Resources to both init steps; the call-log
     * and search paints do not depend on each other.
     */
    private void initResources(Context context) {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        float density = dm.density;
        float scaleDensity = dm.scaledDensity;
        Resources resources = context.getResources();

        initCallLogPaints(resources, density, scaleDensity);
        initSearchPaints(resources, density, scaleDensity);
    }

    /**
     * Reads every call-log margin in pixels and builds the paints: name and count use the large
     * size, the other text the medium size. The colors set here are defaults that layoutCallLog
     * overrides for type, name, number and count.
     */
    private void initCallLogPaints(Resources resources, float density, float scale) {
        nameMarginTop = resources.getDimensionPixelSize(R.dimen.call_log_name_margin_parent_top);
        iconMarginLeft = resources.getDimensionPixelSize(R.dimen.call_log_icon_margin_left);
        iconMarginTop = resources.getDimensionPixelSize(R.dimen.call_log_icon_margin_top);
        nameMarginLeft = resources.getDimensionPixelSize(R.dimen.call_log_name_margin_parent_left);
        simMarginTop = resources.getDimensionPixelSize(R.dimen.call_log_sim_margin_top);
        dateMarginTop = resources.getDimensionPixelSize(R.dimen.call_log_date_margin_top);
        simMarginDateRight = resources.getDimensionPixelSize(R.dimen.call_log_sim_margin_date_right);
        simMarginRight = resources.getDimensionPixelSize(R.dimen.call_log_sim_margin_right);
        nameMarginCount = resources
                .getDimensionPixelSize(R.dimen.call_log_name_margin_count);
        countMarginDateMin = resources
                .getDimensionPixelSize(R.dimen.call_log_count_margin_date_min);
        nameNumberMargin = resources
                .getDimensionPixelSize(R.dimen.call_log_name_number_margin);
        numberMarginLeft = resources
                .getDimensionPixelSize(R.dimen.call_log_number_margin_left);
        locationMarginLeft = resources.getDimensionPixelSize(R.dimen.call_log_location_margin_left);


        float nameSize = resources.getDimension(R.dimen.call_log_text_size_l);
        float dateSize = resources.getDimension(R.dimen.call_log_text_size_m);

        typePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        typePaint.setColor(resources.getColor(R.color.diting_text_dark_grey));
        typePaint.setTextSize(dateSize);

        namePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        namePaint.setColor(resources.getColor(R.color.diting_text_dark_black));
        namePaint.setTextSize(nameSize);
        numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        numberPaint.setColor(resources.getColor(R.color.diting_text_dark_grey));
        numberPaint.setTextSize(dateSize);
        datePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        datePaint.setColor(resources.getColor(R.color.diting_text_dark_grey));
        datePaint.setTextSize(dateSize);

        locationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        locationPaint.setColor(resources.getColor(R.color.diting_text_dark_grey));
        locationPaint.setTextSize(dateSize);

        countPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        countPaint.setColor(resources.getColor(R.color.diting_text_dark_grey));
        countPaint.setTextSize(nameSize);

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelBgPaint.setColor(resources.getColor(R.color.marked_label_bg_normal));

        // Badge text is opaque white, drawn over labelBgPaint's background.
        labelPaint.setColor(0xffffffff);
        labelPaint.setTextSize(dateSize);

        typeTextBounds = new Rect();
        nameBounds = new Rect();
        numberBounds = new Rect();
        dateBounds = new Rect();
        locationBounds = new Rect();
        countBounds = new Rect();
        labelBounds = new Rect();
        // The report icon's intrinsic size drives the badge geometry in both layoutCallLog and
        // drawCallLog.
        reportIcon = resources.getDrawable(R.drawable.unknown_number_report_icon);
    }

    /**
     * Loads the search margins and the two search paints; calling it again replaces them.
     */
    public void initSearchPaints(Resources resources, float density, float scaleDensity) {
        searchButtomMargin = resources
                .getDimensionPixelSize(R.dimen.search_result_top_buttom_text_margin);
        searchTopMarginTop = resources.getDimensionPixelSize(R.dimen.search_result_top_text_margin_top);
        searchTopMarginLeft = resources.getDimensionPixelSize(R.dimen.search_result_top_text_margin_left);

        searchTopPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        searchTopPaint.setColor(resources.getColor(R.color.diting_text_dark_black));
        searchTopPaint.setTextSize(resources.getDimension(R.dimen.call_log_text_size_l));
        searchBottomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        searchBottomPaint.setColor(resources.getColor(R.color.diting_text_dark_grey));
        searchBottomPaint.setTextSize(resources.getDimension(R.dimen.call_log_text_size_m));
    }

    /**
     * Routes by runtime type. A Model switches to search mode; anything else is cast to
     * MergedCallLogModel, so any other type throws ClassCastException.
     */
    public void setData(Object data) {
        if (data instanceof Model) {
            viewType = ViewType.SEARCH;
            setSearchResultData((Model) data);
        } else {
            viewType = ViewType.CALL_LOG;
            setCallLogData((MergedCallLogModel) data);
        }
    }

    /**
     * Resets the label state before requesting a new label, so a recycled row does not show the
     * previous number's badge. invalidate draws the row at once without a badge, and the listener
     * redraws when a label arrives.
     */
    private void setCallLogData(MergedCallLogModel callLog) {
        mergedCallLog = callLog;
        phoneLabel = "";
        numberLabelFound = false;
        labelCached = false;
        invalidate();

        PhoneLabelUtils.requestLabel(getContext(), callLog.getNumber(),
                phoneLabelListener);
    }

    /**
     * Only stores the result and redraws; search rows are laid out inside drawSearchResult at draw
     * time.
     */
    public void setSearchResultData(Model data) {
        searchResult = data;
        invalidate();
    }

    /**
     * Returns the last call-log entry, even while the view is in search mode.
     */
    public MergedCallLogModel getData() {
        return mergedCallLog;
    }


    /**
     * Resolves every text, color and coordinate of a call-log row into fields. It runs on each
     * drawCallLog after onMeasure has set viewWidth, and through resolveLabel it may also set
     * phoneLabel, labelCached and numberLabelFound.
     */
    private void layoutCallLog(MergedCallLogModel callLog) {
        // TODO: 解析数据以及布局，无须重复
        Context ctx = getContext();
        Resources resources = ctx.getResources();

        CallType type = callLog.getType();

        nameText = callLog.getName();

        String phoneNumber = callLog.getNumber();
        // An empty name falls back to the raw number, and the special codes below can still
        // override that.
        if (TextUtils.isEmpty(nameText)) {
            nameText = phoneNumber;
        }

        // The numbers "-1", "-2" and "-3" are special codes that map to the unknown, private and
        // payphone names; the same codes hide the number line further down.
        if (TextUtils.equals(phoneNumber, "-1")) {
            nameText = resources
                    .getString(R.string.call_log_text_unknown_number);
        } else if (TextUtils.equals(phoneNumber, "-2")) {
            nameText = resources
                    .getString(R.string.call_log_text_private_number);
        } else if (TextUtils.equals(phoneNumber, "-3")) {
            nameText = resources
                    .getString(R.string.call_log_text_payphone_number);
        }

        ColorStateList primaryColor = resources
                .getColorStateList(R.color.list_item_text_color_primary);
        ColorStateList secondaryColor = resources
                .getColorStateList(R.color.list_item_text_color_secondary);

        callTypeIcon = resources.getDrawable(getCallTypeIcon(type));
        iconX = iconMarginLeft;
        iconY = iconMarginTop;

        // Only ring-once and missed calls get a type word. For any other type callTypeText is
        // empty, and numberX starts at the name column.
        if (type == CallType.RINGONCE) {
            callTypeText = resources.getString(R.string.call_type_ringonce);
        } else {
            callTypeText = (type == CallType.MISSED) ? resources
                    .getString(R.string.call_type_missed) : "";
        }

        if (type == CallType.MISSED || type == CallType.RINGONCE) {
            typePaint.setColor(Color.RED);
        } else {
            typePaint.setColor(primaryColor.getDefaultColor());
        }

        if (type == CallType.MISSED || type == CallType.RINGONCE) {
            namePaint.setColor(Color.RED);
        } else {
            namePaint
                    .setColor(resources.getColor(R.color.diting_text_dark_black));
        }

        // nameY is a baseline: the top margin plus the measured text height, which puts the glyph
        // tops near nameMarginTop.
        namePaint.getTextBounds(nameText, 0, nameText.length(), nameBounds);

        nameX = nameMarginLeft;
        nameY = nameMarginTop + nameBounds.height();

        simIcon = getSimIcon(ctx, callLog.getId());
        simIconY = simMarginTop;
        dateText = DateTimeUtils.getDateTimeString(ctx, callLog.getDate()
                - callLog.getDuration(), System.currentTimeMillis(),
                TimeZone.getDefault());

        datePaint.getTextBounds(dateText, 0, dateText.length(), dateBounds);

        dateY = dateMarginTop + dateBounds.height();

        // With a SIM icon the date sits to its left. For example, viewWidth 1080, simMarginRight
        // 30 and an icon 40 wide give simIconX 1010; a date 100 wide with simMarginDateRight 10
        // then gives dateX 900. Without an icon the date takes the icon's place at the right
        // margin.
        if (simIcon != null) {
            simIconX = viewWidth - simMarginRight - simIcon.getIntrinsicWidth();
            dateX = simIconX - dateBounds.width() - simMarginDateRight;
        } else {
            simIconX = viewWidth;
            dateX = viewWidth - simMarginRight - dateBounds.width();
        }

        // resolveLabel supplies the second-line text. The special codes and short incoming numbers
        // below then override it.
        numberText = resolveLabel(ctx, phoneNumber, callLog);

        if (TextUtils.equals(phoneNumber, "-1")) {
            numberText = resources.getString(R.string.call_log_text_hide_number);
        } else if (TextUtils.equals(phoneNumber, "-2")) {
            numberText = resources.getString(R.string.call_log_text_hide_number);
        } else if (TextUtils.equals(phoneNumber, "-3")) {
            numberText = resources.getString(R.string.call_log_text_hide_number);
        } else if (type == CallType.INCOMING && phoneNumber.length() < 5) {
            numberText = resources.getString(R.string.call_log_text_v_number);
        }

        if (type == CallType.MISSED || type == CallType.RINGONCE) {
            numberPaint.setColor(Color.RED);
        } else {
            numberPaint.setColor(secondaryColor.getDefaultColor());
        }

        numberPaint.getTextBounds(numberText, 0, numberText.length(),
                numberBounds);

        // The number and the type word share one baseline, nameNumberMargin plus the number's
        // height below the name baseline.
        numberY = (nameY + nameNumberMargin + numberBounds.height());
        typePaint.getTextBounds(callTypeText, 0, callTypeText.length(),
                typeTextBounds);
        typeTextX = nameMarginLeft;
        typeTextY = (nameY + nameNumberMargin + numberBounds.height());

        if (TextUtils.isEmpty(callTypeText)) {
            numberX = typeTextX;
        } else {
            numberX = typeTextX + typeTextBounds.width()
                    + numberMarginLeft;
        }

        // When resolveLabel took its text from FNManager, that text already fills the number line,
        // so the location is left blank.
        if (numberLabelFound) {
            locationText = "";
        } else {
            locationText = PhoneNumberUtils.getLocation(phoneNumber);
            if (TextUtils.isEmpty(locationText)) {
                locationText = "";
            }
        }

        // Numbers of seven or eight characters with no location get the fixed-line text.
        if (TextUtils.isEmpty(locationText)
                && (phoneNumber.length() == 7 || phoneNumber.length() == 8)) {
            locationText = ctx.getString(R.string.call_type_fixed_number);
        }

        locationPaint.getTextBounds(locationText, 0, locationText.length(),
                locationBounds);

        // This locationX serves only the overlap check below; it is recomputed after truncation so
        // it follows the number text.
        locationX = viewWidth - simMarginRight - locationBounds.width();
        locationY = numberY;

        // Badge geometry: the icon sits 6 pixels in and 4 pixels down, and the text starts 6
        // pixels after the icon, with its baseline 2 pixels above the icon's bottom.
        labelBgX = numberX;
        labelBgY = nameY + nameNumberMargin;

        labelIconX = labelBgX + 6;
        labelIconY = labelBgY + 4;

        labelTextX = labelIconX + reportIcon.getIntrinsicWidth() + 6;
        labelTextY = labelIconY + reportIcon.getIntrinsicHeight() - 2;


        // The count matches the row's type: ring-once calls, missed calls, or all calls.
        if (type == CallType.RINGONCE) {
            callCount = callLog.getRingOnceCount();
        } else {
            if (type == CallType.MISSED) {
                callCount = callLog.getMissedCount();
            } else {
                callCount = callLog.getCallCount();
            }
        }

        // countY sits one pixel above the name baseline. countPaint turns red only for missed
        // calls; ring-once counts keep the secondary color.
        countText = "(" + callCount + ")";
        countPaint.setColor(type == CallType.MISSED ? Color.RED
                : secondaryColor.getDefaultColor());
        countPaint.getTextBounds(countText, 0, countText.length(), countBounds);
        countX = nameX + nameMarginCount + nameBounds.width();
        countY = nameY - 1;

        // If the count would run into the date, the name is cut using its average character width
        // (integer division). For example, dateX 900, countMarginDateMin 10, a count 40 wide,
        // nameMarginCount 8 and nameX 100 leave 742 pixels. An 800-pixel, 20-character name
        // averages 40, so 742/40 truncates to 18; minus 3 leaves 15 characters plus "...". A
        // result of 3 or less leaves the name uncut.
        if (countX + countBounds.width() > dateX) {
            // 判断是否有时间重叠

            int characters = (int) ((dateX - countMarginDateMin - countBounds
                    .width() - nameMarginCount - nameX)
                    / (nameBounds.width() / nameText.length()));
            characters = Math.min(characters, nameText.length());
            // 去掉3个字符，以便添加... 可以通过计算长度的方式优化。
            characters -= 3;
            if (characters > 0) {
                nameText = nameText.substring(0, characters) + "...";
            }
            namePaint.getTextBounds(nameText, 0, nameText.length(), nameBounds);
            countX = nameX + nameMarginCount + nameBounds.width();
        }

        // The number line is estimated the same way against the location, using the name's average
        // character width after any name cut; only the name case moves the count.
        if (numberX + numberBounds.width() > locationX) {
            // 判断是否与归属地重叠
            int characters = (int) ((locationX - countMarginDateMin - numberX)
                    / (nameBounds.width() / nameText.length()));
            characters = Math.min(characters, numberText.length());
            // 去掉3个字符，以便添加... 可以通过计算长度的方式优化。
            characters -= 3;
            if (characters > 0) {
                numberText = numberText.substring(0, characters) + "...";
            }
            numberPaint
                    .getTextBounds(numberText, 0, numberText.length(), numberBounds);
        }

        // The location follows the final number text; drawCallLog moves it again when it draws a
        // badge.
        locationX = numberX + numberBounds.width() + locationMarginLeft;

        locationY = numberY;
    }


    /**
     * Any type other than incoming or outgoing, including missed and ring-once, gets the missed
     * icon.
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
     * Asks the dual-SIM manager which slot handled the call. Slots 0 and 1 map to the two call-log
     * SIM drawables; any other value, or no SIM card object, returns null, which hides the icon
     * and lets the date take its place.
     */
    private Drawable getSimIcon(Context context, long callLogId) {
        Drawable icon = null;
        ISimInterface simCard = DualSimManager.INSTANCE.getSimCard();
        if (simCard != null) {
            switch (simCard.getSimByCallLogId(callLogId)) {
                case 0:
                    icon = DualUtils.getDrawable(context, DualSimKeyDrawableType.CALL_LOG, true);
                    break;
                case 1:
                    icon = DualUtils.getDrawable(context, DualSimKeyDrawableType.CALL_LOG, false);
                    break;
                default:
                    break;
            }
        }
        return icon;
    }

    /**
     * Chooses the second-line text. A named contact shows its number. For an unnamed one the order
     * is FNManager's result, then the marked-stranger store, then the async phoneLabel. A hit from
     * the last two is stored in phoneLabel and flagged for the badge, while an FNManager hit sets
     * numberLabelFound instead. With nothing found, numbers starting 400 or 800 get their own text
     * and the rest get a stranger text.
     */
    private String resolveLabel(Context context, String number, MergedCallLogModel mergedCallLogModel) {
        // 处理标注
        String labelText = "";

        if (TextUtils.isEmpty(mergedCallLogModel.getName())) {
            labelText = FNManager.getInstance(context).getNumberLocation(number);

            if (TextUtils.isEmpty(labelText)) {
                labelText = MarkedStrangeNumberDataStore.getLabelFor(number);

                if (TextUtils.isEmpty(labelText)) {// 2次查询合并后展示
                    labelText = phoneLabel;
                }

                if (!TextUtils.isEmpty(labelText)) {// 查询到标注信息
                    phoneLabel = labelText;
                    labelCached = true;// 已显示标注
                }
            } else {
                // 名字优先于标注，但位置布局时占用标注空间
                numberLabelFound = true;
            }

            if (TextUtils.isEmpty(labelText)) {// 无标注，特殊号码进行特殊显示
                if (number.startsWith("400")) {
                    labelText = context.getString(R.string.call_type_400_number);
                } else if (number.startsWith("800")) {
                    labelText = context.getString(R.string.call_type_800_number);
                } else {
                    labelText = context.getString(R.string.call_type_strange_number);
                }
            }
        } else {
            labelText = number;
        }
        return labelText;
    }

    /**
     * Takes the default size from the measure specs and keeps the width for layoutCallLog.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(),
                heightMeasureSpec);
        setMeasuredDimension(width, height);

        viewWidth = width;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (viewType == ViewType.SEARCH) {
            drawSearch(canvas);
        } else {
            drawCallLog(canvas);
        }
    }

    /**
     * Lays the row out, then paints it. With an accepted label the badge replaces the number text,
     * and the location moves to follow the badge's right edge, overriding the value layoutCallLog
     * computed.
     */
    private void drawCallLog(Canvas canvas) {
        boolean hasResult = mergedCallLog != null;
        if (hasResult) {
            layoutCallLog(mergedCallLog);
            int lt, tp, rt, bm;

            lt = (int) iconX;
            tp = (int) iconY;
            rt = lt + callTypeIcon.getIntrinsicWidth();
            bm = tp + callTypeIcon.getIntrinsicHeight();
            callTypeIcon.setBounds(lt, tp, rt, bm);
            callTypeIcon.draw(canvas);

            canvas.drawText(callTypeText, typeTextX, typeTextY, typePaint);
            canvas.drawText(nameText, nameX, nameY, namePaint);

            if (callCount > 1) {
                canvas.drawText(countText, countX, countY, countPaint);
            }
            // A badge needs both a non-empty phoneLabel and labelCached. A label from the listener
            // only counts once resolveLabel has accepted it in the layout pass just run.
            if (!TextUtils.isEmpty(phoneLabel) && labelCached) {
                labelPaint.getTextBounds(phoneLabel, 0, phoneLabel.length(),
                        labelBounds);

                RectF rectF = new RectF();
                // The background runs from the badge start to 6 pixels past the label text, and it
                // is 9 pixels taller than the report icon.
                rectF.set(labelBgX, labelBgY, labelTextX + (float) labelBounds.width() + (float) 6
                        , labelBgY + (float) reportIcon.getIntrinsicHeight() + (float) 9);

                canvas.drawRoundRect(rectF, 2, 2, labelBgPaint);

                lt = (int) labelIconX;
                tp = (int) labelIconY;
                rt = lt + reportIcon.getIntrinsicWidth();
                bm = tp + reportIcon.getIntrinsicHeight();
                reportIcon.setBounds(lt, tp, rt, bm);
                reportIcon.draw(canvas);

                canvas.drawText(phoneLabel, labelTextX, labelTextY, labelPaint);

                // update child content position
                locationX = rectF.right + locationMarginLeft;
            } else {
                canvas.drawText(numberText, numberX, numberY, numberPaint);
            }

            canvas.drawText(dateText, dateX, dateY, datePaint);
            canvas.drawText(locationText, locationX, locationY, locationPaint);
            if (simIcon != null) {
                lt = (int) simIconX;
                tp = (int) simIconY;
                rt = lt + simIcon.getIntrinsicWidth();
                bm = tp + simIcon.getIntrinsicHeight();
                simIcon.setBounds(lt, tp, rt, bm);
                simIcon.draw(canvas);
            }
        }
    }

    /**
     * A null search result draws nothing.
     */
    private void drawSearch(Canvas canvas) {
        if (searchResult == null) {
            // TODO: empty view
            return;
        }
        drawSearchResult(canvas, searchResult);
    }

    /**
     * Both lines are placed from the height of one reference character measured with the top
     * paint, so their positions do not depend on the text content. Missing or empty extras become
     * empty strings, and present values must be CharSequence for the casts.
     */
    private void drawSearchResult(Canvas canvas, Model result) {
        Map<String, Object> extras = result.getExtras();

        CharSequence topText = (CharSequence) extras.get("extra_top_text");
        CharSequence bottomText = (CharSequence) extras.get("extra_bottom_text");

        Rect tmpRect = new Rect();
        searchTopPaint.getTextBounds("测", 0, "测".length(),
                tmpRect);
        searchNameX = searchTopMarginLeft;
        searchNameY = searchTopMarginTop + tmpRect.height();

        searchNumberX = searchNameX;
        searchNumberY = searchNameY + tmpRect.height()
                + searchButtomMargin;

        Spanned namespaned = new SpannableStringBuilder(
                TextUtils.isEmpty(topText) ? "" : topText);
        Spanned descspaned = new SpannableStringBuilder(
                TextUtils.isEmpty(bottomText) ? "" : bottomText);

        // One width buffer, sized for the longer line, serves both drawSpanned calls; each call
        // overwrites it before using it.
        int len = Math.max(namespaned.length(), descspaned.length());
        float[] measureWidthTmp = new float[len];

        drawSpanned(namespaned, searchNameX, searchNameY, measureWidthTmp,
                canvas, searchTopPaint);
        drawSpanned(descspaned, searchNumberX, searchNumberY,
                measureWidthTmp, canvas, searchBottomPaint);
    }

    /**
     * Draws spanned text in runs: uncolored gaps in the paint's own color, and each
     * ForegroundColorSpan range in its span color, advancing x by the summed per-character widths.
     * Spans are taken in the order getSpans returns them. For "abcd" with a span on 1..3, it draws
     * "a", then "bc" in the span color at width(a), then "d" after both.
     */
    private void drawSpanned(Spanned namespaned, float x, float y,
                             float[] measureWidthTmp, Canvas canvas, Paint paint) {
        paint.getTextWidths(namespaned, 0, namespaned.length(),
                measureWidthTmp);

        int defaultColor = paint.getColor();

        ForegroundColorSpan[] spans = namespaned.getSpans(0,
                namespaned.length(), ForegroundColorSpan.class);

        if (spans.length > 0) {
            float xOffset = 0.0f;
            int lastEnd = 0;

            for (ForegroundColorSpan span : spans) {
                int startIndex = namespaned.getSpanStart(span);
                int endIndex = namespaned.getSpanEnd(span);

                // uncolored text between the previous span and this one
                if (startIndex > lastEnd) {
                    canvas.drawText(namespaned, lastEnd, startIndex, x
                                    + xOffset, y,
                            paint);
                    xOffset = sumWidths(measureWidthTmp, lastEnd, startIndex) + xOffset;
                }

                paint.setColor(span.getForegroundColor());
                canvas.drawText(namespaned, startIndex, endIndex, x
                        + xOffset, y, paint);
                xOffset += sumWidths(measureWidthTmp, startIndex, endIndex);
                // Restoring the base color keeps the next gap and the trailing text in the paint's
                // own color.
                paint.setColor(defaultColor);
                lastEnd = endIndex;
            }

            if (lastEnd < namespaned.length()) {
                canvas.drawText(namespaned, lastEnd, namespaned.length(),
                        x + xOffset, y, paint);
            }
        } else {
            canvas.drawText(namespaned, 0, namespaned.length(), x, y, paint);
        }
    }

    /**
     * Sums widths over [start, end) and stops at the end of the array, so indices past the buffer
     * add nothing.
     */
    private float sumWidths(float[] widths, int start, int end) {
        float width = 0.0f;
        for (; start < end && start < widths.length; start++) {
            width += widths[start];
        }
        return width;
    }

    /**
     * Receives labels requested through PhoneLabelUtils.requestLabel. The number check drops
     * results for a number this row no longer shows.
     */
    private OnPhoneLabelLoadListener phoneLabelListener = new OnPhoneLabelLoadListener() {

        @Override
        public void onPhoneLabelLoaded(final String number,
                                       final PhoneLabelModel phoneLabelModel) {
            // Only a non-empty label for the row's current number is kept. The badge
            // appears once the redraw's layout pass marks it cached.
            if (phoneLabelModel != null
                    && mergedCallLog != null
                    && TextUtils.equals(number, mergedCallLog.getNumber())
                    && !TextUtils.isEmpty(phoneLabelModel.getLabel())) {
                phoneLabel = phoneLabelModel.getLabel();
                DebugLog.debug("");
                invalidate();
            }
        }

    };


    /**
     * Callback for label lookups keyed by number; this view's listener ignores a null model or an
     * empty label.
     */
    public interface OnPhoneLabelLoadListener {

        public void onPhoneLabelLoaded(String number,
                                       PhoneLabelModel phoneLabelModel);
    }
}
