/*
 * Abstract model for a two-dimensional grid. Subclasses describe cells through createCellInfo and
 * build and bind their views. This class caches each cell's CellInfo by row and column, hands out
 * stable ids, and relays change notifications to registered DataSetObservers. getCellInfo fills
 * the cache lazily, while obtainSpanCellInfo builds a new SpanCellInfo on every call; both draw
 * ids from the same counter. clearCache drops the cached cells but keeps the counter, so cells
 * created afterwards get new ids.
 */
package cz.o2.o2tv.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class GridAdapter {

    /**
     * One grid cell with its position, row and column span, item index range, optional view and
     * view type. It starts as a 1x1 span with index and lastIndex at -1 and stableId at
     * Long.MIN_VALUE.
     */
    public class CellInfo {
        private int colSpan;
        private int column;
        private int index;
        private int lastIndex;
        private int row;
        private int rowSpan;
        private long stableId;
        private View view;
        private int viewType;

        public final int getColSpan() {
            return this.colSpan;
        }

        public final int getColumn() {
            return this.column;
        }

        public final int getIndex() {
            return this.index;
        }

        public final int getLastIndex() {
            return this.lastIndex;
        }

        public final int getRow() {
            return this.row;
        }

        public final int getRowSpan() {
            return this.rowSpan;
        }

        public final long getStableId() {
            return this.stableId;
        }

        public final int getViewType() {
            return this.viewType;
        }

        public final View getView() {
            return this.view;
        }

        public final void setColSpan(int i) {
            this.colSpan = i;
        }

        public final void setColumn(int i) {
            this.column = i;
        }

        public final void setIndex(int i) {
            this.index = i;
        }

        public final void setLastIndex(int i) {
            this.lastIndex = i;
        }

        public final void setRow(int i) {
            this.row = i;
        }

        public final void setRowSpan(int i) {
            this.rowSpan = i;
        }

        public final void setStableId(long j) {
            this.stableId = j;
        }

        public final void setViewType(int i) {
            this.viewType = i;
        }

        public final void setView(View view) {
            this.view = view;
        }

        public CellInfo(int row, int column) {
            this.row = row;
            this.column = column;
            // Long.MIN_VALUE marks the id as unassigned; an id a subclass sets in createCellInfo
            // is kept by getCellInfo.
            this.stableId = Long.MIN_VALUE;
            this.index = -1;
            this.lastIndex = -1;
            this.rowSpan = 1;
            this.colSpan = 1;
        }
    }

    /**
     * A cell whose row or column may be Integer.MIN_VALUE, meaning that axis is unset.
     * getOpenIndex returns the coordinate of the other axis: row unset and column 3 gives 3,
     * column unset and row 7 gives 7, and both set gives Integer.MIN_VALUE.
     */
    public final class SpanCellInfo extends CellInfo {
        public final int getOpenIndex() {
            if (isRowUnset()) {
                return getColumn();
            }
            return isColumnUnset() ? getRow() : Integer.MIN_VALUE;
        }

        public final boolean isColumnUnset() {
            return getColumn() == Integer.MIN_VALUE;
        }

        public final boolean isRowUnset() {
            return getRow() == Integer.MIN_VALUE;
        }

        public SpanCellInfo(int row, int column) {
            super(row, column);
        }
    }

    /**
     * Negative view types: createSpanCellInfo gives UNSET_TYPE to every span cell, and HEADER_TYPE
     * and FOOTER_TYPE are read through the static getters and Companion.
     */
    private static int UNSET_TYPE = -1;
    private static int HEADER_TYPE = -2;
    private static int FOOTER_TYPE = -3;
    
    
    
    /**
     * Next stable id to hand out, starting at 0 and incremented each time a cell without an id
     * receives one; clearCache does not reset it.
     */
    private long nextStableId;
    private final DataSetObservable dataSetObservable = new DataSetObservable();
    private final Context context;
    /**
     * cellCache holds CellInfo by row and then column, and cellLoaded records which row and column
     * pairs were created, so a null from createCellInfo is cached and not requested again.
     */
    private final SparseArray<SparseArray<CellInfo>> cellCache = new SparseArray<>();
    private final SparseArray<SparseBooleanArray> cellLoaded = new SparseArray<>();

    public GridAdapter(Context context) {
        this.context = context;
    }

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public final int getHeaderType() {
            return GridAdapter.getHeaderType();
        }

        public final int getFooterType() {
            return GridAdapter.getFooterType();
        }


    }

    public static final int getHeaderType() {
        return HEADER_TYPE;
    }

    public static final int getFooterType() {
        return FOOTER_TYPE;
    }

    /**
     * Clears both maps together so they stay in step; the next getCellInfo for any position calls
     * createCellInfo again.
     */
    public final void clearCache() {
        this.cellLoaded.clear();
        this.cellCache.clear();
    }

    // Each cell is created once per row and column and then served from the cache.
    public final CellInfo getCellInfo(int row, int column) {
        // The first access to a row creates both its loaded flags and its cell map, so sparseArray
        // is non-null whenever loaded is.
        SparseBooleanArray loaded = this.cellLoaded.get(row);
        SparseArray<CellInfo> sparseArray = this.cellCache.get(row);
        if (loaded == null) {
            loaded = new SparseBooleanArray();
            this.cellLoaded.put(row, loaded);
            sparseArray = new SparseArray<>();
            this.cellCache.put(row, sparseArray);
        } else {
            CellInfo item = sparseArray.get(column);
            // The loaded flag decides a hit, not a null check on item, so a cached null cell is
            // returned as it is.
            if (loaded.get(column, false) != false) {
                return item;
            }
        }
        CellInfo createCellInfo = createCellInfo(row, column);
        loaded.put(column, true);
        sparseArray.put(column, createCellInfo);
        // Only a non-null cell still holding Long.MIN_VALUE gets an id; with nextStableId at 4,
        // the new cell gets 4 and the counter moves to 5.
        if (!(createCellInfo == null || createCellInfo.getStableId() != Long.MIN_VALUE)) {
            createCellInfo.setStableId(this.nextStableId);
            this.nextStableId = this.nextStableId + 1;
        }
        return createCellInfo;
    }

    public final int getCellViewType(CellInfo cellInfo) {
        return cellInfo.getViewType();
    }

    /**
     * A null view means there is nothing to reuse, so createCellView builds one; bindCellView runs
     * in both cases, so the returned view always shows cellInfo.
     */
    public final View getCellView(CellInfo cellInfo, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = createCellView(cellInfo, getContext(), viewGroup);
        }
        bindCellView(cellInfo, view, getContext());
        return view;
    }

    public final Context getContext() {
        return this.context;
    }

    public final void registerObserver(DataSetObserver dataSetObserver) {
        this.dataSetObservable.registerObserver(dataSetObserver);
    }

    public final void unregisterObserver(DataSetObserver dataSetObserver) {
        this.dataSetObservable.unregisterObserver(dataSetObserver);
    }

    public final void notifyDataChanged() {
        this.dataSetObservable.notifyChanged();
    }

    /**
     * Subclasses may override this to supply their own SpanCellInfo; the default only sets the
     * view type to UNSET_TYPE.
     */
    public SpanCellInfo createSpanCellInfo(int row, int column) {
        SpanCellInfo spanCellInfo2 = new SpanCellInfo(row, column);
        spanCellInfo2.setViewType(UNSET_TYPE);
        return spanCellInfo2;
    }

    /**
     * Nothing is cached: each call creates a new object and, unless the creator already set an id,
     * uses up one stable id. Row and column are set again afterwards, so the result carries the
     * requested position even if an override changed it.
     */
    public final SpanCellInfo obtainSpanCellInfo(int row, int column) {
        SpanCellInfo createSpanCellInfo = createSpanCellInfo(row, column);
        createSpanCellInfo.setRow(row);
        createSpanCellInfo.setColumn(column);
        if (createSpanCellInfo.getStableId() == Long.MIN_VALUE) {
            createSpanCellInfo.setStableId(this.nextStableId);
            this.nextStableId = this.nextStableId + 1;
        }
        return createSpanCellInfo;
    }

    /**
     * Same pattern as getCellView: build the span view only when none is given, then always bind
     * it.
     */
    public final View getSpanView(SpanCellInfo spanCellInfo, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = createSpanView(spanCellInfo, getContext(), viewGroup);
        }
        bindSpanView(spanCellInfo, view, getContext());
        return view;
    }

    public abstract void bindCellView(CellInfo cellInfo, View view, Context context);

    public abstract void bindSpanView(SpanCellInfo spanCellInfo, View view, Context context);

    public abstract CellInfo createCellInfo(int i, int i2);

    public abstract View createCellView(CellInfo cellInfo, Context context, ViewGroup viewGroup);

    public abstract View createSpanView(SpanCellInfo spanCellInfo, Context context, ViewGroup viewGroup);

    public abstract int getColumnType(int i);

    public abstract int getRowType(int i);

    public abstract void recycleCellView(View view);

    public abstract void recycleSpanView(View view);
}
