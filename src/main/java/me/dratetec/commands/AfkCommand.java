/*
 * Lets admins save and delete named AFK teleport points, and lets players pick one from a 54-slot
 * chest menu. The command handler sends /setafkzone and /delafkzone to the zone manager and opens
 * the menu for any other label. The click listener, registered in the constructor, recognises the
 * menu by its coloured title. It teleports on left click and deletes on right click. Zones live
 * only in the plugin's AFK zone manager, so the menu is rebuilt from it every time it opens.
 */
package me.dratetec.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.dratetec.DrateTec;
import me.dratetec.utils.GuiUtils;
import me.dratetec.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

public class AfkCommand implements CommandExecutor, Listener {
    /**
     * Menu title without colour. Both open and onClick prefix it with &8 and colour it, so the two
     * must build it the same way or clicks stop being recognised.
     */
    private static final String TITLE = "AFK Zones";
    private final DrateTec plugin;

    public AfkCommand(DrateTec plugin) {
        this.plugin = plugin;
        // Registered at construction, so the click handler is live before the menu can first be
        // opened.
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!Utils.isPlayer(sender)) return true;
        Player player = (Player) sender;

        if (cmd.getName().equalsIgnoreCase("setafkzone")) {
            if (!Utils.hasPermission(player, "dratetec.setafkzone")) return true;
            // Without a name, the default counts the existing zones: with 2 saved, the new one is
            // zone3, or the next number after it that no saved zone has.
            Map<String, Location> zones = plugin.getAfkZoneManager().getZones();
            int next = zones.size() + 1;
            while (zones.containsKey("zone" + next)) next++;
            String name = args.length > 0 ? args[0] : "zone" + next;
            plugin.getAfkZoneManager().setZone(name, player.getLocation());
            player.sendMessage(Utils.color(plugin.getConfig().getString("prefix") + " &aAFK zone &e" + name + " &asaved."));
            return true;
        }

        if (cmd.getName().equalsIgnoreCase("delafkzone")) {
            if (!Utils.hasPermission(player, "dratetec.delafkzone")) return true;
            if (args.length < 1) {
                player.sendMessage(Utils.color("&cUsage: /delafkzone <name>"));
                return true;
            }
            deleteZone(player, args[0]);
            return true;
        }

        // Any other command label bound to this executor opens the menu, after its own permission
        // check.
        if (!Utils.hasPermission(player, "dratetec.afk")) return true;
        open(player);
        return true;
    }

    private void open(Player player) {
        Map<String, Location> zones = plugin.getAfkZoneManager().getZones();
        Inventory inv = Bukkit.createInventory(null, 54, Utils.color("&8" + TITLE));
        GuiUtils.fillBorder(inv);

        if (zones.isEmpty()) {
            inv.setItem(22, GuiUtils.item(Material.BARRIER, "&cNo AFK Zones Set",
                    "&7Admins can create one with:", "&f/setafkzone zone1"));
        } else {
            List<String> names = new ArrayList<>(zones.keySet());
            // At most 28 zones are shown. The slot formula fills columns 1 to 7 of rows 1 to 4 and
            // skips the border: i=0 goes to slot 10, i=6 to 16, i=7 wraps to 19, and i=27 lands on
            // 43.
            for (int i = 0; i < Math.min(28, names.size()); i++) {
                String name = names.get(i);
                Location loc = zones.get(name);
                inv.setItem(10 + i + (i / 7) * 2, GuiUtils.item(Material.ENDER_PEARL, "&b" + name,
                        "&7World: &f" + loc.getWorld().getName(),
                        "&7XYZ: &f" + loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ(),
                        "",
                        "&aLeft click &7to teleport",
                        "&cRight click &7to delete"));
            }
        }

        inv.setItem(49, GuiUtils.item(Material.NETHER_STAR, "&dAFK Zone Selector",
                "&7Choose a zone to teleport.", "&7No AFK shield/protection is applied."));
        player.openInventory(inv);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (!event.getView().getTitle().equals(Utils.color("&8" + TITLE))) return;
        // Cancelled before any item check, so nothing can be taken from or placed into the menu,
        // including the border and info items.
        event.setCancelled(true);
        // Only zone entries are ender pearls, so clicks on the border, barrier or nether star end
        // here.
        if (event.getCurrentItem() == null || event.getCurrentItem().getType() != Material.ENDER_PEARL) return;
        String name = ChatColor.stripColor(event.getCurrentItem().getItemMeta().getDisplayName());
        if (event.isRightClick()) {
            if (!Utils.hasPermission(player, "dratetec.delafkzone")) return;
            deleteZone(player, name);
            // Reopened so the deleted zone disappears from the menu.
            open(player);
            return;
        }
        Location loc = plugin.getAfkZoneManager().getZones().get(name.toLowerCase());
        if (loc == null) return;
        player.closeInventory();
        // The current spot is saved first, so /back returns the player to where they stood before
        // the AFK teleport.
        plugin.getBackManager().saveLocation(player.getUniqueId(), player.getLocation());
        player.teleport(loc);
        player.sendMessage(Utils.color(plugin.getConfig().getString("prefix") + " &7Teleported to AFK zone &e" + name + "&7."));
    }

    private void deleteZone(Player player, String name) {
        if (plugin.getAfkZoneManager().deleteZone(name)) {
            player.sendMessage(Utils.color(plugin.getConfig().getString("prefix") + " &cAFK zone &e" + name + " &cdeleted."));
        } else {
            player.sendMessage(Utils.color(plugin.getConfig().getString("prefix") + " &cAFK zone &e" + name + " &cnot found."));
        }
    }
}
