/*
 * Shows Program items in ProgramViewHolder rows over ClickListAdapter. Binding calls the base
 * first and then binds the program at that position if the list exists and holds one.
 */
package cz.o2.o2tv.adapters;

import android.view.ViewGroup;

import cz.o2.o2tv.adapter.ClickListAdapter;
import cz.o2.o2tv.carousel.ProgramViewHolder;
import cz.o2.o2tv.core.models.unity.Program;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class ProgramAdapter extends ClickListAdapter<Program, ProgramViewHolder> {
    public ProgramViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ProgramViewHolder(viewGroup);
    }

    public void onBindViewHolder(ProgramViewHolder programViewHolder, int i) {
        // The base call runs for every position, including one that has no program.
        super.onBindViewHolder(programViewHolder, i);
        List items = getItems();
        if (items != null) {
            Program program = (Program) CollectionsKt.getOrNull(items, i);
            if (program != null) {
                programViewHolder.bindProgram(program);
            }
        }
    }
}
