/*
 * Draws a name, plain text or a Spanned with foreground-color spans, followed by an optional
 * "(count)" suffix. onMeasure reserves width for the count first, then fits the name into what
 * remains, cutting it to fewer characters plus "..." when needed. It leaves the fitted text in
 * displayText and the glyph bounds in nameBounds and countBounds. onDraw reads that shared state:
 * it draws the fitted text in segments colored by the spans, or in nameColor, and places the count
 * after the name and gap, each vertically centered.
 */
package com.baidu.diting.timeline.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.android.common.utils.SystemUtils;

public class NameLabel extends View {
    private Paint namePaint;
    private Paint countPaint;

    /**
     * Filled by getTextBounds in onMeasure; onDraw uses their left, bottom and size to place and
     * center text.
     */
    private Rect nameBounds;
    private Rect countBounds;
    /**
     * Default color for text outside spans; stored apart from the paint because onDraw overwrites
     * the paint color with each span's color.
     */
    private int nameColor;

    private int nameCountGap;

    /**
     * Accepted only as a CharSequence, so spans survive; measuring and drawing use its toString.
     */
    private Object name = "";
    private String countText;

    private Paint.FontMetrics nameMetrics;
    private Paint.FontMetrics countMetrics;

    /**
     * Fitted name rebuilt on each measure with a positive width; it may be shorter than the name
     * and end in "...", and onDraw draws this rather than the full name.
     */
    private StringBuilder displayText;

    public NameLabel(Context context) {
        super(context);
        initPaints();
    }

    public NameLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public NameLabel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    public void setNameColor(int color) {
        namePaint.setColor(color);
        nameColor = color;

        invalidate();
    }

    public void setNameSize(int size) {
        namePaint.setTextSize(SystemUtils.dipToPx(getContext(), (float) size));
        nameMetrics = namePaint.getFontMetrics();

        requestLayout();
        invalidate();
    }

    /**
     * Any non-CharSequence argument is ignored and the previous name stays.
     */
    public void setName(Object name) {
        if (name instanceof CharSequence) {
            this.name = name;

            requestLayout();
            invalidate();
        }
    }

    public void setCountColor(int color) {
        countPaint.setColor(color);

        invalidate();
    }

    public void setCountSize(int size) {
        countPaint.setTextSize(SystemUtils.dipToPx(getContext(), (float) size));
        countMetrics = countPaint.getFontMetrics();

        requestLayout();
        invalidate();
    }

