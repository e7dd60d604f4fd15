package com.jalteren.android.app.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jalteren.android.app.R;

/**
 * Custom view group that lays out its visible children in a grid with a
 * configurable maximum number of columns. If fewer children remain for the
 * last row, they share that row's width equally.
 * <p>
 * Note: this layout will lay out all child elements in the same order as
 * which they are added (i.e. FIFO). So, in order to get the
 * desired layout, make sure to add your child layouts in the correct order!
 */
public class ReportIncidentsButtonsLayout extends ViewGroup {
  // ==========================================================================
  // Fields
  // ==========================================================================

  /**
   * The maximum number of columns that this view can grow to
   */
  public int maxColumns;

  /**
   * Column count for the current pass. onMeasure sets it and onLayout reads it, so layout relies
   * on a prior measure.
   */
  public int columnCount;
  // ==========================================================================
  // Constructors
  // ==========================================================================

  public ReportIncidentsButtonsLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);

  }

  public ReportIncidentsButtonsLayout(Context context,
                                      AttributeSet attrs,
                                      int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    readStyledAttributes(context, attrs);
  }

  /**
   * This returns the count of children that are rendered
   * (i.e. views with a {@link android.view.View#getVisibility()} not equal
   * to {@link android.view.View#GONE})
   *
   * @return the count of visible children
   */

  private int getVisibleChildCount() {
    int count = 0;
    for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
      View child = getChildAt(i);
      if (child != null && child.getVisibility() != GONE) {
        count++;
      }
    }
    return count;
  }

  public final void readStyledAttributes(Context context, AttributeSet attrs) {
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ReportIncidentsButtonsLayout);
    try {
      // Defaults to 0 when unset, which means every visible child goes in a single row.
      maxColumns = a.getInt(0, 0);
    } finally {
      a.recycle();
    }

  }

  @Override
  public void onLayout(boolean change, int l, int t, int r, int b) {
    int currentY = 0;
    int currentX = 0;

    int childWidth;
    int childHeight;
    int index = 0;
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (child.getVisibility() == GONE) {
        continue;
      }
      childWidth = child.getMeasuredWidth();
      childHeight = child.getMeasuredHeight();

      // Layout current view with x, y and calculated width/height
      child.layout(currentX, currentY, currentX + childWidth, currentY + childHeight);

      // After the last column of a row, x wraps to 0 and y advances by this child's height.
      if (index % columnCount == columnCount - 1) {
        currentX = 0;
        currentY = currentY + child.getMeasuredHeight();
      } else {
        // Increment the current x so the next view's position is correct
        currentX = currentX + child.getMeasuredWidth();
      }
      index++;
    }
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int childCount = getVisibleChildCount();
    // A maxColumns value below 1 places all visible children in one row.
    columnCount = maxColumns < 1? childCount : maxColumns;
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = MeasureSpec.getSize(heightMeasureSpec);
    if (childCount == 0) {
      setMeasuredDimension(width, height);
      return;
    }
    // Example: 5 visible children and 3 columns give rowCount 2, rows 1 full, columns 2 left over.
    // Full-row cells are width/3, leftover cells width/2, and every row is height/2.
    int rowCount = (int) Math.ceil((double) childCount / (double) columnCount);
    int rows = childCount / columnCount;
    int columns = childCount % columnCount;
    int columnWidth = width / columnCount;
    int rowHeight = height / rowCount;
    int columnWidthMeasureSpec = MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY);
    int rowHeightMeasureSpec = MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY);
    int i = 0, j=0;
    // i counts measured visible children, while j walks all children, so GONE views are skipped
    // without using a cell.
    while (i < columnCount * rows) {
      View child = getChildAt(j++);
      if (child.getVisibility() != GONE) {
        child.measure(columnWidthMeasureSpec, rowHeightMeasureSpec);
        i++;
      }
    }
    if (columns != 0) {
      // Leftover children share the full width equally instead of keeping the column width.
      columnWidth = width / columns;
      columnWidthMeasureSpec = MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY);
      while (i < columnCount * rows + columns) {
        View child = getChildAt(j++);
        if (child.getVisibility() != GONE) {
          child.measure(columnWidthMeasureSpec, rowHeightMeasureSpec);
          i++;
        }
      }
    }

    // Takes the spec sizes as given, so children are stretched to fill whatever size the parent
    // supplies.
    setMeasuredDimension(width, height);
  }

  // ==========================================================================
  // Public
  // ==========================================================================

  /**
   * Sets the maximum number of columns that can grow in this layout
   *
   * @param maxColumns The maximum number of columns that can grow in this
   *                   layout. Set to 0 in order to have none constraints
   *                   (not possible to limit rows or columns this way)
   */
  public void setMaxColumns(int maxColumns) {
    this.maxColumns = maxColumns;
    requestLayout(); // Once we change this property, we need to re-layout the views
  }
}
