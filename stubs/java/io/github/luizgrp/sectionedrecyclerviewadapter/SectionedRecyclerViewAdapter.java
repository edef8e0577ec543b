// Stand-in for SectionedRecyclerViewAdapter (io.github.luizgrp.sectionedrecyclerviewadapter, served by
// no registry): a RecyclerView adapter that shows its sections one after another, in the order added.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps a position to a section by subtracting each section's row count in turn, in insertion
 * order. The view type is the section's index times four plus the row kind, so onCreateViewHolder
 * can recover both: type 6 is the second section's loading row. Header, loading and empty rows get
 * no bind call.
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int HEADER = 0;
    private static final int ITEM = 1;
    private static final int LOADING = 2;
    private static final int EMPTY = 3;
    private static final int TYPES_PER_SECTION = 4;

    private final Map<String, Section> sections = new LinkedHashMap<>();

    public void addSection(String tag, Section section) {
        sections.put(tag, section);
    }

    public Section getSection(String tag) {
        return sections.get(tag);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections.values()) {
            count += section.getSectionItemsTotal();
        }
        return count;
    }

    /** The view type tells the section (by index) and the kind of row. */
    @Override
    public int getItemViewType(int position) {
        List<Section> list = new ArrayList<>(sections.values());
        for (int i = 0; i < list.size(); i++) {
            Section section = list.get(i);
            int total = section.getSectionItemsTotal();
            if (position < total) {
                int kind;
                if (section.hasHeader() && position == 0) {
                    kind = HEADER;
                } else if (section.getState() == Section.State.LOADED) {
                    kind = ITEM;
                } else {
                    kind = section.getState() == Section.State.LOADING ? LOADING : EMPTY;
                }
                return i * TYPES_PER_SECTION + kind;
            }
            position -= total;
        }
        throw new IndexOutOfBoundsException("Invalid position");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Section section = new ArrayList<>(sections.values()).get(viewType / TYPES_PER_SECTION);
        switch (viewType % TYPES_PER_SECTION) {
            case HEADER:
                return new RowHolder(section.getHeaderView(parent));
            case ITEM:
                return section.getItemViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(section.parameters.itemResourceId, parent, false));
            case LOADING:
                return new RowHolder(section.getLoadingView(parent));
            default:
                return new RowHolder(section.getEmptyView(parent));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        for (Section section : sections.values()) {
            int total = section.getSectionItemsTotal();
            if (position < total) {
                int index = position - (section.hasHeader() ? 1 : 0);
                if (index >= 0 && section.getState() == Section.State.LOADED) {
                    section.onBindItemViewHolder(holder, index);
                }
                return;
            }
            position -= total;
        }
    }

    private static final class RowHolder extends RecyclerView.ViewHolder {
        RowHolder(View view) {
            super(view);
        }
    }
}
