// Stand-in for the Paper server API (org.bukkit), written for DrateTec's console server.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;

/** An open inventory on top of the player's own. */
public class InventoryView {

    private final Inventory top;
    private final Player player;

    public InventoryView(Inventory top, Player player) {
        this.top = top;
        this.player = player;
    }

    /** Legacy text with section sign codes, as created. */
    public String getTitle() { return top.title; }
    public Component title() { return Component.text(top.title); }
    public Inventory getTopInventory() { return top; }
    public Player getPlayer() { return player; }

    /** Raw slots past the top inventory are the player's storage rows, then the hotbar. */
    public ItemStack getItem(int rawSlot) {
        if (rawSlot < top.getSize()) return top.getItem(rawSlot);
        int i = rawSlot - top.getSize();
        return i < 36 ? player.getInventory().getItem(i < 27 ? i + 9 : i - 27) : null;
    }
}
