/*
 * Shows one signed-in device as a card, with its name, last-login date, a currently-playing label
 * and a menu icon. bindDevice fills the texts and replaces the icon's click listener for each
 * device it binds. A click shows a popup menu that PopupMenuFactory builds lazily, once per
 * holder, with the remove choice hidden for the current device. The rename and remove choices
 * invoke the callbacks set on the holder, passing the menu icon and the whole item view.
 */
package cz.o2.o2tv.carousel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cz.pelvalin.mobile.langusta.L;
import cz.o2.o2tv.core.models.unity.Device;
import cz.o2.o2tv.extensions.DateUtilsKt;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;
import java.util.Date;

public final class DeviceViewHolder extends RecyclerView.ViewHolder {
    /**
     * Called with the menu icon and the item view; while null, the rename choice reports the click
     * as not handled.
     */
    private Function2<? super View, ? super View, Unit> renameCallback;
    private Function2<? super View, ? super View, Unit> removeCallback;
    /**
     * Field initializers run after super(customView), so itemView is already set here.
     */
    private final TextView nameTextView = (TextView) itemView.findViewById(cz.o2.o2tv.R.id.textView_title);
    private final TextView lastLoginTimestampView;
    private final TextView currentlyPlayingView;
    private final ImageView menuImageView;

    /**
     * Every call returns the same PopupMenu, which is created on first use.
     */
    private final PopupMenu popupMenuInstance() {
        Lazy<?> popupMenuLazy = this.popupMenuLazy;

        return (PopupMenu) popupMenuLazy.getValue();
    }

    public final Function2<View, View, Unit> getRenameCallback() {
        return (Function2<View, View, Unit>) this.renameCallback;
    }

    public final void setRenameCallback(Function2<? super View, ? super View, Unit> renameCallback) {
        this.renameCallback = renameCallback;
    }

    public final Function2<View, View, Unit> getRemoveCallback() {
        return (Function2<View, View, Unit>) this.removeCallback;
    }

    public final void setRemoveCallback(Function2<? super View, ? super View, Unit> removeCallback) {
        this.removeCallback = removeCallback;
    }

    /**
     * Assigned in the constructor, so the factory can read menuImageView, which is assigned before
     * it.
     */
    private final Lazy<?> popupMenuLazy;

