/*
 * Draws an icon tinted with one color and, when badge text is set, draws that text in bold over
 * the icon's center. The icon's bounds always follow this drawable's bounds, and the tint is
 * reapplied on every draw. Each setter stores its value and calls invalidateSelf so the host
 * redraws.
 */
package com.weldaza.fma.views.badge;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

import com.weldaza.classesatqueenslandballet.R;

public class BadgedIconDrawable extends Drawable {
    private Paint paint;
    private Context context;
    private String text;
    private Drawable icon;
    private int tintColor;

    public BadgedIconDrawable(Context context) {
        Resources res = context.getResources();
        this.context = context;
        icon = ContextCompat.getDrawable(context, R.drawable.ic_my_classes);
        // Mutating gives this icon its own state, so the color filter set during draw does not
        // tint other drawables loaded from the same resource.
        icon.mutate();
        paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        // Converts 8sp to pixels for the current display, then truncates to an int.
        paint.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, res.getDisplayMetrics()));
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.getClipBounds();

        // Draw the icon
        canvas.save();
        // This replaces any filter that setColorFilter gave the icon, so the tint color decides
        // the icon's color.
        icon.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        icon.draw(canvas);
        canvas.restore();

        // Draw the badge
        if (text == null) {
            return;
        }
        canvas.save();
        Rect bounds = icon.getBounds();
        // drawText treats y as the text baseline, so the baseline sits 2dp below the icon's
        // center. With centered alignment, x is the text's horizontal middle.
        int offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());
        canvas.drawText(text, bounds.centerX(), bounds.centerY() + offset, paint);
        canvas.restore();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // The icon fills exactly the area given to this drawable.
        icon.setBounds(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
        icon.setAlpha(alpha);
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        icon.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    public void setTintColor(@ColorInt int tintColor) {
        this.tintColor = tintColor;
        invalidateSelf();
    }

    public void setText(String text) {
        this.text = text;
        invalidateSelf();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }
}
