/*
 * ViewGroup whose onMeasure reports the widest visible child and the sum of visible child heights.
 * onLayout then re-measures each child with exact specs and places it. A child's height during
 * layout comes from sumChildHeights over that child's own children. Every visible child must
 * therefore be a ViewGroup, since it is cast to one.
 */
package com.brinelix;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

/**
 * stacks its visible children vertically; children taller than an even share
 * split the height left over by the smaller ones
 */
public class SessionMenuLayout extends ViewGroup {

  public SessionMenuLayout(final Context context,
                           final AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

    final int count = getChildCount();

    // Maximum width and height
    int maxWidth = 0;
    int maxHeight = 0;

    // Calculate combined state of children
    int childState = 0;

    // Measure all of the children
    for (int i = 0; i < count; i++) {
      final View child = getChildAt(i);

      if (child.getVisibility() != GONE) {

        // Measure the child
        measureChild(child, widthMeasureSpec, heightMeasureSpec);

        // Get measure results
        final int childWidth = child.getMeasuredWidth();
        final int childHeight = child.getMeasuredHeight();

        // widest child, summed heights
        maxWidth = Math.max(childWidth, maxWidth);
        maxHeight += childHeight;

        // Keep track of the combined state of the children
        childState = combineMeasuredStates(childState,
                child.getMeasuredState());
      }
    }

    setMeasuredDimension(
            resolveSizeAndState(maxWidth, widthMeasureSpec, childState),
            resolveSizeAndState(maxHeight, heightMeasureSpec, childState << MEASURED_HEIGHT_STATE_SHIFT));

  }

  /**
   * Adds the measured heights of the group's children that are not GONE; GONE children add nothing
   * and an empty group gives 0.
   */
  public final int sumChildHeights(final ViewGroup group) {
    int total = 0;
    for (int i = 0; i < group.getChildCount(); i++) {
      final View child = group.getChildAt(i);
      if (child.getVisibility() != GONE) {
        total += child.getMeasuredHeight();
      }
    }

    return total;
  }

  @Override
  public void onLayout(final boolean changed,
                       final int l,
                       final int t,
                       final int r,
                       final int b) {
    final String infoMsg = "onLayout, changed:" + changed + " top:" + t + " bottom:" + b + " height:" + getHeight();
    Log.d("FvwSessionMenuLayout", infoMsg);

    // Coordinates are relative to this view, so the right edge is the width and the top starts at
    // 0.
    final int parentRight = r - l;

    final int parentTop = 0;
    final int parentBottom = b - t;

    final Rect contentPos = new Rect();

    final int count = getChildCount();
    int visible = 0;
    for (int i = 0; i < count; i++) {
      if (getChildAt(i).getVisibility() != GONE) {
        visible++;
      }
    }
    // The early return also keeps the division below from dividing by zero.
    if (visible == 0) {
      return; // nothing to lay out
    }

    // This is the even share. For example, a height of 900 with 3 visible children gives 300.
    final int maxDrawerHeight = (parentBottom - parentTop) / visible;

    int heightAvail = parentBottom - parentTop;
    // count children taller than an even share and the height the others leave for them
    int bigChildren = 0;
    for (int i = 0; i < count; i++) {
      final View child = getChildAt(i);

      if (child.getVisibility() != GONE) {
        final int drawerHeight = sumChildHeights((ViewGroup) child);

        // Worked case: contents of 100, 500 and 600 against a share of 300. The first subtracts
        // 100, leaving 800, and the other two count as big.
        if (drawerHeight > maxDrawerHeight) {
          bigChildren++;
        } else {
          heightAvail -= drawerHeight;
        }
      }
    }

    int top = parentTop;
    for (int i = 0; i < count; i++) {
      final View child = getChildAt(i);

      if (child.getVisibility() != GONE) {
        final int drawerWidth = child.getMeasuredWidth();

        int drawerHeight = sumChildHeights((ViewGroup) child);

        if (drawerHeight > maxDrawerHeight) {
          // Each big child gets heightAvail / bigChildren, here 800 / 2 = 400, so the children end
          // at 100, 500 and 900. bigChildren is nonzero here because the same test counted this
          // child above. Integer division may leave a few pixels unused.
          drawerHeight = heightAvail / bigChildren;
        }

        contentPos.top = top;
        top += drawerHeight;
        contentPos.bottom = top;

        // Exact specs force the child to the computed height even when its content is taller, and
        // keep its measured width.
        final int widthSpec = MeasureSpec.makeMeasureSpec(drawerWidth, MeasureSpec.EXACTLY);
        final int heightSpec = MeasureSpec.makeMeasureSpec(drawerHeight, MeasureSpec.EXACTLY);
        child.measure(widthSpec, heightSpec);
        // The child is laid out across the full parent width, not at drawerWidth.
        child.layout(0, contentPos.top, parentRight, contentPos.bottom);
      }
    }
  }

  @Override
  public boolean shouldDelayChildPressedState() {
    return false;
  }
}
