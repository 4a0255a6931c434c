/*
 * Shows every module from the plugin's feature manager as a dye in a 54-slot menu and toggles it
 * when clicked. open lays the features out left to right inside the border, green for enabled and
 * red for disabled, with their command labels in the lore. onClick, registered in the constructor,
 * matches the clicked item's uncoloured name back to a feature through pretty. It then flips that
 * feature's state in the feature manager and reopens the menu to show the change.
 */
package me.dratetec.commands;

import java.util.ArrayList;
import java.util.List;

import me.dratetec.DrateTec;
import me.dratetec.utils.GuiUtils;
import me.dratetec.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

public class FeaturesCommand implements CommandExecutor, Listener {
    private static final String TITLE = "DrateTec Features";
    private final DrateTec plugin;

    public FeaturesCommand(DrateTec plugin) {
        this.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!Utils.isPlayer(sender)) return true;
        Player player = (Player) sender;
        if (!Utils.hasPermission(player, "dratetec.features")) return true;
        open(player);
        return true;
    }

    private void open(Player player) {
        Inventory inv = Bukkit.createInventory(null, 54, Utils.color("&8" + TITLE));
        GuiUtils.fillBorder(inv);
        int slot = 10;
        for (String feature : plugin.getFeatureManager().getFeatures()) {
            boolean enabled = plugin.getFeatureManager().isEnabled(feature);
            List<String> commands = plugin.getFeatureManager().getCommands(feature);
            List<String> lore = new ArrayList<>();
            lore.add(enabled ? "&aEnabled" : "&cDisabled");
            // Commands are joined with a colour-coded separator, so fly and flight become /fly,
            // /flight in the lore. An empty list leaves a lone slash.
            lore.add("&7Commands: &f/" + String.join("&7, &f/", commands));
            lore.add("");
            lore.add("&eClick &7to toggle");
            lore.add("&8Restart recommended when disabling commands");
            inv.setItem(slot, GuiUtils.item(enabled ? Material.LIME_DYE : Material.RED_DYE,
                    (enabled ? "&a" : "&c") + pretty(feature), lore.toArray(new String[0])));
            slot++;
            // Slots advance through columns 1 to 7 of each row. After 16 comes 17, which is column
            // 8, so it jumps to 19. After slot 43 the next value, 44, jumps to 46 and ends the
            // loop, which caps the menu at 28 features.
            if (slot % 9 == 8) slot += 2;
            if (slot >= 44) break;
        }
        inv.setItem(49, GuiUtils.item(Material.COMPARATOR, "&bFeature Manager",
                "&7Disable modules you do not want.", "&7Disabled commands are blocked immediately.", "&8Restart lets other plugins reclaim labels."));
        player.openInventory(inv);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (!event.getView().getTitle().equals(Utils.color("&8" + TITLE))) return;
        // Cancelled first so no item can be moved in the menu; empty slots are skipped next.
        event.setCancelled(true);
        if (event.getCurrentItem() == null || event.getCurrentItem().getType().isAir()) return;
        String stripped = ChatColor.stripColor(event.getCurrentItem().getItemMeta().getDisplayName());
        // The clicked item is matched to a feature only by its pretty-printed name. The border and
        // Feature Manager items match no feature and do nothing.
        for (String feature : plugin.getFeatureManager().getFeatures()) {
            if (stripped.equals(pretty(feature))) {
                boolean now = !plugin.getFeatureManager().isEnabled(feature);
                plugin.getFeatureManager().setEnabled(feature, now);
                player.sendMessage(Utils.color(plugin.getConfig().getString("prefix") + " &7Feature &e" + pretty(feature)
                        + " &7is now " + (now ? "&aenabled" : "&cdisabled") + "&7."));
                open(player);
                return;
            }
        }
    }

    private String pretty(String feature) {
        // Splits on hyphens and capitalises each part, so ender-chest becomes Ender Chest.
        String[] parts = feature.split("-");
        StringBuilder out = new StringBuilder();
        for (String part : parts) {
            if (out.length() > 0) out.append(' ');
            out.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return out.toString();
    }
}
