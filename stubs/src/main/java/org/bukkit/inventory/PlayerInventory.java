// Stand-in for the Paper server API (org.bukkit), written for DrateTec's console server.
package org.bukkit.inventory;

import org.bukkit.Material;

/** Slots 0-8 hotbar (0 is the main hand), 9-35 storage, 39 helmet. */
public class PlayerInventory extends Inventory {

    public PlayerInventory() { super(41, "Inventory"); }

    public ItemStack getItemInMainHand() {
        return getItem(0) == null ? new ItemStack(Material.AIR) : getItem(0);
    }

    public void setItemInMainHand(ItemStack item) { setItem(0, item); }
    public ItemStack getHelmet() { return getItem(39); }
    public void setHelmet(ItemStack item) { setItem(39, item); }
}
