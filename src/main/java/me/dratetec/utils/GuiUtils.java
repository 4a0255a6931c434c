package me.dratetec.utils;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** Items and borders for the chest menus. */
public final class GuiUtils {

    private GuiUtils() {}

    /** Puts a nameless gray pane on every edge slot: top and bottom rows, first and last columns. */
    public static void fillBorder(Inventory inv) {
        ItemStack filler = item(Material.GRAY_STAINED_GLASS_PANE, " ");
        int size = inv.getSize();
        for (int slot = 0; slot < size; slot++) {
            if (slot < 9 || slot >= size - 9 || slot % 9 == 0 || slot % 9 == 8) inv.setItem(slot, filler);
        }
    }

    /** An item with a coloured display name and coloured lore lines. */
    public static ItemStack item(Material material, String name, String... lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(Utils.color(name));
        List<String> lines = new ArrayList<>();
        for (String line : lore) lines.add(Utils.color(line));
        meta.setLore(lines);
        item.setItemMeta(meta);
        return item;
    }
}
