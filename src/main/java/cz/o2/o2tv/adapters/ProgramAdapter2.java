/*
 * Shows programs in a row of CarouselViewHolder2 cells on top of FooterAdapter. A position of view
 * type 2 is bound as a "more" cell rather than a program. The shared PositionClickListener,
 * exposed through getDefaultListener, converts a clicked position into the Program at that index
 * and passes it to the ProgramClickListener in programListener. That listener is looked up on each
 * click, so it can be changed at any time, and a null listener makes clicks do nothing. Holders
 * are reset after base recycling.
 */
package cz.o2.o2tv.adapters;

import android.view.View;
import android.view.ViewGroup;

import cz.o2.o2tv.adapter.FooterAdapter;
import cz.o2.o2tv.carousel.BaseViewHolder;
import cz.o2.o2tv.carousel.BaseViewHolder.PositionClickListener.PositionClickListenerHelper;
import cz.o2.o2tv.carousel.CarouselViewHolder2;
import cz.o2.o2tv.core.models.unity.Program;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProgramAdapter2
extends FooterAdapter<Program, CarouselViewHolder2> {

    /**
     * Created once per adapter and reused by every holder. Only the position callbacks contain
     * adapter logic.
     */
    private BaseViewHolder.PositionClickListener itemClickHandler = new BaseViewHolder.PositionClickListener(){

        public void onClick(@NotNull View view) {
            Intrinsics.checkParameterIsNotNull(view, "view");
            PositionClickListenerHelper.dispatchClick(this, view);
        }

        public boolean onLongClick(@NotNull View view) {
            Intrinsics.checkParameterIsNotNull(view, "view");
            return PositionClickListenerHelper.dispatchLongClick(this, view);
        }

        // A null list, a position past the end such as 6 in a six-program list, or a null listener
        // all end the click silently.
        public void onItemClick(@NotNull View view, int n) {
            Intrinsics.checkParameterIsNotNull(view, "view");
            List<? extends Program> list = ProgramAdapter2.this.getItems();
            if (list != null) {
                Program program = CollectionsKt.getOrNull(list, n);
                if (program != null) {
                    ProgramClickListener programClickListener = ProgramAdapter2.this.getProgramListener();
                    if (programClickListener != null) {
                        programClickListener.onProgramClicked(program);
                    }
                }
            }
        }

        // Long clicks reach only the helper's no-op, so programListener never receives them.
        public void onItemLongClick(@NotNull View view, int n) {
            Intrinsics.checkParameterIsNotNull(view, "view");
            PositionClickListenerHelper.noOpLongClick(this, view, n);
        }
    };
    @Nullable
    private ProgramClickListener programListener;

    @Override
    @NotNull
    protected BaseViewHolder.PositionClickListener getDefaultListener() {
        return this.itemClickHandler;
    }

    @Nullable
    public final ProgramClickListener getProgramListener() {
        return this.programListener;
    }

    @Override
    public void onBindViewHolder(@NotNull CarouselViewHolder2 carouselViewHolder2, int n) {
        Program program;
        Intrinsics.checkParameterIsNotNull(carouselViewHolder2, "holder");
        // The base binding covers every position, the "more" cell included, before the
        // program-specific step.
        super.onBindViewHolder(carouselViewHolder2, n);
        // view type 2 is the trailing "more" item
        if (this.getItemViewType(n) != 2) {
            List<? extends Program> list = this.getItems();
            // With no list or no program at that index, the holder keeps only the base binding.
            if (list == null || (program = CollectionsKt.getOrNull(list, n)) == null) return;
            carouselViewHolder2.bindProgramDetail(program);
            return;
        }
        carouselViewHolder2.bindMore();
    }

    @Override
    public CarouselViewHolder2 onCreateViewHolder(ViewGroup viewGroup, int n) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
        // The same program holder is created for every view type, and bindMore or
        // bindProgramDetail chooses the content.
        return CarouselViewHolder2.Companion.createProgramHolder(viewGroup);
    }

    @Override
    public void onViewRecycled(@NotNull CarouselViewHolder2 carouselViewHolder2) {
        Intrinsics.checkParameterIsNotNull(carouselViewHolder2, "holder");
        super.onViewRecycled(carouselViewHolder2);
        // reset() runs after the base recycling, clearing the holder before it is reused.
        carouselViewHolder2.reset();
    }

    /**
     * A new listener applies from the next click without any rebinding.
     */
    public final void setProgramListener(@Nullable ProgramClickListener programClickListener) {
        this.programListener = programClickListener;
    }

    public static interface ProgramClickListener {
        public void onProgramClicked(@NotNull Program program);
    }

}
