/*
 * A ViewGroup that measures its children left to right and wraps to a new line when the next child
 * no longer fits the width left after padding. onMeasure records each child's position in
 * childLefts and childTops, and onLayout only applies them, so layout depends on a preceding
 * measure with a nonzero width. A fixed column count gives every child an exact width, and
 * childHeight gives an exact height. maxLines stops placement and sets hasMoreLines, which is
 * reported to the listener on every measure. Divider rectangles are collected during measure and
 * drawn in onDraw with bitmap-shaded paints. A padding provider sets each child's padding by line
 * and column.
 */
package com.daldato.dxbb.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.android.common.utils.SystemUtils;
import com.daldato.dxbb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动分行的ViewGroup。 如果设置了列数，则根据列数计算出每列的宽度，然后依次将子元素排列放入每列，如果没有右侧多余空间，则自动换行。
 * 如果子元素的高度较高，则该行会自动扩大。
 * 
 * 以下属性将控制布局:
 * <ul>
 * <li>stretchLastLine:是否拉伸每行最后一个元素的宽度，使其填满该行剩余的空间
 * <li>maxLines：最大行行数。最大的行数，超过这个行数将不再显示元素
 * 只有设置了这个属性才可以检测到是否还有更多元素未排列。
 * <li>hasMoreLines:是否还有更多元素未排列
 * </ul>
 */
public class AutoWrapLayout extends ViewGroup {

    /**
     * Called at the end of every measure with a nonzero width, even when the value has not
     * changed.
     */
    public interface IMoreLinesStateListener {
        // 是否有更多未排列的元素
        void onMoreLinesChanged(boolean hasMoreLines);
    }

    /**
     * 布局的时候，每个元素间需要加入分割线。分割线横向时可能是从左到右穿越整个View，
     * 纵向可能是从上到下穿越整个View，其宽度不定。
     */
    private static class DividerPos {
        int start;
        int end;

        private DividerPos(int start, int end) {
            this.start = start;
            this.end = end;
        }

        public static DividerPos of(int start, int end) {
            return new DividerPos(start, end);
        }
    }

    /**
     * Because applyPadding always calls setPadding, this default wipes any padding a child
     * declared itself.
     */
    private static final IPaddingProvider DEFAULT_PADDING_PROVIDER = new IPaddingProvider() {
        @Override
        public int getLeftPadding(int lineNo, int columnNo, boolean isFirstInLine, boolean isLastInLine) {
            return 0;
        }

        @Override
        public int getTopPadding(int lineNo, int columnNo, boolean isFirstInLine, boolean isLastInLine) {
            return 0;
        }

        @Override
        public int getRightPadding(int lineNo, int columnNo, boolean isFirstInLine, boolean isLastInLine) {
            return 0;
        }

        @Override
        public int getBottomPadding(int lineNo, int columnNo, boolean isFirstInLine, boolean isLastInLine) {
            return 0;
        }
    };


    private int horizontalSpacing;
    private int verticalSpacing;

    // 是否拉伸最后一行
    private boolean stretchLastLine = false;

    // 固定列数，0察示不限制列数
    private int columnCount = 0;

    // 最多显示的行数, 0察示不限制行数
    private int maxLines = 0;

    // 是否还有更多元素未显示
    private boolean hasMoreLines = false;

    /**
     * When 0, children are measured with an unspecified height.
     */
    private int childHeight = 0;

    // 纵向分割线：纵向分割线是布局中每两个元素之间的分隔线
    private Paint verticalDividerPaint;

    // 横向分割线：横向分割线是布局中每行之间的分隔线
    private Paint horizontalDividerPaint;

    // 纵向分割线宽度
    private int verticalDividerWidth = 0;

    // 横向分割线宽度
    private int horizontalDividerWidth = 0;

    // 纵向分割线位置数组,在onMeasure的时候填充数值
    private List<Rect> verticalDividers;

    // 横向分割线位置数组,在onMeasure的时候填充数值
    private List<Rect> horizontalDividers;

    // view的padding
    private IPaddingProvider paddingProvider = DEFAULT_PADDING_PROVIDER;

    private IMoreLinesStateListener moreLinesListener;

    /**
     * Equals the index of the first child that was not placed. GONE children before that index are
     * counted too, so onLayout can compare child indices against it directly.
     */
    private int visibleCount = 0;

    private int dividerPaddingTop = 0;

    private int dividerPaddingBottom = 0;

    private int dividerPaddingLeft = 0;

    private int dividerPaddingRight = 0;

