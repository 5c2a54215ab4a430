/*
 * Draws grid dividers for a RecyclerView. getItemOffsets reserves a gap to the right of each item
 * outside the last column and below each item outside the last row (below every row with
 * showLastLine). onDraw then fills exactly those gaps with the paint colour. Column and row come
 * only from the adapter position and the GridLayoutManager span count, which is 1 for any other
 * layout manager. The Builder turns resources into pixels and a colour; any setter left uncalled
 * leaves its value at 0.
 */
package com.daltano.pe.support.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider lines of a grid: a horizontal line under each row (the last row only with
 * showLastLine) and a vertical line between columns.
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private final int horizontalSpan;
    private final int verticalSpan;
    private final boolean showLastLine;
    private final Paint paint = new Paint();

    private GridItemDecoration(int horizontalSpan, int verticalSpan, int color, boolean showLastLine) {
        this.horizontalSpan = horizontalSpan;
        this.verticalSpan = verticalSpan;
        this.showLastLine = showLastLine;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Views without an adapter position, such as items being removed, are skipped here and get
        // no offsets.
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int spanCount = getSpanCount(parent);
        int count = state.getItemCount();
        // Example with 3 columns and 7 items. Position 5: (5+1)%3 is 0, so it is in the last
        // column. Its row 5/3=1 differs from the last row (7-1)/3=2. Position 6 is in row 2, the
        // last row, but not in the last column, so it still reserves a right-hand gap.
        boolean lastColumn = (position + 1) % spanCount == 0;
        boolean lastRow = position / spanCount == (count - 1) / spanCount;
        // Only right and bottom gaps are reserved, so each line sits after its item and the grid's
        // left and top edges stay bare.
        outRect.set(0, 0, lastColumn ? 0 : verticalSpan, lastRow && !showLastLine ? 0 : horizontalSpan);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int spanCount = getSpanCount(parent);
        int count = state.getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            boolean lastColumn = (position + 1) % spanCount == 0;
            boolean lastRow = position / spanCount == (count - 1) / spanCount;
            if (!lastRow || showLastLine) {
                // When the item is not in the last column, the row line is extended by
                // verticalSpan past the child's right edge. That fills the square where it crosses
                // the column line.
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight() + (lastColumn ? 0 : verticalSpan),
                        child.getBottom() + horizontalSpan, paint);
            }
            if (!lastColumn) {
                // The column line covers only the child's height; the crossing below it is painted
                // by the extended row line above.
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + verticalSpan, child.getBottom(), paint);
            }
        }
    }

    private int getSpanCount(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        // A non-grid manager counts as one column, so every item is in the last column and only
        // horizontal lines are drawn.
        return manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
    }

    public static class Builder {

        private final Context context;
        private int horizontalSpan;
        private int verticalSpan;
        private int color;
        private boolean showLastLine;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Thickness of the lines between rows.
         */
        public Builder setHorizontalSpan(@DimenRes int dimenRes) {
            // getDimensionPixelSize rounds to whole pixels, and a non-zero dimension yields at
            // least 1 px.
            horizontalSpan = context.getResources().getDimensionPixelSize(dimenRes);
            return this;
        }

        /**
         * Thickness of the lines between columns.
         */
        public Builder setVerticalSpan(@DimenRes int dimenRes) {
            verticalSpan = context.getResources().getDimensionPixelSize(dimenRes);
            return this;
        }

        public Builder setColorResource(@ColorRes int colorRes) {
            color = ContextCompat.getColor(context, colorRes);
            return this;
        }

        public Builder setShowLastLine(boolean showLastLine) {
            this.showLastLine = showLastLine;
            return this;
        }

        public GridItemDecoration build() {
            return new GridItemDecoration(horizontalSpan, verticalSpan, color, showLastLine);
        }
    }
}
