/*
 * Draws a divider after each visible RecyclerView child in a linear list, using the theme's
 * listDivider drawable and, when built with a size and color, also a filled rectangle of that
 * color in the same bounds. getItemOffsets reserves the space and onDraw paints into it, both
 * switching on the same orientation: VERTICAL draws upright bars to the right of each child, and
 * HORIZONTAL draws lines below it. leftOffset and rightOffset shorten the divider at its start and
 * end.
 */
package com.norratra.fire.ui.customized;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerViewDivider extends RecyclerView.ItemDecoration {
    /**
     * Only one attribute is requested, so the drawable is read at index 0.
     */
    private static final int[] DIVIDER_ATTRS = new int[] { android.R.attr.listDivider };

    private Drawable drawable;
    private Paint paint;
    private int orientation;
    /**
     * Thickness in pixels; the two-argument constructor keeps 2.
     */
    private int dividerSize=2;
    private boolean skipLast;
    private int leftOffset;
    private int rightOffset;
    public RecyclerViewDivider(Context context, int orientation) {
        // Only the two LinearLayoutManager orientations are accepted; any other value throws
        // before the drawable is read.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        this.orientation = orientation;
        final TypedArray a = context.obtainStyledAttributes(DIVIDER_ATTRS);
        drawable = a.getDrawable(0);
        a.recycle();
    }
    public RecyclerViewDivider(Context context, int orientation,int dividerSize,@ColorInt int color) {
        this(context,orientation);
        this.dividerSize=dividerSize;
        // paint stays null with the two-argument constructor, so only the drawable is drawn in
        // that case.
        paint=new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }
    public void setSkipLast(boolean skipLast) {
        this.skipLast = skipLast;
    }

    public void setLeftOffset(int leftOffset) {
        this.leftOffset = leftOffset;
    }

    public void setRightOffset(int rightOffset) {
        this.rightOffset = rightOffset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The offset is applied to every item; skipLast only affects drawing, so the last child
        // still gets the space.
        super.getItemOffsets(outRect, view, parent, state);
        // Each item reserves dividerSize pixels where its divider is drawn: below it for a
        // horizontal line, on its right for a vertical bar.
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, dividerSize, 0);
        } else {
            outRect.set(0, 0, 0, dividerSize);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVerticalDivider(c, parent);
        } else {
            drawHorizontalDivider(c, parent);
        }
    }

    private void drawHorizontalDivider(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft()+leftOffset;
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight()-rightOffset;
        // Children are the views attached on screen, so skipLast drops the last visible child
        // rather than the adapter's last item. Example: a parent width of 1080 with 16 px padding
        // on each side and leftOffset 40 gives left 56 and right 1064.
        final int childCount = parent.getChildCount()+(skipLast?-1:0);
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // For a child whose bottom is at 200 with no margin and a size of 2, the line covers y
            // 200 to 202.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;
            if (drawable != null) {
                drawable.setBounds(left, top, right, bottom);
                drawable.draw(c);
            }
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    private void drawVerticalDivider(Canvas c, RecyclerView parent) {
        // In this orientation, leftOffset and rightOffset trim the top and bottom of each bar.
        final int top = parent.getPaddingTop()+leftOffset;
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom()-rightOffset;
        final int childCount = parent.getChildCount()+(skipLast?-1:0);
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;
            if (drawable != null) {
                drawable.setBounds(left, top, right, bottom);
                drawable.draw(c);
            }
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }
}
