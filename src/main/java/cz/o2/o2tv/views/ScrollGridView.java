/*
 * Shows a two-dimensional grid that scrolls in both directions. It asks a GridAdapter for cell
 * descriptions and views, caches the descriptions only as the viewport reaches them, and keeps
 * child views only for cells in and just around the visible range, reusing detached views by view
 * type. Drags in onTouchEvent, and flings or smooth scrolls advanced from draw, change the scroll
 * offset. onScrollChanged turns that offset into the first and last visible row and column, and
 * onLayout then extends the caches, recycles views that left the range, creates views for newly
 * visible cells and headers, and stacks the headers, a corner view and a vertical marker line
 * above the cells. onScrollChanged computes no range while either cell size is zero, so cell
 * sizes, header sizes and the adapter must be set for a useful layout.
 */
package cz.o2.o2tv.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.EdgeEffect;
import android.widget.Scroller;

import cz.o2.o2tv.adapters.GridAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Children live in content coordinates: the cell at column c and row r starts at c * cellWidth +
 * leftHeaderSize and r * cellHeight + topHeaderSize, and scrolling moves the ViewGroup's scroll
 * offset rather than the children. Throughout, CellInfo.getIndex() is used as the column,
 * getLastIndex() as the row, getRowSpan() as the width in cells and getColSpan() as the height in
 * cells.
 */
public final class ScrollGridView extends ViewGroup {
    private final EdgeEffect bottomEdgeEffect;
    /**
     * Position of the last ACTION_DOWN, truncated to whole pixels; the intercept slop test and
     * axis locking measure distance from here, not from the previous event.
     */
    private float downX;
    private float downY;
    /**
     * Drawn unrotated along the top edge, below the top header when headers are fixed, and pulled
     * when a drag would scroll above offset zero vertically.
     */
    private final EdgeEffect leftEdgeEffect;
    private float lastTouchX;
    private float lastTouchY;
    private final Scroller scroller;
    /**
     * Drawn rotated 270 degrees along the left edge and pulled when a drag would scroll left of
     * offset zero horizontally.
     */
    private final EdgeEffect topEdgeEffect;
    /**
     * Set by the first move of a drag and cleared on release or by the intercept path; while it is
     * set, onLayout postpones a pending data reset.
     */
    private boolean touchMoved;
    /**
     * Uses the paging touch slop, which is larger than the ordinary slop, so small finger jitter
     * neither intercepts child touches nor locks an axis.
     */
    private final int touchSlop;
    private final VelocityTracker velocityTracker;
    private final EdgeEffect rightEdgeEffect;
    /**
     * Recomputed on every draw; true while any glow still animates or the scroller moved, so draw
     * keeps scheduling itself.
     */
    private boolean edgeEffectActive;

    private int topHeaderSize;
    private int leftHeaderSize;

    private View leftTopHeaderView;
    private boolean leftTopHeaderAttached;
    /**
     * When true, onDraw re-pins headers to the scroll offset each frame, edge glows start inside
     * the header bands, and setVerticalLinePosition adds the left header width.
     */
    private boolean headerFixedPosition = true;

    private View verticalLineView;
    /**
     * X position of the marker line in content coordinates; layoutVerticalLine uses it directly as
     * the left edge.
     */
    private int verticalLinePosition;
    private boolean verticalLineAttached;

    private int cellWidth;
    private int cellHeight;
    private String cellWidthSpec;
    private String cellHeightSpec;
    /**
     * Fractional cell sizes used for borders, visible counts and the marker line height, while the
     * rounded cellWidth and cellHeight place child views; both pairs are equal after setCellSize.
     */
    private float scaledCellWidth;
    private float scaledCellHeight;

    /**
     * Number of cells that fit across the area beside the headers, rounded up so a partly shown
     * cell counts.
     */
    private int visibleColumnCount;
    private int visibleRowCount;
    /**
     * Inclusive visible range with a one-cell margin past the far edge; may be negative when cells
     * are rendered under headers.
     */
    private int firstColumn;
    private int firstRow;
    private int lastColumn;
    private int lastRow;
    private Paint cellBorderPaint;
    private GridAdapter adapter;
    /**
     * Furthest right and bottom edges reached by any cached cell, in pixels including the header
     * sizes; they bound scrolling in onTouchEvent and grow as more cells are cached.
     */
    private int maxContentWidth;
    private int maxContentHeight;
    /**
     * Largest lastRow seen by evaluateCellInfoCacheByRow; a row with nothing cached yet is only
     * visited once the viewport has reached this far again.
     */
    private int lastEvaluatedRow;

    /**
     * Row index to column index to cell description; a spanning cell is stored under every
     * position it covers, so a lookup anywhere inside it finds it.
     */
    private SparseArray<SparseArray<GridAdapter.CellInfo>> cellsByRow;
    /**
     * For each row, the last column index handed to the cache, so the next pass resumes after it;
     * rows without an entry report -1.
     */
    private final SparseIntArray lastColumnByRow;
    /**
     * Rows 0 through this value have been walked to their last column; -1 means no row is
     * complete, and evaluation resumes at the next row.
     */
    private int lastCachedRow;
    private int maxCachedColumn;
    private int maxCachedRow;
    /**
     * Set by the adapter observer and cleared only when onLayout actually rebuilds the caches,
     * which collapses several notifications into one rebuild.
     */
    private boolean dataChanged;
    private AdapterDataObserver dataObserver;
    /**
     * Header descriptions keyed by every column or row they cover, filled incrementally by
     * fillHeaderCaches.
     */
    private SparseArray<GridAdapter.SpanCellInfo> columnHeaders;
    private SparseArray<GridAdapter.SpanCellInfo> rowHeaders;
    /**
     * Next header position to request from the adapter, so each fill pass continues where the last
     * one stopped.
     */
    private int nextRowIndex;
    private int nextColumnIndex;
    /**
     * Cells that currently own a child view, keyed by stable id, so a spanning cell reached from
     * several grid positions gets a single view.
     */
    private final LongSparseArray<GridAdapter.CellInfo> visibleCells;
    private final LongSparseArray<GridAdapter.CellInfo> topHeaderCells;
    private final LongSparseArray<GridAdapter.CellInfo> leftHeaderCells;
    /**
     * When true, the visible counts and first row and column also include the cells lying under
     * the header bands.
     */
    private boolean forceRenderCellsUnderHeaders;
    /**
     * Axis locks for the current drag; with exactly one set, movement along the other axis is
     * dropped, and with both set the drag is free.
     */
    private boolean verticalDragLocked;
    private boolean horizontalDragLocked;
    /**
     * Detached views waiting for reuse, one FIFO queue per adapter view type; header and cell
     * views share these queues.
     */
    private final SparseArray<Queue<View>> recycledViews;

    private ScrollChangeListener scrollChangeListener;
    private HandleButtonListener handleButtonListener;

