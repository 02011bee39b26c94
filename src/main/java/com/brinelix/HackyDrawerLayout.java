/*
 * DrawerLayout whose touch interception catches any Throwable from the superclass.
 */
package com.brinelix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

public class HackyDrawerLayout extends DrawerLayout {

  public HackyDrawerLayout(final Context context,
                           final AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onInterceptTouchEvent(final MotionEvent event) {
    try {
      return super.onInterceptTouchEvent(event);
    } catch (final Throwable e) {
      return false;
    }
  }
}
