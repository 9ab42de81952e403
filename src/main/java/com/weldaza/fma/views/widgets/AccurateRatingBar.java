/*
 * Rating bar that works out the rating from the touch position itself, rounding up to a whole
 * star. Once a touch has happened, getRating reports that value.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatRatingBar;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class AccurateRatingBar extends AppCompatRatingBar {

    private Float rating = null;

    public AccurateRatingBar(Context context) {
        super(context);
    }

    public AccurateRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccurateRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);

        int curStart = getPaddingLeft();
        int curEnd = getPaddingRight();
        int curWidth = getWidth() - curStart - curEnd;

        if (isEnabled() && curWidth > 0) {
            float x = event.getX() - curStart;
            // The offset divided by the content width gives the fraction across the bar. For
            // example, with 5 stars, a touch 45% across gives ceil(2.25), which is 3.
            rating = (float) Math.ceil((x / curWidth) * getNumStars());
            // Touches in the padding or outside the view give values outside the range, so the
            // result is clamped to between 0 and getMax.
            if (rating > getMax()) {
                rating = (float)getMax();
            }
            if (rating < 0) {
                rating = 0f;
            }
            setRating(rating);
        }

        return result;
    }

    @Override
    public float getRating() {
        // Before the first touch no rating has been computed here yet
        return rating != null ? rating : super.getRating();
    }

}