    /**
     * Called from onTouchEvent. With isOverscroll false it reports a horizontal-only drag, and the
     * first argument is true when the finger moved toward smaller x. With isOverscroll true it
     * reports hitting a horizontal limit, true for the left one.
     */
    public interface HandleButtonListener {
        void onEdgeOverscroll(boolean isLeftEdge, boolean isOverscroll);
    }

    /**
     * Receives the current scroll offset after every scroll change, but only while both cell sizes
     * are non-zero.
     */
    public interface ScrollChangeListener {
        void onScrolled(int x, int y);
    }

    public final class AdapterDataObserver extends DataSetObserver {
        /**
         * Only the first notification in a series requests a layout; the rest return early until
         * onLayout clears the flag during its rebuild.
         */
        @Override
        public void onChanged() {
            if (dataChanged) {
                return;
            }

            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
        }
    }

    public ScrollGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        cellsByRow = new SparseArray<>();
        lastColumnByRow = new SparseIntArray();
        columnHeaders = new SparseArray<>();
        rowHeaders = new SparseArray<>();
        visibleCells = new LongSparseArray<>();
        topHeaderCells = new LongSparseArray<>();
        leftHeaderCells = new LongSparseArray<>();
        recycledViews = new SparseArray<>();
        dataObserver = new AdapterDataObserver();
        // ViewGroups skip onDraw by default, and onDraw is needed here to paint cell borders and
        // to re-pin fixed headers.
        setWillNotDraw(false);
        leftEdgeEffect = new EdgeEffect(context);
        topEdgeEffect = new EdgeEffect(context);
        rightEdgeEffect = new EdgeEffect(context);
        bottomEdgeEffect = new EdgeEffect(context);
        VelocityTracker obtain = VelocityTracker.obtain();
        velocityTracker = obtain;
        // The scroller is polled from draw rather than computeScroll, and it drives both
        // smoothScrollTo and release flings.
        scroller = new Scroller(context, new DecelerateInterpolator());
        ViewConfiguration viewConf = ViewConfiguration.get(context);
        touchSlop = viewConf.getScaledPagingTouchSlop();
    }

    /**
     * Adds a child without triggering another layout and measures it. Cells are measured at
     * exactly the given size, while headers, the corner and the marker line honour their own
     * layout params.
     */
    private final void addAndMeasureView(View cellView, int width, int height, boolean ignoreMeasureSpec,
            boolean addOnTop) {
        int width2;
        int height2;
        LayoutParams layoutParams = cellView != null ? cellView.getLayoutParams() : null;
        if (layoutParams == null) {
            layoutParams = new LayoutParams(width, height);
        }
        // Index -1 appends the child last so it draws above the rest; index 0 inserts it first, so
        // cell views stay beneath headers added earlier.
        addViewInLayout(cellView, addOnTop ? -1 : 0, layoutParams, true);
        // A fixed pixel size or MATCH_PARENT in the layout params becomes an EXACTLY spec, the
        // latter with the offered size. Anything else becomes UNSPECIFIED, so the child picks its
        // own size.
        if (ignoreMeasureSpec) {
            int spec;
            if (layoutParams.width >= 0) {
                spec = MeasureSpec.makeMeasureSpec(layoutParams.width, 1073741824);
            } else if (layoutParams.width == -1) {
                spec = MeasureSpec.makeMeasureSpec(width, 1073741824);
            } else {
                spec = MeasureSpec.makeMeasureSpec(width, 0);
            }
            width2 = spec;
            if (layoutParams.height >= 0) {
                spec = MeasureSpec.makeMeasureSpec(layoutParams.height, 1073741824);
            } else if (layoutParams.height == -1) {
                spec = MeasureSpec.makeMeasureSpec(height, 1073741824);
            } else {
                spec = MeasureSpec.makeMeasureSpec(height, 0);
            }
            height2 = spec;
        } else {
            width2 = MeasureSpec.makeMeasureSpec(width, 1073741824);
            height2 = MeasureSpec.makeMeasureSpec(height, 1073741824);
        }
        if (cellView != null) {
            cellView.measure(width2, height2);
        }
    }

    /**
     * Stores one grid position and widens the cached row and column maxima, which onLayout uses to
     * clamp the visible range.
     */
    private final void putCellInfo(int column, int row, GridAdapter.CellInfo val) {
        if (column > maxCachedColumn) {
            maxCachedColumn = column;
        }
        if (row > maxCachedRow) {
            maxCachedRow = row;
        }
        SparseArray<GridAdapter.CellInfo> rowCache = cellsByRow.get(row);
        if (rowCache == null) {
            // The value of adapter.getRowType(0) only sets the initial capacity of the new row
            // map.
            rowCache = new SparseArray<>(adapter.getRowType(0));
            cellsByRow.put(row, rowCache);
        }
        rowCache.put(column, val);
    }

    /**
     * Example: a cell at column 3, row 2 with getRowSpan() 2 and getColSpan() 1 is stored at (3,2)
     * and (4,2). Only a cell with neither span positive is stored once at its own position.
     */
    private final void cacheCellInfo(GridAdapter.CellInfo cellInfo) {
        if (cellInfo.getRowSpan() > 0 || cellInfo.getColSpan() > 0) {
            // a spanning cell is registered under every grid position it covers
            int rowSpan = cellInfo.getColSpan();
            for (int row = 0; row < rowSpan; row++) {
                int columnSpan = cellInfo.getRowSpan();
                for (int col = 0; col < columnSpan; col++) {
                    putCellInfo(cellInfo.getIndex() + col, cellInfo.getLastIndex() + row, cellInfo);
                }
            }
        } else {
            putCellInfo(cellInfo.getIndex(), cellInfo.getLastIndex(), cellInfo);
        }
    }

    /**
     * AT_MOST and EXACTLY both take the offered size; an UNSPECIFIED dimension falls back to 300
     * pixels.
     */
    private final int resolveSpecSize(int specMode, int specSize) {
        switch (specMode) {
            case Integer.MIN_VALUE:
            case 1073741824:
                return specSize;
            default:
                return 300;
        }
    }

    /**
     * Parses a number followed by a unit. For example, "50%" with 1000 pixels available yields
     * 500, and "12dp" on a density of 2 yields 24. Input that does not start with a digit or dot
     * throws IllegalArgumentException.
     */
    private final float parseDimension(String dimensionS, int itemsCount) {
        Matcher matcher = Pattern.compile("([\\d\\.]+)(.*)").matcher(dimensionS);
        if (!matcher.find() || matcher.groupCount() != 2) {
            throw new IllegalArgumentException("parameter dimensionS must have forma like 12dp or 50%");
        }
        float x = Float.parseFloat(matcher.group(1));
        String typeS = matcher.group(2);
        // Any unit other than a percent form or dp/dip leaves this default, Float.MIN_VALUE, as
        // the result.
        float p = Float.MIN_VALUE;
        if ("%".equals(typeS) || "%p".equals(typeS)) {
            p = ((float) itemsCount) * (x / 100.0f);
        }
        Resources r = getResources();
        if ("dip".equals(typeS) || "dp".equals(typeS)) {
            // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, scaled by the display density.
            return TypedValue.applyDimension(1, x, r.getDisplayMetrics());
        }
        return p;
    }

    /**
     * The canvas is already translated by the scroll offset, so borders use content coordinates,
     * offset by the header sizes like the child views; nothing is drawn without a paint.
     */
    private final void drawCells(Canvas canvas) {
        if (cellBorderPaint != null) {
            int size = visibleCells.size();
            for (int i = 0; i < size; i++) {
                GridAdapter.CellInfo cell = visibleCells.valueAt(i);
                float left = (((float) cell.getIndex()) * scaledCellWidth) + ((float) leftHeaderSize);
                float top = (((float) cell.getLastIndex()) * scaledCellHeight) + ((float) topHeaderSize);
                float right = left + (((float) cell.getRowSpan()) * scaledCellWidth);
                float bottom = top + (((float) cell.getColSpan()) * scaledCellHeight);
                canvas.drawRect(left, top, right, bottom, cellBorderPaint);
            }
        }
    }

    /**
     * Feeds adapter cells into the cache row by row, starting with the first incomplete row. It
     * walks each row's columns until a cell starts past the viewport's right edge, and stops at
     * rows that are empty or lie far below the viewport. Along the way it grows maxContentWidth
     * and maxContentHeight, so the scroll limits expand as more of the grid is seen.
     */
    private final void evaluateCellInfoCacheByRow() {
        int rowIndex = lastCachedRow + 1;
        int rows = adapter.getColumnType(0);
        GridAdapter.CellInfo lastInfo = null;
        for (; rowIndex < rows; rowIndex++) {
            int startColumn = lastColumnByRow.get(rowIndex, -1);
            // A row not yet started is skipped, along with all later rows, while the viewport has
            // not gone beyond the furthest row already evaluated.
            if (startColumn == -1 && lastRow < lastEvaluatedRow) {
                break;
            }
            int columns = adapter.getRowType(rowIndex);
            // An empty row ends the pass only once it lies below the viewport; empty rows inside
            // the viewport are stepped over.
            if (columns == 0 && cellHeight * rowIndex > getScrollY() + getHeight()) {
                Log.w("ScrollGrid", "ScrollGrid.evaluateCellInfoCacheByRow() - Table is empty, stop evaluating");
                break;
            }
            int columnIndex = startColumn + 1;
            int visibleCount = 0;
            int belowViewportCount = 0;
            for (; columnIndex < columns; columnIndex++) {
                lastInfo = adapter.getCellInfo(columnIndex, rowIndex);
                if (lastInfo != null) {
                    // The cell that fails this test is left uncached, but it is still the last
                    // cell seen, so the content width below reaches past it.
                    if (lastInfo.getIndex() * cellWidth > getScrollX() + getWidth()) {
                        break;
                    }
                    cacheCellInfo(lastInfo);
                    lastColumnByRow.put(rowIndex, columnIndex);
                    visibleCount++;
                    int rowHeight = ((lastInfo.getLastIndex() + lastInfo.getColSpan()) * cellHeight) + topHeaderSize;
                    if (rowHeight > maxContentHeight) {
                        maxContentHeight = rowHeight;
                    }
                    // Counts cells more than five rows below the viewport. Example: with
                    // cellHeight 100, scrollY 0 and height 1000, a cell at row 16 counts because
                    // (16 - 5) * 100 = 1100 exceeds 1000.
                    if ((lastInfo.getLastIndex() - 5) * cellHeight > getScrollY() + getHeight()) {
                        belowViewportCount++;
                    }
                }
            }
            // lastCachedRow advances only when this row was finished and follows it directly, so
            // it always marks an unbroken run of complete rows.
            if (columnIndex >= columns && lastCachedRow + 1 == rowIndex) {
                lastCachedRow = rowIndex;
            }
            // lastInfo is shared across rows, so it can be null here only if no cell has been seen
            // yet in this pass; the row's cached tail then serves instead.
            if (lastInfo == null) {
                lastInfo = getLastCellInfoInRow(rowIndex);
            }
            if (lastInfo != null) {
                int width = ((lastInfo.getIndex() + lastInfo.getRowSpan()) * cellWidth) + leftHeaderSize;
                if (width > maxContentWidth) {
                    maxContentWidth = width;
                }
            }
            // every cell cached in this row lies well below the viewport
            if (visibleCount == belowViewportCount && visibleCount > 0) {
                break;
            }
        }
        if (lastRow > lastEvaluatedRow) {
            lastEvaluatedRow = lastRow;
        }
    }

    /**
     * Requests row headers, then column headers, from the adapter, continuing from nextRowIndex
     * and nextColumnIndex. A header whose position is -1 is placed right after the previous
     * header's span. Each header is registered under every row or column it covers.
     */
    @SuppressWarnings("unchecked")
    private final void fillHeaderCaches() {
        if (leftHeaderSize > 0) {
            int rowIndex = nextRowIndex;
            int lastRowCi;
            if (rowHeaders.size() > 0) {
                GridAdapter.CellInfo last = rowHeaders.valueAt(rowHeaders.size() - 1);
                lastRowCi = last.getLastIndex() + last.getColSpan();
            } else {
                lastRowCi = 0;
            }
            while (true) {
                // The value of adapter.getColumnType(-1) bounds the row header loop, and
                // adapter.getRowType(-1) bounds the column header loop.
                if (rowIndex < adapter.getColumnType(-1)) {
                    GridAdapter.CellInfo rowHeader = adapter.obtainSpanCellInfo(Integer.MIN_VALUE, rowIndex);
                    if (rowHeader.getLastIndex() == -1) {
                        rowHeader.setLastIndex(lastRowCi);
                    }
                    lastRowCi += rowHeader.getColSpan();
                    int span = rowHeader.getColSpan();
                    // The local is typed as CellInfo, so the raw cast is what lets it go into the
                    // SpanCellInfo map.
                    for (int i = 0; i < span; i++) {
                        ((SparseArray) rowHeaders).put(rowHeader.getLastIndex() + i, rowHeader);
                    }
                    // Headers whose bottom is still inside the viewport keep the loop going; the
                    // first header reaching past it is cached too, and the loop then ends.
                    if ((rowHeader.getLastIndex() + rowHeader.getColSpan()) * cellHeight <= getScrollY() + getHeight()) {
                        rowIndex++;
                        continue;
                    }
                }
                // Reached both after caching that last header and when the header count runs out,
                // so nextRowIndex can end one past the count.
                rowIndex++;
                nextRowIndex = rowIndex;
                break;
            }
        }
        if (topHeaderSize > 0) {
            int colIndex = nextColumnIndex;
            int lastCi;
            if (columnHeaders.size() > 0) {
                GridAdapter.CellInfo last = columnHeaders.valueAt(columnHeaders.size() - 1);
                lastCi = last.getIndex() + last.getRowSpan();
            } else {
                lastCi = 0;
            }
            while (true) {
                if (colIndex >= adapter.getRowType(-1)) {
                    return;
                }
                GridAdapter.CellInfo columnHeader = adapter.obtainSpanCellInfo(colIndex, Integer.MIN_VALUE);
                if (columnHeader.getIndex() == -1) {
                    columnHeader.setIndex(lastCi);
                }
                // Unlike row headers, a column header starting past the right edge is not cached,
                // and nextColumnIndex stays on it, so the next pass requests it again.
                if ((columnHeader.getIndex() * cellWidth) > getScrollX() + getWidth()) {
                    return;
                }
                lastCi += columnHeader.getRowSpan();
                int span = columnHeader.getRowSpan();
                for (int i = 0; i < span; i++) {
                    ((SparseArray) columnHeaders).put(columnHeader.getIndex() + i, columnHeader);
                }
                colIndex++;
                nextColumnIndex = colIndex;
            }
        }
    }

    private final GridAdapter.CellInfo getCellInfo(int columnIndex, int rowIndex) {
        SparseArray<GridAdapter.CellInfo> rowCache = cellsByRow.get(rowIndex);
        if (rowCache != null) {
            return rowCache.get(columnIndex);
        }
        return null;
    }

    /**
     * SparseArray keeps keys sorted, so the last entry is the cached cell with the highest column
     * in the row.
     */
    private final GridAdapter.CellInfo getLastCellInfoInRow(int rowIndex) {
        SparseArray<GridAdapter.CellInfo> rowCache = cellsByRow.get(rowIndex);
        if (rowCache == null || rowCache.size() <= 0) {
            return null;
        }
        return rowCache.valueAt(rowCache.size() - 1);
    }

    /**
     * Binds a cell through the adapter, offering a queued view of the cell's type for reuse.
     * Example: column 2, row 3, width 2, height 1, cells of 100 by 50 and headers of 80 by 40 give
     * the bounds 280,190 to 480,240.
     */
    private final View obtainCellView(GridAdapter.CellInfo cell) {
        GridAdapter theAdapter = adapter;
        if (theAdapter != null) {
            Queue<View> queue = recycledViews.get(theAdapter.getCellViewType(cell));
            View newView = theAdapter.getCellView(cell, queue != null ? queue.poll() : null, this);
            if (newView != null) {
                addAndMeasureView(newView, cell.getRowSpan() * cellWidth, cell.getColSpan() * cellHeight, false, false);
                int left = (cell.getIndex() * cellWidth) + leftHeaderSize;
                int top = (cell.getLastIndex() * cellHeight) + topHeaderSize;
                newView.layout(left, top, (cell.getRowSpan() * cellWidth) + left, top + (cell.getColSpan() * cellHeight));
                return newView;
            }
            throw new IllegalStateException("Adapter return null instead of cell View");
        }
        throw new IllegalStateException("Adapter is null");
    }

    /**
     * Moves top headers to the current scrollY, left headers to scrollX and the corner to both, so
     * while headers are fixed they stay on screen as the content scrolls under them.
     */
    private final void layoutHeaders() {
        List<View> topHeaderViews = new ArrayList<>(topHeaderCells.size());
        for (int i = 0; i < topHeaderCells.size(); i++) {
            topHeaderViews.add(topHeaderCells.valueAt(i).getView());
        }
        for (View view : topHeaderViews) {
            if (view != null) {
                view.layout(view.getLeft(), getScrollY(), view.getRight(), getScrollY() + view.getMeasuredHeight());
            }
        }
        List<View> leftHeaderViews = new ArrayList<>(leftHeaderCells.size());
        for (int i = 0; i < leftHeaderCells.size(); i++) {
            leftHeaderViews.add(leftHeaderCells.valueAt(i).getView());
        }
        for (View view : leftHeaderViews) {
            if (view != null) {
                view.layout(getScrollX(), view.getTop(), getScrollX() + view.getMeasuredWidth(), view.getBottom());
            }
        }
        View cornerView = leftTopHeaderView;
        if (cornerView != null) {
            int right = getScrollX() + (leftTopHeaderView != null ? leftTopHeaderView.getMeasuredWidth() : 0);
            int bottom = getScrollY() + (leftTopHeaderView != null ? leftTopHeaderView.getMeasuredHeight() : 0);
            cornerView.layout(getScrollX(), getScrollY(), right, bottom);
        }
    }

    /**
     * Example: width 1000, left header 100 and cell width 200 give ceil(900 / 200) = 5 columns.
     */
    private final void updateVisibleCounts() {
        if (cellWidth > 0 && getWidth() > 0) {
            visibleColumnCount = (int) Math.ceil((double) ((getWidth() - (forceRenderCellsUnderHeaders ? 0 : leftHeaderSize)) / scaledCellWidth));
        }
        if (cellHeight > 0 && getHeight() > 0) {
            visibleRowCount = (int) Math.ceil((double) ((getHeight() - (forceRenderCellsUnderHeaders ? 0 : topHeaderSize)) / scaledCellHeight));
        }
        // Zeroing the last indices makes the next onLayout recompute the visible range through
        // onScrollChanged.
        lastRow = 0;
        lastColumn = 0;
    }

    /**
     * Detaches each cell view that no longer overlaps the visible range, hands it to the adapter,
     * queues it by view type, and drops the cell from visibleCells.
     */
    private final void recycleOutOfBoundsCells() {
        GridAdapter theAdapter = adapter;
        if (theAdapter != null) {
            int i = 0;
            while (i < visibleCells.size()) {
                GridAdapter.CellInfo cell = visibleCells.valueAt(i);
                View targetView = cell.getView();
                // The comparisons are strict, so a cell whose right or bottom edge lies exactly on
                // the first visible column or row is kept as a margin.
                if (cell.getIndex() + cell.getRowSpan() < firstColumn ||
                        cell.getIndex() > lastColumn ||
                        cell.getLastIndex() + cell.getColSpan() < firstRow ||
                        cell.getLastIndex() > lastRow) {
                    removeViewInLayout(targetView);
                    theAdapter.recycleCellView(targetView);
                    int viewKind = theAdapter.getCellViewType(cell);
                    Queue<View> queue = recycledViews.get(viewKind);
                    if (queue == null) {
                        queue = new LinkedList<>();
                        recycledViews.put(viewKind, queue);
                    }
                    queue.add(targetView);
                    cell.setView(null);
                    visibleCells.delete(visibleCells.keyAt(i));
                    // The delete compacts the array before the next size check, so the following
                    // entry moves into index i; stepping back keeps it from being skipped.
                    i--;
                }
                i++;
            }
            return;
        }
        throw new IllegalStateException("Adapter is null");
    }

    /**
     * Recycles one header cell through recycleSpanView and the shared queues. An entry that exists
     * but has no view is left in the map untouched.
     */
    private final void recycleCellInfo(LongSparseArray<GridAdapter.CellInfo> cells, GridAdapter.CellInfo info) {
        GridAdapter theAdapter = adapter;
        if (theAdapter != null) {
            if (cells.get(info.getStableId()) != null) {
                View view = cells.get(info.getStableId()).getView();
                if (view != null) {
                    removeViewInLayout(view);
                    theAdapter.recycleSpanView(view);
                    cells.remove(info.getStableId());
                    int viewKind = theAdapter.getCellViewType(info);
                    Queue<View> queue = recycledViews.get(viewKind);
                    if (queue == null) {
                        queue = new LinkedList<>();
                        recycledViews.put(viewKind, queue);
                    }
                    queue.add(view);
                }
            }
        } else {
            throw new IllegalStateException("Adapter is null");
        }
    }

    /**
     * Drops every cache and child view so they can be rebuilt from the adapter. The attached flags
     * are cleared because removeAllViewsInLayout also detaches the corner view and the marker
     * line, and onLayout re-adds them. The recycle queues are kept, and the removed cell views are
     * not added to them.
     */
    private final void resetState() {
        if (adapter != null) {
            cellsByRow = new SparseArray<>(adapter.getColumnType(0));
            rowHeaders = new SparseArray<>();
            columnHeaders = new SparseArray<>();
            lastColumnByRow.clear();
            lastCachedRow = -1;
            lastEvaluatedRow = 0;
            nextRowIndex = 0;
            nextColumnIndex = 0;
            maxCachedColumn = 0;
            maxCachedRow = 0;
            maxContentWidth = 0;
            maxContentHeight = 0;
            visibleCells.clear();
            topHeaderCells.clear();
            leftHeaderCells.clear();
            leftTopHeaderAttached = false;
            verticalLineAttached = false;
            removeAllViewsInLayout();
        }
    }

    /**
     * The line spans from the top to the bottom of all rows. Example: 24 rows from
     * adapter.getColumnType(0), a scaled cell height of 50 and a top header of 40 give a bottom of
     * 1241.
     */
    private final void layoutVerticalLine() {
        View view = verticalLineView;
        if (view != null) {
            GridAdapter gridAdapter = adapter;
            if (gridAdapter != null && verticalLineAttached) {
                int pos = verticalLinePosition;
                int bottom = (int) ((((float) gridAdapter.getColumnType(0)) * scaledCellHeight) +
                        ((float) topHeaderSize) +
                        1.0f);
                view.layout(pos, 0, view.getMeasuredWidth() + pos, bottom);
            }
        }
    }

    /**
     * Paints the four edge glows over the children and advances any scroller animation, then
     * invalidates again while either is still in progress.
     */
    @Override
    public void draw(Canvas canvas) {
        int headerLeftSize;
        int headerTopSize;
        super.draw(canvas);
        edgeEffectActive = false;
        // Overscroll modes 0 and 1 allow glows; with mode 2, or with nothing cached, every glow is
        // stopped.
        if (cellsByRow.size() <= 0 || (getOverScrollMode() != 0 && getOverScrollMode() != 1)) {
            topEdgeEffect.finish();
            rightEdgeEffect.finish();
            leftEdgeEffect.finish();
            bottomEdgeEffect.finish();
        } else {
            int width = getWidth();
            int height = getHeight();
            if (headerFixedPosition) {
                headerLeftSize = leftHeaderSize;
            } else {
                headerLeftSize = 0;
            }
            if (headerFixedPosition) {
                headerTopSize = topHeaderSize;
            } else {
                headerTopSize = 0;
            }
            // Each glow draws at the top of its own bounds, so the canvas is rotated and
            // translated into the scrolled viewport to place it along a different edge: 0 degrees
            // for the top, 180 for the bottom, 270 for the left and 90 for the right.
            if (!leftEdgeEffect.isFinished()) {
                int restoreCount = canvas.save();
                canvas.rotate(0.0f);
                canvas.translate((float) (headerLeftSize + getScrollX()), (float) (headerTopSize + getScrollY()));
                leftEdgeEffect.setSize(width - headerLeftSize, height);
                edgeEffectActive = edgeEffectActive | leftEdgeEffect.draw(canvas);
                canvas.restoreToCount(restoreCount);
            }
            if (!bottomEdgeEffect.isFinished()) {
                int restoreCount2 = canvas.save();
                canvas.rotate(180.0f);
                canvas.translate(((float) (-width)) - ((float) getScrollX()), ((float) (-getScrollY())) - ((float) height));
                bottomEdgeEffect.setSize(width, height);
                edgeEffectActive = edgeEffectActive | bottomEdgeEffect.draw(canvas);
                canvas.restoreToCount(restoreCount2);
            }
            if (!topEdgeEffect.isFinished()) {
                int restoreCount3 = canvas.save();
                canvas.rotate(270.0f);
                canvas.translate(((float) (-height)) - ((float) getScrollY()), ((float) getScrollX()) + ((float) headerLeftSize));
                topEdgeEffect.setSize(height - headerTopSize, width);
                edgeEffectActive = edgeEffectActive | topEdgeEffect.draw(canvas);
                canvas.restoreToCount(restoreCount3);
            }
            if (!rightEdgeEffect.isFinished()) {
                int restoreCount4 = canvas.save();
                canvas.rotate(90.0f);
                canvas.translate((float) getScrollY(), ((float) (-getScrollX())) - ((float) width));
                rightEdgeEffect.setSize(height, width);
                edgeEffectActive = edgeEffectActive | rightEdgeEffect.draw(canvas);
                canvas.restoreToCount(restoreCount4);
            }
        }
        // Flings and smoothScrollTo advance only here, so the view must keep being drawn for them
        // to progress; scrollTo then feeds onScrollChanged and the visible range.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            edgeEffectActive = true;
        }
        if (edgeEffectActive) {
            invalidate();
        }
    }

    public final HandleButtonListener getMOnHandleButtonForAnotherDayListener() {
        return handleButtonListener;
    }

    public final float getRastrHeight() {
        return scaledCellHeight;
    }

    public final float getRastrWidth() {
        return scaledCellWidth;
    }

    /**
     * Borders are drawn over the background before children, and fixed headers are repositioned
     * before they are drawn in this frame.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCells(canvas);
        if (headerFixedPosition) {
            layoutHeaders();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & 255) {
            // The down event is passed to onTouchEvent to stop any fling and record the start
            // point, but not intercepted, so a child still receives the tap.
            case 0:
                onTouchEvent(ev);
                return false;
            case 2:
                onTouchEvent(ev);
                // Clearing the flag stops a move that a child may still consume from postponing
                // the data reset in onLayout.
                touchMoved = false;
                // Intercepts once the finger is farther than the slop from the down point in a
                // straight line. Example: a slop of 16 and a move of 10 by 13 give about 16.4, so
                // the drag is taken over.
                return Math.hypot((double) (ev.getX() - downX), (double) (ev.getY() - downY)) > ((double) touchSlop);
            default:
                return super.onInterceptTouchEvent(ev);
        }
    }

    /**
     * Rebuilds the caches if data changed, refreshes the visible range, and extends the cell and
     * header caches. It then recycles views that left the range, creates views for newly visible
     * cells and headers, and finally orders the layers so cells are lowest, then left headers,
     * then top headers, with the corner on top.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        GridAdapter theAdapter = adapter;
        if (theAdapter != null) {
            // Rebuilding during a drag or fling is deferred, and dataChanged stays set so a later
            // layout performs it.
            if (dataChanged && !touchMoved && scroller.isFinished()) {
                dataChanged = false;
                Log.v("ScrollGrid", "ScrollGrid.onLayout - data changed, reset list");
                resetState();
                theAdapter.clearCache();
            }
            if (lastRow == 0 || lastColumn == 0) {
                onScrollChanged(getScrollX(), getScrollY(), getScrollX(), getScrollY());
            }
            evaluateCellInfoCacheByRow();
            fillHeaderCaches();
            // Nothing is attached until at least one cell is cached, so headers and the corner
            // appear only with content.
            if (cellsByRow.size() == 0) {
                return;
            }
            if (!leftTopHeaderAttached) {
                View view = leftTopHeaderView;
                if (view != null) {
                    addAndMeasureView(view, leftHeaderSize, topHeaderSize, true, true);
                    View cornerView = leftTopHeaderView;
                    if (cornerView != null) {
                        int right = leftTopHeaderView != null ? leftTopHeaderView.getMeasuredWidth() : 0;
                        int bottom = leftTopHeaderView != null ? leftTopHeaderView.getMeasuredHeight() : 0;
                        cornerView.layout(0, 0, right, bottom);
                    }
                    leftTopHeaderAttached = true;
                }
            }
            // Clamping to the highest cached row and column keeps the fill loop from walking past
            // the grid the adapter has reported so far.
            lastRow = Math.min(lastRow, maxCachedRow);
            lastColumn = Math.min(lastColumn, maxCachedColumn);
            recycleOutOfBoundsCells();
            int rowIndex = firstRow;
            int rowLimit = lastRow;
            if (rowIndex <= rowLimit) {
                while (true) {
                    int columnIndex = firstColumn;
                    int columnLimit = lastColumn;
                    if (columnIndex <= columnLimit) {
                        while (true) {
                            GridAdapter.CellInfo cell = getCellInfo(columnIndex, rowIndex);
                            // Both a null check and a stable-id check are needed: holes in the
                            // grid yield null, and a spanning cell appears at several positions
                            // but must get one view.
                            if (cell != null && visibleCells.get(cell.getStableId()) == null) {
                                cell.setView(obtainCellView(cell));
                                visibleCells.put(cell.getStableId(), cell);
                            }
                            if (columnIndex == columnLimit) {
                                break;
                            }
                            columnIndex++;
                        }
                    }
                    if (rowIndex == rowLimit) {
                        break;
                    }
                    rowIndex++;
                }
            }
            if (!verticalLineAttached) {
                View view2 = verticalLineView;
                if (view2 != null) {
                    // Without layout params the line is given WRAP_CONTENT width and MATCH_PARENT
                    // height, and it is added on top of the children added so far.
                    addAndMeasureView(view2, -2, -1, true, true);
                    verticalLineAttached = true;
                    layoutVerticalLine();
                }
            }
            if (verticalLineAttached) {
                int pos = verticalLinePosition;
                View view3 = verticalLineView;
                // The line is laid out again only when its position changed, which covers later
                // setVerticalLinePosition calls.
                if (view3 == null || pos != view3.getLeft()) {
                    layoutVerticalLine();
                }
            }
            if (leftHeaderSize > 0) {
                List<GridAdapter.CellInfo> leftCells = new ArrayList<>(leftHeaderCells.size());
                for (int i = 0; i < leftHeaderCells.size(); i++) {
                    leftCells.add(leftHeaderCells.valueAt(i));
                }
                List<GridAdapter.CellInfo> outOfRange = new ArrayList<>();
                for (GridAdapter.CellInfo cell : leftCells) {
                    // A header is kept while any row it covers meets the visible range; the others
                    // are recycled before new ones are created.
                    if (!(cell.getLastIndex() + cell.getColSpan() >= firstRow && cell.getLastIndex() <= lastRow)) {
                        outOfRange.add(cell);
                    }
                }
                for (GridAdapter.CellInfo cell : outOfRange) {
                    recycleCellInfo(leftHeaderCells, cell);
                }
                for (int headerRow = firstRow; headerRow <= lastRow; headerRow++) {
                    GridAdapter.SpanCellInfo spanCell = rowHeaders.get(headerRow);
                    if (spanCell != null) {
                        // skip the remaining rows covered by this header
                        headerRow = (spanCell.getLastIndex() + spanCell.getColSpan()) - 1;
                        // A header already showing keeps its view; only missing ones are bound,
                        // placed at x 0 and at the row's top below the top header.
                        if (leftHeaderCells.get(spanCell.getStableId()) == null) {
                            Queue<View> queue = recycledViews.get(theAdapter.getCellViewType(spanCell));
                            View headerView = theAdapter.getSpanView(spanCell, queue != null ? queue.poll() : null, this);
                            spanCell.setView(headerView);
                            leftHeaderCells.append(spanCell.getStableId(), spanCell);
                            addAndMeasureView(headerView, leftHeaderSize, spanCell.getColSpan() * cellHeight, true, true);
                            int top = (spanCell.getLastIndex() * cellHeight) + topHeaderSize;
                            headerView.layout(0, top, headerView.getMeasuredWidth() + 0, top + headerView.getMeasuredHeight());
                            headerView.invalidate();
                        }
                    }
                }
                int size = leftHeaderCells.size();
                for (int i = 0; i < size; i++) {
                    View headerView = leftHeaderCells.get(leftHeaderCells.keyAt(i)).getView();
                    if (headerView != null) {
                        // Raising every left header above the cell views keeps new cells from
                        // covering them, since cell views are inserted at the bottom of the stack.
                        headerView.bringToFront();
                    }
                }
            }
            if (topHeaderSize > 0) {
                List<GridAdapter.CellInfo> topCells = new ArrayList<>(topHeaderCells.size());
                for (int i = 0; i < topHeaderCells.size(); i++) {
                    topCells.add(topHeaderCells.valueAt(i));
                }
                List<GridAdapter.CellInfo> outOfRange = new ArrayList<>();
                for (GridAdapter.CellInfo cell : topCells) {
                    // Column headers keep an extra one-column margin before the first visible
                    // column, unlike the row header test above.
                    if (!(cell.getIndex() + cell.getRowSpan() >= firstColumn - 1 && cell.getIndex() <= lastColumn)) {
                        outOfRange.add(cell);
                    }
                }
                for (GridAdapter.CellInfo cell : outOfRange) {
                    recycleCellInfo(topHeaderCells, cell);
                }
                for (int headerColumn = firstColumn; headerColumn <= lastColumn; headerColumn++) {
                    GridAdapter.SpanCellInfo spanCell2 = columnHeaders.get(headerColumn);
                    if (spanCell2 != null) {
                        // skip the remaining columns covered by this header
                        headerColumn = (spanCell2.getIndex() + spanCell2.getRowSpan()) - 1;
                        if (topHeaderCells.get(spanCell2.getStableId()) == null) {
                            Queue<View> queue = recycledViews.get(theAdapter.getCellViewType(spanCell2));
                            View headerView = theAdapter.getSpanView(spanCell2, queue != null ? queue.poll() : null, this);
                            spanCell2.setView(headerView);
                            topHeaderCells.append(spanCell2.getStableId(), spanCell2);
                            addAndMeasureView(headerView, spanCell2.getRowSpan() * cellWidth, topHeaderSize, true, true);
                            int left = (spanCell2.getIndex() * cellWidth) + leftHeaderSize;
                            headerView.layout(left, 0, left + headerView.getMeasuredWidth(), 0 + headerView.getMeasuredHeight());
                            headerView.invalidate();
                        }
                    }
                }
                int size = topHeaderCells.size();
                for (int i = 0; i < size; i++) {
                    View headerView = topHeaderCells.get(topHeaderCells.keyAt(i)).getView();
                    if (headerView != null) {
                        headerView.bringToFront();
                    }
                }
            }
            if (leftTopHeaderAttached) {
                View view8 = leftTopHeaderView;
                if (view8 != null) {
                    // Raised last so the corner covers where the two header bands cross.
                    view8.bringToFront();
                }
            }
        }
    }

    /**
     * Takes the offered size in each direction, or 300 pixels where the parent leaves it
     * unspecified.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSpecSize(MeasureSpec.getMode(widthMeasureSpec), MeasureSpec.getSize(widthMeasureSpec)),
                resolveSpecSize(MeasureSpec.getMode(heightMeasureSpec), MeasureSpec.getSize(heightMeasureSpec)));
    }

    /**
     * Derives the visible range from the new offset and requests a layout when the edge cell
     * changes in the direction of travel. Example: scrollX 450 and cell width 100 give firstColumn
     * 4, and with 9 visible columns lastColumn becomes 14.
     */
    @Override
    protected void onScrollChanged(int newX, int newY, int oldX, int oldY) {
        super.onScrollChanged(newX, newY, oldX, oldY);
        if (cellWidth != 0 && cellHeight != 0) {
            boolean columnsUnderHeaders = headerFixedPosition || forceRenderCellsUnderHeaders;
            boolean rowsUnderHeaders = headerFixedPosition || forceRenderCellsUnderHeaders;
            firstColumn = newX / cellWidth;
            firstRow = newY / cellHeight;
            if (forceRenderCellsUnderHeaders) {
                // When cells render under headers, the range starts earlier by as many cells as
                // the header covers, which can make firstColumn or firstRow negative.
                firstColumn -= (int) Math.ceil((double) (((float) leftHeaderSize) / scaledCellWidth));
            }
            if (forceRenderCellsUnderHeaders) {
                firstRow -= (int) Math.ceil((double) (((float) topHeaderSize) / scaledCellHeight));
            }
            int firstColumn2 = firstColumn;
            lastColumn = (visibleColumnCount + firstColumn2) + 1;
            lastRow = firstRow + visibleRowCount + 1;
            // Scrolling forward compares the cell at the old right edge with lastColumn; scrolling
            // back compares the old first column. The rows below work the same way.
            if (newX > oldX) {
                if (((oldX + getWidth()) / cellWidth) != lastColumn) {
                    requestLayout();
                }
            } else if ((oldX / cellWidth) != firstColumn2) {
                requestLayout();
            }
            if (newY > oldY) {
                if (((oldY + getHeight()) / cellHeight) != lastRow) {
                    requestLayout();
                }
            } else if ((oldY / cellHeight) != firstRow) {
                requestLayout();
            }
            ScrollChangeListener scrollChangeListener2 = scrollChangeListener;
            if (scrollChangeListener2 != null) {
                scrollChangeListener2.onScrolled(getScrollX(), getScrollY());
            }
        }
    }

    /**
     * When a size spec string is set, the cell size is recomputed from the new view size minus the
     * header, so percentages refer to the area beside the headers.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (cellWidthSpec != null) {
            float parseDimension = parseDimension(cellWidthSpec, w - leftHeaderSize);
            scaledCellWidth = parseDimension;
            cellWidth = Math.round(parseDimension);
        }
        if (cellHeightSpec != null) {
            float parseDimension2 = parseDimension(cellHeightSpec, h - topHeaderSize);
            scaledCellHeight = parseDimension2;
            cellHeight = Math.round(parseDimension2);
        }
        updateVisibleCounts();
    }

    /**
     * Drives dragging with optional axis locking, clamps the offset to the content bounds while
     * pulling edge glows, and starts a fling on release. It always returns true so the rest of the
     * gesture keeps arriving here.
     */
    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public boolean onTouchEvent(MotionEvent event) {
        velocityTracker.addMovement(event);
        // The content extent minus the viewport, never below zero, so content smaller than the
        // view cannot scroll.
        int maxOffsetX = Math.max(maxContentWidth, getWidth()) - getWidth();
        int maxOffsetY = Math.max(maxContentHeight, getHeight()) - getHeight();
        if (event.getAction() == 0) {
            // Stops a running fling in place; the view keeps its current offset because draw
            // applies scroller positions only while an animation is active.
            scroller.forceFinished(true);
            touchMoved = false;
            lastTouchX = event.getX();
            lastTouchY = event.getY();
            downX = (float) ((int) event.getX());
            downY = (float) ((int) event.getY());
            horizontalDragLocked = false;
            verticalDragLocked = false;
        } else if (event.getAction() == 2) {
            float deltaY;
            touchMoved = true;
            int scrollX = getScrollX();
            int scrollY = getScrollY();
            float deltaX = lastTouchX - event.getX();
            float deltaY2 = lastTouchY - event.getY();
            // Once one axis is locked, the other needs four times the slop to lock as well.
            // Example: with a slop of 16, after a vertical lock a horizontal lock needs 64 pixels
            // from the down point.
            if (Math.abs(downX - event.getX()) > ((float) (touchSlop * (verticalDragLocked ? 4 : 1)))) {
                horizontalDragLocked = true;
            }
            if (Math.abs(downY - event.getY()) > ((float) (touchSlop * (horizontalDragLocked ? 4 : 1)))) {
                verticalDragLocked = true;
            }
            // Before either lock both deltas pass through. With exactly one lock the other delta
            // is zeroed, and with both locked the drag is free.
            if (!horizontalDragLocked || !verticalDragLocked) {
                if (horizontalDragLocked) {
                    HandleButtonListener handleButtonListener2 = handleButtonListener;
                    if (handleButtonListener2 != null) {
                        handleButtonListener2.onEdgeOverscroll(deltaX > 0.0f, false);
                    }
                    deltaY = 0.0f;
                } else {
                    deltaY = deltaY2;
                }
                if (verticalDragLocked) {
                    deltaX = 0.0f;
                }
            } else {
                deltaY = deltaY2;
            }
            int newOffsetX = scrollX + ((int) deltaX);
            int newOffsetY = scrollY + ((int) deltaY);
            if (newOffsetX < 0) {
                // The pull fraction is the finger's travel since the last event over the view
                // width. Example: 50 pixels to the right on a 1000 pixel view pulls 0.05.
                topEdgeEffect.onPull((event.getX() - lastTouchX) / ((float) getWidth()));
                HandleButtonListener handleButtonListener3 = handleButtonListener;
                if (handleButtonListener3 != null) {
                    handleButtonListener3.onEdgeOverscroll(true, true);
                }
                newOffsetX = 0;
            } else if (newOffsetX > maxOffsetX) {
                rightEdgeEffect.onPull((lastTouchX - event.getX()) / ((float) getWidth()));
                HandleButtonListener handleButtonListener4 = handleButtonListener;
                if (handleButtonListener4 != null) {
                    handleButtonListener4.onEdgeOverscroll(false, true);
                }
                newOffsetX = maxOffsetX;
            }
            if (newOffsetY < 0) {
                leftEdgeEffect.onPull((event.getY() - lastTouchY) / ((float) getHeight()));
                newOffsetY = 0;
            } else if (newOffsetY > maxOffsetY) {
                bottomEdgeEffect.onPull((lastTouchY - event.getY()) / ((float) getHeight()));
                newOffsetY = maxOffsetY;
            }
            scrollTo(newOffsetX, newOffsetY);
            lastTouchX = (float) ((int) event.getX());
            lastTouchY = (float) ((int) event.getY());
        } else if (event.getAction() == 1) {
            if (touchMoved) {
                touchMoved = false;
                // Velocity is in pixels per 500 ms and is negated because content scrolls opposite
                // to the finger; the same axis locks then zero the locked-out component.
                velocityTracker.computeCurrentVelocity(500);
                int velX = -((int) velocityTracker.getXVelocity());
                int velY = -((int) velocityTracker.getYVelocity());
                if (!horizontalDragLocked || !verticalDragLocked) {
                    if (horizontalDragLocked) {
                        velY = 0;
                    }
                    if (verticalDragLocked) {
                        velX = 0;
                    }
                }
                // The fling is bounded to the same limits as dragging, and the invalidate below
                // starts the draw loop that advances it.
                scroller.fling(getScrollX(), getScrollY(), velX, velY, 0, maxOffsetX, 0, maxOffsetY);
                topEdgeEffect.onRelease();
                rightEdgeEffect.onRelease();
                leftEdgeEffect.onRelease();
                bottomEdgeEffect.onRelease();
                invalidate();
            }
        }
        return true;
    }

    /**
     * With animation, the scroll runs over 750 ms and is advanced from draw. Without it, the
     * offset jumps at once and still reaches onScrollChanged.
     */
    public final void smoothScrollTo(int x, int y, boolean anim) {
        if (anim) {
            int startX = getScrollX();
            int startY = getScrollY();
            scroller.abortAnimation();
            scroller.startScroll(startX, startY, x - startX, y - startY, 750);
            invalidate();
            return;
        }
        super.scrollTo(x, y);
    }

    public final void setCellBorderPaint(Paint cellBorderPaint2) {
        cellBorderPaint = cellBorderPaint2;
    }

    public final void setForceRenderCellsUnderHeaders(boolean forceRenderCellsUnderHeaders2) {
        forceRenderCellsUnderHeaders = forceRenderCellsUnderHeaders2;
    }

    public final boolean getForceRenderCellsUnderHeaders() {
        return forceRenderCellsUnderHeaders;
    }

    public final GridAdapter getGridAdapter() {
        return adapter;
    }

    public final int getVerticalLinePosition() {
        return verticalLinePosition;
    }

    public final View getVerticalLineView() {
        return verticalLineView;
    }

    /**
     * Detaches the old adapter's observer, then resets all state for the new adapter and registers
     * a fresh observer. Passing null leaves the current children in place, and onLayout then does
     * nothing until an adapter is set.
     */
    public final void setGridAdapter(GridAdapter gridAdapter) {
        GridAdapter oldAdapter = adapter;
        if (oldAdapter != null) {
            if (oldAdapter != null) {
                oldAdapter.unregisterObserver(dataObserver);
            }
            adapter = null;
            System.gc();
        }
        if (gridAdapter != null) {
            adapter = gridAdapter;
            resetState();
            updateVisibleCounts();
            AdapterDataObserver it = new AdapterDataObserver();
            dataObserver = it;
            GridAdapter gridAdapter2 = adapter;
            if (gridAdapter2 != null) {
                gridAdapter2.registerObserver(it);
            }
            // Queued views came from the previous adapter and are discarded rather than offered to
            // the new one.
            recycledViews.clear();
        }
        invalidate();
        requestLayout();
    }

    public final void setHeaderFixedPosition(boolean headerFixedPosition2) {
        headerFixedPosition = headerFixedPosition2;
    }

    /**
     * The new view is not attached here; onLayout adds and positions it on its next pass once
     * cells are cached.
     */
    public final void setLeftTopHeaderView(View leftTopHeaderView2) {
        if (leftTopHeaderAttached) {
            removeView(leftTopHeaderView);
            leftTopHeaderAttached = false;
        }
        leftTopHeaderView = leftTopHeaderView2;
    }

    public final void setMOnHandleButtonForAnotherDayListener(HandleButtonListener handleButtonListener2) {
        handleButtonListener = handleButtonListener2;
    }

    public final void setOnScollChangeListener(ScrollChangeListener scrollChangeListener2) {
        scrollChangeListener = scrollChangeListener2;
    }

    /**
     * With fixed headers the position is taken as relative to the area right of the left header.
     * Example: 300 with a left header of 120 stores 420. Call setHeaderSize first, because the
     * header width is read at this moment.
     */
    public final void setVerticalLinePosition(int pos) {
        verticalLinePosition = pos;
        if (headerFixedPosition) {
            verticalLinePosition = pos + leftHeaderSize;
        }
    }

    public final void setVerticalLineView(View verticalLineView2) {
        if (verticalLineAttached) {
            removeView(verticalLineView);
            verticalLineAttached = false;
        }
        verticalLineView = verticalLineView2;
    }

    /**
     * Like setCellSize, this does not request a layout; it only zeroes lastRow and lastColumn so
     * the next onLayout recomputes the visible range.
     */
    public final void setHeaderSize(int leftHeaderW, int topHeaderH) {
        topHeaderSize = topHeaderH;
        leftHeaderSize = leftHeaderW;
        updateVisibleCounts();
    }

    public final void setCellSize(int width, int height) {
        cellWidth = width;
        cellHeight = height;
        scaledCellWidth = (float) width;
        scaledCellHeight = (float) height;
        updateVisibleCounts();
    }

    /**
     * Aborting finishes the scroller, so draw stops applying its positions and the view stays at
     * its current offset.
     */
    public final void stopScroll() {
        scroller.abortAnimation();
        invalidate();
    }
}
