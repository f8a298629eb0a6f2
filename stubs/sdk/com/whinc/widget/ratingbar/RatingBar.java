package com.whinc.widget.ratingbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * STAND-IN for the whinc RatingBar widget (com.whinc.widget.ratingbar), which is not served here.
 * A row of five stars (TextViews "★"/"☆"); tapping star n sets the rating to n. getCount() is the
 * chosen rating (0 = none yet). It reads no XML attributes.
 */
public class RatingBar extends LinearLayout {

    private static final int MAX_COUNT = 5;
    private static final int FILLED = Color.parseColor("#C59508");
    private static final int EMPTY = Color.parseColor("#9E9E9E");

    private int count = 0;

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int pad = Math.round(4 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < MAX_COUNT; i++) {
            final int value = i + 1;
            TextView star = new TextView(context);
            star.setTextSize(32);
            star.setPadding(pad, pad, pad, pad);
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    count = value;
                    showCount();
                }
            });
            addView(star);
        }
        showCount();
    }

    public int getCount() {
        return count;
    }

    private void showCount() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView star = (TextView) getChildAt(i);
            boolean filled = i < count;
            star.setText(filled ? "\u2605" : "\u2606");
            star.setTextColor(filled ? FILLED : EMPTY);
        }
    }
}