    /**
     * Example: count 5 gives "(5)". Zero or a negative count drops the suffix from the next
     * measure and draw.
     */
    public void setCount(int count) {
        if (count <= 0) {
            countText = null;
        } else {
            countText = "(" + count + ")";

            requestLayout();
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the size of the width spec is used, and its mode is ignored. A size of 0 defers to
        // the default measurement and leaves displayText untouched.
        int widthAvailable = MeasureSpec.getSize(widthMeasureSpec);
        if (widthAvailable > 0) {
            int width = 0;
            int height = 0;
            int avail = widthAvailable;

            // The count is measured first, so it always keeps its full width and the name gets
            // what is left.
            if (!TextUtils.isEmpty(countText)) {
                countPaint.getTextBounds(countText, 0, countText.length(), countBounds);
                avail = widthAvailable - countBounds.width();

                width += countBounds.width();
                height = countBounds.height();
            }

            String fullName = name.toString();

            if (!TextUtils.isEmpty(fullName)) {
                // The gap is reserved only when there is a name to separate from the count.
                avail -= nameCountGap;
                width += nameCountGap;

                displayText.delete(0, displayText.length());

                namePaint.getTextBounds(fullName, 0, fullName.length(), nameBounds);
                // displayText has just been cleared, so in this case onDraw draws no name text at
                // all.
                if (avail <= 0) {
                    // No room left for the name.
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    return;
                }
                if (nameBounds.width() > avail) {
                    // char will be omitted with add "."(point).
                    int charWidth = nameBounds.width() / fullName.length();
                    int charDisplay = Math.min(avail / charWidth, fullName.length() - 1);

                    displayText.append(fullName.substring(0, charDisplay));
                    displayText.append("...");

                    namePaint.getTextBounds(displayText.toString(), 0, displayText.length(),
                        nameBounds);

                    // Drop characters before the "..." until the text fits.
                    while (nameBounds.width() > avail && displayText.length() > 3) {
                        // Removes the character just before the trailing "..." and remeasures; it
                        // can shrink all the way down to "..." alone.
                        displayText.delete(displayText.length() - 4, displayText.length() - 3);
                        namePaint.getTextBounds(displayText.toString(), 0, displayText.length(),
                            nameBounds);
                    }
                } else {
                    displayText.append(fullName);
                }

                // Final width is count plus gap plus the fitted name; height is the taller of the
                // two bounds.
                width += nameBounds.width();
                height = Math.max(height, nameBounds.height());
            }

            setMeasuredDimension(width, height);
            return;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Shifting by -nameBounds.left puts the first glyph's left edge at x = 0.
        int x = -nameBounds.left;
        String fullName = name.toString();

        String partialName = displayText.toString();
        float[] nameWidth = new float[partialName.length()];

        // Centers the glyph box vertically. Example: height 40, bounds height 20, bottom 5 gives
        // baseline 40 - 10 - 5 = 25.
        final float baseline = getMeasuredHeight()
            - (getMeasuredHeight() - nameBounds.height()) / 2 - nameBounds.bottom;

        // Per-character advances let each colored segment move x by exactly the width of what was
        // drawn.
        namePaint.getTextWidths(partialName, 0, partialName.length(), nameWidth);

        if (!TextUtils.isEmpty(fullName)) {
            if (name instanceof Spanned) {
                Spanned spanned = (Spanned) name;
                ForegroundColorSpan[] spans = spanned.getSpans(0, spanned.length(), ForegroundColorSpan.class);

                // start marks where the last drawn segment ended; gaps before each span are drawn
                // in nameColor, so spans are treated as being in text order.
                int start = 0;
                for (ForegroundColorSpan span : spans) {
                    // Clamp the span to the displayed text, which may be shorter than the full name.
                    int spanStart = Math.max(0,
                            Math.min(partialName.length() - 1, spanned.getSpanStart(span)));
                    int spanEnd = Math.min(partialName.length(), spanned.getSpanEnd(span));

                    if (spanStart > start) {
                        namePaint.setColor(nameColor);
                        canvas.drawText(partialName.substring(start, spanStart), x, baseline,
                                namePaint);
                        x += measureWidth(nameWidth, start, spanStart);
                    }
                    // Leave trailing dots out of the highlighted part.
                    while (spanEnd >= 1 && spanEnd > spanStart
                            && partialName.charAt(spanEnd - 1) == '.') {
                        // Trims trailing dots from the span's end, so the dots from truncation
                        // keep the default color.
                        spanEnd--;
                    }

                    namePaint.setColor(span.getForegroundColor());
                    canvas.drawText(partialName.substring(spanStart, spanEnd), x, baseline,
                            namePaint);
                    x += measureWidth(nameWidth, spanStart, spanEnd);

                    // The next uncolored gap begins where this span's drawn text ended.
                    start = spanEnd;
                }
                // Any text after the last span, including the "...", is drawn in the default
                // color.
                if (start < partialName.length()) {
                    namePaint.setColor(nameColor);
                    canvas.drawText(partialName.substring(start), x, baseline, namePaint);
                }
                if (!TextUtils.isEmpty(countText)) {
                    // The count starts after the name's box plus the gap; subtracting
                    // countBounds.left aligns its first glyph edge there.
                    canvas.drawText(countText,
                            -nameBounds.left + nameBounds.width() + nameCountGap - countBounds.left,
                            getMeasuredHeight() - (getMeasuredHeight() - countBounds.height()) / 2
                                    - countBounds.bottom, countPaint);
                }
            } else {
                // Non-Spanned names are drawn in one piece with nameColor.
                namePaint.setColor(nameColor);
                canvas.drawText(partialName, x, getMeasuredHeight()
                        - (getMeasuredHeight() - nameBounds.height()) / 2 - nameBounds.bottom,
                        namePaint);

                x += nameCountGap;
                x += nameBounds.width();

                // Corrects for the count glyph's left bearing so its visible edge lands at x.
                x -= countBounds.left;

                if (!TextUtils.isEmpty(countText)) {
                    canvas.drawText(countText, x, getMeasuredHeight()
                            - (getMeasuredHeight() - countBounds.height()) / 2 - countBounds.bottom,
                            countPaint);
                }
            }
        }
    }

    /**
     * Defaults are a 14 dp name, a 12 dp count and a 4 dp gap.
     */
    private void initPaints() {
        namePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        namePaint.setStrokeWidth(0);
        namePaint.setTextSize(SystemUtils.dipToPx(getContext(), 14.0F));
        namePaint.setColor(0x000);
        // onDraw always paints unspanned text with nameColor, so this 0 applies until setNameColor
        // is called.
        nameColor = 0;
        namePaint.setAlpha(0xFF);
        nameMetrics = namePaint.getFontMetrics();

        countPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        countPaint.setTextSize(SystemUtils.dipToPx(getContext(), 12.0F));
        // This value has no alpha byte, so the count stays fully transparent until setCountColor
        // supplies one.
        countPaint.setColor(0xEEEEEE);
        countMetrics = countPaint.getFontMetrics();

        nameBounds = new Rect();
        countBounds = new Rect();

        nameCountGap = SystemUtils.dipToPx(getContext(), 4.0F);
        displayText = new StringBuilder();
    }

    /**
     * Sums advances over [start, end) after clamping both ends to the last index. Example: widths
     * {5, 6, 7} with start 0 and end 3 clamps end to 2 and returns 11.
     */
    private float measureWidth(float[] partialWidth, int start, int end) {
        if (start > partialWidth.length - 1) {
            start = partialWidth.length - 1;
        }
        if (end > partialWidth.length - 1) {
            end = partialWidth.length - 1;
        }

        float result = 0;
        for (int i = start; i < end; i++) {
            result += partialWidth[i];
        }
        return result;
    }
}