    public final void bindDevice(final Device device) {
        Intrinsics.checkParameterIsNotNull(device, "device");

        nameTextView.setText(device.getName());

        TextView lastLoginView = this.lastLoginTimestampView;
        Intrinsics.checkExpressionValueIsNotNull(lastLoginView, "lastLoginTimestampTextView");
        // The last-login time is read as epoch milliseconds, formatted as day, month and year, and
        // inserted into a localized placeholder text.
        lastLoginView.setText(L.getString("profile.notification.last.login.date.placeholder",
                DateUtilsKt.formatToDayMonthYear(new Date(device.getLastLoginTime()))));

        TextView playingView = this.currentlyPlayingView;
        Intrinsics.checkExpressionValueIsNotNull(playingView, "currentlyPlayingTextView");
        int visibility;
        if (device.getSession() == null) {
            // GONE, so the currently-playing label takes no space when the device has no session.
            visibility = View.GONE;
        } else {
            visibility = View.VISIBLE;
        }
        playingView.setVisibility(visibility);

        ImageView menuView = this.menuImageView;
        Intrinsics.checkExpressionValueIsNotNull(menuView, "menuImageView");
        // Tags the icon with the device id; callbacks receive this icon, so they can read which
        // device the menu belongs to.
        menuView.setTag(device.getId());

        // Replaced on every bind so the click captures the current device; because the popup is
        // shared, the remove choice's visibility is recomputed each time the menu opens.
        this.menuImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                MenuItem removeItem = DeviceViewHolder.this.popupMenuInstance().getMenu().findItem(cz.o2.o2tv.R.id.action_remove_device);
                Intrinsics.checkExpressionValueIsNotNull(removeItem, "popupMenu.menu.findItem(R.id.action_remove_device)");
                // The current device cannot remove itself, so its remove choice is hidden.
                removeItem.setVisible(!device.isCurrentDevice());
                DeviceViewHolder.this.popupMenuInstance().show();
            }
        });
    }

    /**
     * The currently-playing text is constant, so it is set once here and not on each bind.
     */
    public DeviceViewHolder(final ViewGroup parent, View customView) {
        super(customView);

        this.lastLoginTimestampView = (TextView)this.itemView.findViewById(cz.o2.o2tv.R.id.textView_lastLoginTimestamp);
        TextView playingView = (TextView)this.itemView.findViewById(cz.o2.o2tv.R.id.textView_currentlyPlaying);
        playingView.setText(L.getString("profile.device.currently.playing"));
        this.currentlyPlayingView = playingView;
        this.menuImageView = (ImageView)this.itemView.findViewById(cz.o2.o2tv.R.id.imageView_menu);

        // Lazy, so the popup is built only if the menu is actually opened.
        this.popupMenuLazy = LazyKt.lazy(new PopupMenuFactory());
    }

    public DeviceViewHolder(ViewGroup parent) {
        // Inflated with attachToRoot false, as RecyclerView attaches holder views itself.
        this(parent, LayoutInflater.from(parent.getContext()).inflate(cz.o2.o2tv.R.layout.item_device, parent, false));
    }

    /**
     * Builds the popup for popupMenuLazy; the Lazy runs it at most once.
     */
    private class PopupMenuFactory extends Lambda<PopupMenu> implements Function0<PopupMenu> {
        PopupMenuFactory() {
            super(0);
        }

        @Override
        public PopupMenu invoke() {
            Context context = DeviceViewHolder.this.itemView.getContext();

            final ImageView menuImageView = DeviceViewHolder.this.menuImageView;

            // Anchored to the menu icon, so the popup opens beside it.
            PopupMenu popupMenu = new PopupMenu(context, menuImageView);

            popupMenu.getMenuInflater().inflate(cz.o2.o2tv.R.menu.menu_popup_device_card, popupMenu.getMenu());

            Menu menu;
            MenuItem menuItem;

            menu = popupMenu.getMenu();

            menuItem = menu.findItem(cz.o2.o2tv.R.id.action_rename_device);
                // The null check lets the menu resource omit the rename entry without failing.
                if (menuItem != null) {
                    menuItem.setTitle(L.getString("profile.dialog.option.rename"));
                    menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                        @Override
                        public final boolean onMenuItemClick(MenuItem it) {
                                boolean handled;
                                Function2<View, View, Unit> callback = DeviceViewHolder.this.getRenameCallback();
                                if (callback != null) {
                                    ImageView menuImageView = DeviceViewHolder.this.menuImageView;
                                    Intrinsics.checkExpressionValueIsNotNull(menuImageView, "menuImageView");
                                    View itemView = DeviceViewHolder.this.itemView;
                                    Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
                                    callback.invoke(menuImageView, itemView);
                                    handled = true;
                                } else {
                                    handled = false;
                                }
                                // Returning false leaves the click unconsumed when no callback is
                                // set.
                                return handled;
                            }
                        });
                }

            menuItem = menu.findItem(cz.o2.o2tv.R.id.action_remove_device);
                // The same pattern as rename, but for removal; bindDevice later toggles this
                // item's visibility.
                if (menuItem != null) {
                    menuItem.setTitle(L.getString("profile.dialog.option.remove"));
                    menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                        @Override
                        public final boolean onMenuItemClick(MenuItem it) {
                            boolean handled;
                            Function2<View, View, Unit> callback = DeviceViewHolder.this.getRemoveCallback();
                            if (callback != null) {
                                ImageView menuImageView = DeviceViewHolder.this.menuImageView;
                                Intrinsics.checkExpressionValueIsNotNull(menuImageView, "menuImageView");
                                View itemView = DeviceViewHolder.this.itemView;
                                Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
                                callback.invoke(menuImageView, itemView);
                                handled = true;
                            } else {
                                handled = false;
                            }

                            return handled;
                        }
                    });
                }

                return popupMenu;
            }
        }

}
