/*
 * A Preference whose title text may wrap onto several lines instead of one. The three constructors
 * only pass through to Preference, and onBindView lets the normal binding run first. It then finds
 * the title view and turns off its single-line mode.
 */
package com.brinelix.util;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Change one Line preference to two line for the title textview
 *
 */
public class TwoLinePreference extends Preference {

    public TwoLinePreference(Context context) {
        super(context);
    }

    public TwoLinePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoLinePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        TextView titleView = view.findViewById(android.R.id.title);
        // Layouts without an android.R.id.title view are left unchanged.
        if (titleView != null) {
            titleView.setSingleLine(false);
        }
    }

}
