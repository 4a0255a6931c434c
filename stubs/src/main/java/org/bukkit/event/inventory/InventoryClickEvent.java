// Stand-in for the Paper server API (org.bukkit), written for DrateTec's console server.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Unlike Bukkit's, this event keeps only a raw slot and a right-click flag, with no ClickType,
 * shift-click or clicked-inventory lookup.
 */
public class InventoryClickEvent extends Event implements Cancellable {

    private final InventoryView view;
    private final int rawSlot;
    private final boolean rightClick;
    private boolean cancelled;

    public InventoryClickEvent(InventoryView view, int rawSlot, boolean rightClick) {
        this.view = view;
        this.rawSlot = rawSlot;
        this.rightClick = rightClick;
    }

    public HumanEntity getWhoClicked() { return view.getPlayer(); }
    public InventoryView getView() { return view; }
    /** Top inventory 0..size-1, then the player's own. */
    public int getRawSlot() { return rawSlot; }
    public ItemStack getCurrentItem() { return view.getItem(rawSlot); }
    public boolean isRightClick() { return rightClick; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
