/*
 * Draws a drawable separator over a RecyclerView's children and reserves room for it through item
 * offsets. With VERTICAL orientation, a full-width line is drawn under each child except the last
 * attached one and the empty footer view. With HORIZONTAL orientation, a full-height line is drawn
 * to the right of every child. The no-drawable constructor uses the class row separator with
 * vertical orientation.
 */
package com.weldaza.fma.views.sessiontypes.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.weldaza.classesatqueenslandballet.R;

public class SeparatorDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;

    private int orientation;

    public SeparatorDecoration(Context context) {
        this.divider = ContextCompat.getDrawable(context, R.drawable.class_row_separator);
        setOrientation(LinearLayoutManager.VERTICAL);
    }

    public SeparatorDecoration(Context context, @DrawableRes int drawable, int orientation) {
        this.divider = ContextCompat.getDrawable(context, drawable);
        setOrientation(orientation);
    }

    public void setOrientation(int orientation) {
        // Any value other than the two LinearLayoutManager constants is rejected, so the draw and
        // offset branches only ever see those two cases.
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // A vertical list gets horizontal lines between rows; a horizontal list gets vertical
        // lines between columns.
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        // The line spans the parent's height inside its top and bottom padding.
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();
            // Each line starts just past the child's right edge plus its right margin.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        // The line spans the parent's width inside its left and right padding.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        // The loop stops before the last attached child, so no line is drawn under it. The footer
        // is also skipped by id.
        for (int i = 0; i < childCount-1; i++) {
            final View child = parent.getChildAt(i);
            if(child.getId() == R.id.view_empty_footer) continue;

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();
            // For example, a child ending at 120 with a bottom margin of 4 gets a line starting at
            // 124 that is as thick as the drawable's intrinsic height.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Space for the separator is reserved below every item, including the last one and the
            // footer, even though no line is drawn there.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }
}
