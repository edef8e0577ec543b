/*
 * Binds MessageItem entries into MessageViewHolder rows on top of ClickListAdapter. Click handling
 * is left to the base class.
 */
package cz.o2.o2tv.adapters;

import android.view.ViewGroup;

import cz.o2.o2tv.adapter.ClickListAdapter;
import cz.o2.o2tv.carousel.MessageViewHolder;
import cz.o2.o2tv.core.models.MessageItem;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class MessageAdapter
extends ClickListAdapter<MessageItem, MessageViewHolder> {

    @Override
    public void onBindViewHolder(@NotNull MessageViewHolder messageViewHolder, int n) {
        Intrinsics.checkParameterIsNotNull(messageViewHolder, "holder");
        // The base binding runs first, then the item-specific bind.
        super.onBindViewHolder(messageViewHolder, n);
        List<? extends MessageItem> list = this.getItems();
        // A null list or a position without an item leaves the row with only the base binding.
        if (list == null) return;
        MessageItem messageItem = CollectionsKt.getOrNull(list, n);
        if (messageItem == null) return;
        messageViewHolder.bind(messageItem);
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup viewGroup, int n) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
        return new MessageViewHolder(viewGroup);
    }
}