    /**
     * Indexed by child position and reallocated on each measure with a nonzero width. Only placed
     * children get a value.
     */
    private int[] childLefts;

    private int[] childTops;

    public AutoWrapLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initDividers();
        readAttributes(context, attrs);
    }

    public AutoWrapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initDividers();
        readAttributes(context, attrs);
    }

    /**
     * Reads no attributes, so spacing and divider widths stay 0, no divider paints exist, and
     * nothing is drawn.
     */
    public AutoWrapLayout(Context context) {
        super(context);


        initDividers();
    }

    /**
     * Passing null restores the zero-padding default.
     */
    public void setPaddingProvider(IPaddingProvider paddingProvider) {
        if (paddingProvider != null) {
            this.paddingProvider = paddingProvider;
        } else {
            this.paddingProvider = DEFAULT_PADDING_PROVIDER;
        }

        requestLayout();
        invalidate();
    }


    /**
     * A value of 0 or less means no limit, since only maxLines > 0 is checked.
     */
    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;

        requestLayout();
        invalidate();
    }

    public void setMoreLinesChangeListener(IMoreLinesStateListener listener) {
        this.moreLinesListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // paddingLeft 和 paddingRight也扣除掉
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int childCount = getChildCount();

        // 可用宽度
        if (width - paddingLeft - paddingRight <= 0) {
            // Padding that does not fit is dropped. Example: with width 20, left 16 and right 8,
            // the right padding becomes 0, the left stays, and 4 px remain usable.
            paddingRight = 0;
        }

        if (width - paddingLeft <= 0) {
            paddingLeft = 0;
        }

        int lineNo = 0; // 行数
        int columnNo = 0; // 列数

        // When the width is 0, the default measure runs and the children are not measured, so the
        // positions from the previous pass are kept.
        if (width > 0) {
            // paddingTop恒要算上
            int paddingTop = getPaddingTop();
            // 布局正常完成后的应该使用的高度
            int actualUsedHeight = paddingTop;
            // 当前行的顶部位置
            int lineTop = paddingTop;
            int lineHeight = 0;
            int lineWidth = 0;

            // 扣除padding后的可用宽度
            int userWidth = width - paddingLeft - paddingRight;

            // 最后一个元素，用于拉伸其宽度
            View lastChild = null;

            // 4个关于元素宽高的测量值
            int backChildWidthMeasureSpec = MeasureSpec.makeMeasureSpec(userWidth, MeasureSpec.AT_MOST);
            int backChildHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int childWidthMeasureSpec = backChildWidthMeasureSpec;
            int childHeightMeasureSpec = backChildHeightMeasureSpec;

            childLefts = new int[childCount];
            childTops = new int[childCount];
            horizontalDividers.clear();
            verticalDividers.clear();
            visibleCount = 0;
            hasMoreLines = false;

            if (columnCount > 0) {
                // Each of the columnCount - 1 gaps takes the spacing and a divider. Example:
                // userWidth 300, spacing 4, vertical divider 1, 3 columns gives each child exactly
                // (300-2*5)/3 = 96px.
                childWidthMeasureSpec = MeasureSpec.makeMeasureSpec((userWidth - (columnCount - 1)
                        * (horizontalSpacing + verticalDividerWidth)) / columnCount, MeasureSpec.EXACTLY);
            }

            if (childHeight > 0) {
                childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
            }

            int i;
            View v = null;
            for (i = 0; i < childCount; i++) {
                v = getChildAt(i);

                if (v.getVisibility() != GONE) {
                    // Padding is applied before measuring because it changes the measured size.
                    // The child is first treated as not last; this is redone below once the line
                    // ends.
                    applyPadding(v, lineNo, columnNo, columnNo == 0, false);
                    v.measure(childWidthMeasureSpec, childHeightMeasureSpec);

                    // 没有足够空间，换下一行
                    if ((lineWidth + v.getMeasuredWidth()) > userWidth) {
                        if (lastChild != null) {
                            // 拉伸最后一行
                            if (stretchLastLine) {
                                // Fills the rest of the line. With the numbers above and two
                                // children on the line, the last child starts at 101, is
                                // remeasured to 300-202+4+96 = 198, and ends at 299.
                                int stretchedLastChildWidth = userWidth - lineWidth + horizontalSpacing
                                        + lastChild.getMeasuredWidth();

                                lastChild.measure(
                                        MeasureSpec.makeMeasureSpec(stretchedLastChildWidth, MeasureSpec.EXACTLY),
                                        childHeightMeasureSpec);
                            }

                            // The last child on the line sits at column columnNo-1, and its
                            // padding is reapplied with last set to true.
                            applyPadding(lastChild, lineNo, columnNo - 1, columnNo - 1 == 0, true);
                            lastChild = null;
                        }

                        lineNo++;
                        columnNo = 0;
                        // Example: lineTop 0, tallest child 40, verticalSpacing 8 and divider
                        // width 2 give a next lineTop of 50.
                        lineTop += verticalSpacing + lineHeight + horizontalDividerWidth;
                        lineHeight = 0;
                        // The same child is tried again on the new line.
                        i--; // 重新检测一次
                        // The Rect holds left, y, length and thickness rather than corners. With
                        // the example above, y = 50-4-1 = 45, centred in the gap. The divider is
                        // added even when maxLines then stops placement.
                        horizontalDividers.add(new Rect( // 横向分割线
                                dividerPaddingLeft, lineTop - verticalSpacing / 2 - horizontalDividerWidth / 2,
                                userWidth - dividerPaddingLeft - dividerPaddingRight, horizontalDividerWidth));

                        // With maxLines 2, the wrap that would start the third line stops the
                        // loop, and that child and all later ones stay unplaced.
                        if (maxLines > 0) {// 检查行数
                            if (lineNo > maxLines - 1) {
                                hasMoreLines = true;
                                columnNo = 0;
                                break;
                            }
                        }

                        lineWidth = 0;
                    } else {
                        // 确定好偏移位置
                        childLefts[i] = lineWidth + paddingLeft;
                        lineHeight = Math.max(v.getMeasuredHeight(), lineHeight);
                        // 设置纵向分割线
                        if (lineWidth > paddingLeft) {
                            verticalDividers.add(new Rect(lineWidth + paddingLeft - horizontalSpacing / 2
                                    - verticalDividerWidth / 2, dividerPaddingTop + lineTop,
                                    verticalDividerWidth, lineHeight - dividerPaddingBottom - dividerPaddingTop));
                        }

                        lineWidth += v.getMeasuredWidth() + horizontalSpacing + verticalDividerWidth;
                        // Tracks the bottom of the lowest line placed so far.
                        actualUsedHeight = lineTop + lineHeight;
                        childTops[i] = lineTop;
                        columnNo++;

                        visibleCount++;

                        lastChild = v;
                    }
                } else {
                    // GONE children still advance the count, so that visibleCount lines up with
                    // child indices.
                    visibleCount++;
                }
            }

            // The final line gets the same stretch and last-child padding, because the loop wraps
            // only when a later child does not fit.
            if (lastChild != null) {
                if (stretchLastLine) {
                    int stretchedLastChildWidth = userWidth - lineWidth + horizontalSpacing
                            + lastChild.getMeasuredWidth();
                    lastChild.measure(MeasureSpec.makeMeasureSpec(stretchedLastChildWidth, MeasureSpec.EXACTLY),
                            childHeightMeasureSpec);
                }

                applyPadding(lastChild, lineNo, columnNo - 1, columnNo - 1 == 0, true);
            }

            // Example: paddingTop 10, two lines of height 40 with spacing 8 and a 2 px divider put
            // the second line's top at 60 and its bottom at 100, plus a paddingBottom of 10,
            // giving 110.
            actualUsedHeight += getPaddingBottom();

            final int wantedHeight = actualUsedHeight;
            // The height is forced to the content height whatever the parent asked for; the width
            // follows the parent's spec.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(wantedHeight, MeasureSpec.EXACTLY));

            if (moreLinesListener != null) {
                moreLinesListener.onMoreLinesChanged(hasMoreLines);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = getChildAt(i);
            // GONE children keep their visibility. Other children within visibleCount are set
            // VISIBLE, and later ones are set INVISIBLE and not laid out.
            if (i < visibleCount) {
                int childLeft = childLefts[i];
                int childTop = childTops[i];
                if (v.getVisibility() != GONE) {
                    v.setVisibility(VISIBLE);
                    v.layout(childLeft, childTop, childLeft + v.getMeasuredWidth(), childTop + v.getMeasuredHeight());
                }
            } else if (v.getVisibility() != GONE) {
                v.setVisibility(INVISIBLE);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制横向分割线
        if (horizontalDividerPaint != null) {
            for (int i = 0; i < horizontalDividers.size(); i++) {
                Rect hdr = horizontalDividers.get(i);
                // right holds the length, so the line runs from dividerPaddingLeft to userWidth
                // minus dividerPaddingRight.
                canvas.drawLine(hdr.left, hdr.top, hdr.left + hdr.right, hdr.top, horizontalDividerPaint);
            }
        }

        // 绘制纵向分割线
        if (verticalDividerPaint != null) {
            for (int i = 0; i < verticalDividers.size(); i++) {
                Rect vdr = verticalDividers.get(i);
                // bottom holds the length, so the line runs down from top by that amount.
                canvas.drawLine(vdr.left, vdr.top, vdr.left, vdr.top + vdr.bottom, verticalDividerPaint);
            }
        }
    }

    public boolean hasMoreLines() {
        return hasMoreLines;
    }

    /**
     * Every constructor calls this, because onMeasure clears both lists unconditionally.
     */
    private void initDividers() {
        horizontalDividers = new ArrayList<Rect>();
        verticalDividers = new ArrayList<Rect>();
    }

    /**
     * Divider widths default to 1 px, and every other dimension defaults to 0.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.autoWrapLayout);

        horizontalSpacing = (int) a.getDimension(R.styleable.autoWrapLayout_horizontalSpacing, 0);
        verticalSpacing = (int) a.getDimension(R.styleable.autoWrapLayout_verticalSpacing, 0);
        dividerPaddingTop = (int) a.getDimension(R.styleable.autoWrapLayout_dividerPaddingTop, 0);
        dividerPaddingBottom = (int) a.getDimension(R.styleable.autoWrapLayout_dividerPaddingBottom, 0);
        dividerPaddingLeft = (int) a.getDimension(R.styleable.autoWrapLayout_dividerPaddingLeft, 0);
        dividerPaddingRight = (int) a.getDimension(R.styleable.autoWrapLayout_dividerPaddingRight, 0);
        verticalDividerWidth = (int) a.getDimension(R.styleable.autoWrapLayout_verticalDividerWidth, 1);
        horizontalDividerWidth = (int) a.getDimension(R.styleable.autoWrapLayout_horizontalDividerWidth, 1);
        columnCount = a.getInteger(R.styleable.autoWrapLayout_columnCount, 0);
        maxLines = a.getInt(R.styleable.autoWrapLayout_maxLines, 0);
        childHeight = (int) a.getDimension(R.styleable.autoWrapLayout_childHeight, 0);
        stretchLastLine = a.getBoolean(R.styleable.autoWrapLayout_stretchLastLine, false);

        Drawable hDividerDrawable = a.getDrawable(R.styleable.autoWrapLayout_horizontalDivider);

        if (hDividerDrawable != null) {
            horizontalDividerPaint = createDividerPaint(hDividerDrawable);
            // The stroke is as thick as the width used for spacing in onMeasure.
            horizontalDividerPaint.setStrokeWidth(horizontalDividerWidth);
        }

        Drawable vDividerDrawable = a.getDrawable(R.styleable.autoWrapLayout_verticalDivider);

        if (vDividerDrawable != null) {
            verticalDividerPaint = createDividerPaint(vDividerDrawable);
            verticalDividerPaint.setStrokeWidth(verticalDividerWidth);
        }
        // A ViewGroup skips onDraw unless told otherwise, and onDraw draws the dividers.
        setWillNotDraw(horizontalDividerPaint == null && verticalDividerPaint == null);
    }

    /**
     * The drawable's pixels are tiled across whatever line is stroked with this paint.
     */
    private Paint createDividerPaint(Drawable dividerDrawable) {
        Bitmap bitmap = SystemUtils.drawableToBitmap(dividerDrawable);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setShader(new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));

        return p;
    }

    /**
     * Replaces the child's own padding on every measure pass.
     */
    private void applyPadding(View view, int currentLine, int currentColumn, boolean first, boolean last) {
        int paddingLeft = paddingProvider.getLeftPadding(currentLine, currentColumn, first, last);
        int paddingRight = paddingProvider.getRightPadding(currentLine, currentColumn, first, last);
        int paddingTop = paddingProvider.getTopPadding(currentLine, currentColumn, first, last);
        int paddingBottom = paddingProvider.getBottomPadding(currentLine, currentColumn, first, last);

        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    public interface IPaddingProvider {
        int getLeftPadding(int currentLine, int currentColumn, boolean first, boolean last);

        int getTopPadding(int currentLine, int currentColumn, boolean first, boolean last);

        int getRightPadding(int currentLine, int currentColumn, boolean first, boolean last);

        int getBottomPadding(int currentLine, int currentColumn, boolean first, boolean last);
    }
}
