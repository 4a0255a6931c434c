/*
 * Serves sethome, delhome, homes and a default home command from one executor, choosing by the
 * registered command name. It also builds and handles a 54-slot homes menu. Homes are read and
 * stored through HomeManager. Teleports are refused while CombatManager has the player tagged, and
 * the starting spot is saved to BackManager before teleporting. Menu clicks are recognised by
 * comparing the view title with the same coloured title used to create it, then routed back into
 * the same set, delete and teleport handlers.
 */
package me.dratetec.commands;

import static me.dratetec.utils.Utils.color;
import static me.dratetec.utils.Utils.hasPermission;
import static me.dratetec.utils.Utils.isPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.dratetec.DrateTec;
import me.dratetec.managers.HomeManager;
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

public class HomeCommand implements CommandExecutor, Listener {

    private final DrateTec plugin;
    private static final String TITLE = "DrateTec Homes";

    public HomeCommand(DrateTec plugin) {
        this.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!isPlayer(sender)) return true;
        Player player = (Player) sender;
        switch (cmd.getName().toLowerCase()) {
            case "sethome" -> handleSetHome(player, args);
            case "delhome" -> handleDelHome(player, args);
            case "homes" -> openHomeGui(player);
            // The default branch covers any other command name routed here. With no argument it
            // opens the menu; otherwise the first argument is the home name.
            default -> { if (args.length == 0) openHomeGui(player); else handleHome(player, args[0]); }
        }
        return true;
    }

    private void openHomeGui(Player player) {
        if (!hasPermission(player, "dratetec.home")) return;
        Inventory inv = Bukkit.createInventory(null, 54, color("&8" + TITLE));
        GuiUtils.fillBorder(inv);
        Map<String, Location> homes = plugin.getHomeManager().getHomes(player.getUniqueId());
        List<String> names = new ArrayList<>(homes.keySet());
        // Only the first 28 homes are shown. 10 + i + (i / 7) * 2 fills the inner seven columns of
        // rows one to four: i = 0 goes to slot 10, i = 6 to slot 16, i = 7 to slot 19, and i = 27
        // to slot 43.
        for (int i = 0; i < Math.min(28, names.size()); i++) {
            String name = names.get(i);
            Location loc = homes.get(name);
            inv.setItem(10 + i + (i / 7) * 2, GuiUtils.item(Material.RED_BED,
                "&d&l" + name,
                "&7World: &f" + loc.getWorld().getName(),
                "&7XYZ: &f" + loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ(),
                "",
                "&aLeft click &7to teleport",
                "&cRight click &7to delete"));
        }
        // A limit of Integer.MAX_VALUE is shown as "unlimited".
        int limit = plugin.getHomeManager().getLimit(player);
        inv.setItem(49, GuiUtils.item(Material.EMERALD, "&aSet Home Here",
            "&7Homes: &e" + homes.size() + "&7/&e" + (limit == Integer.MAX_VALUE ? "unlimited" : limit),
            "&7Default players can set &e1 &7home.", "&eClick &7to save your current location."));
        if (homes.isEmpty()) inv.setItem(22, GuiUtils.item(Material.GRAY_BED, "&7No Homes Set", "&7Click the emerald below to set one."));
        player.openInventory(inv);
    }

    private void handleHome(Player player, String name) {
        if (!hasPermission(player, "dratetec.home")) return;
        if (plugin.getCombatManager().isTagged(player)) {
            Utils.send(player, "combat-tp-blocked", "{seconds}", String.valueOf(plugin.getCombatManager().getSecondsRemaining(player)));
            return;
        }
        Location loc = plugin.getHomeManager().getHome(player.getUniqueId(), name);
        if (loc == null) { Utils.send(player, "home-not-found", "{home}", name); return; }
        // The current spot is saved before teleporting, so the back location is where the player
        // stood.
        plugin.getBackManager().saveLocation(player.getUniqueId(), player.getLocation());
        Utils.send(player, "home-teleport", "{home}", name);
        player.teleport(loc);
    }

    private void handleSetHome(Player player, String[] args) {
        if (!hasPermission(player, "dratetec.sethome")) return;
        String name = args.length > 0 ? args[0] : "home";
        HomeManager mgr = plugin.getHomeManager();
        // Replacing a home with an existing name skips the limit check. With a limit of 1 and a
        // home named "home" already set, /sethome home overwrites it, but /sethome base is
        // refused.
        boolean exists = mgr.getHome(player.getUniqueId(), name) != null;
        if (!exists) {
            int limit = mgr.getLimit(player);
            if (mgr.countHomes(player.getUniqueId()) >= limit) {
                Utils.send(player, "home-limit", "{limit}", String.valueOf(limit));
                return;
            }
        }
        mgr.setHome(player.getUniqueId(), name, player.getLocation());
        Utils.send(player, "home-set", "{home}", name);
    }

    private void handleDelHome(Player player, String[] args) {
        // Deleting uses the dratetec.home permission, not dratetec.sethome. With no name
        // given, the home called "home" is deleted.
        if (!hasPermission(player, "dratetec.home")) return;
        String name = args.length > 0 ? args[0] : "home";
        if (!plugin.getHomeManager().deleteHome(player.getUniqueId(), name))
            Utils.send(player, "home-not-found", "{home}", name);
        else Utils.send(player, "home-deleted", "{home}", name);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        // The title must equal the exact coloured string built in openHomeGui, so the two must
        // change together.
        if (!event.getView().getTitle().equals(color("&8" + TITLE))) return;
        event.setCancelled(true);
        if (event.getCurrentItem() == null || event.getCurrentItem().getType().isAir()) return;
        // The emerald always saves a home named "home", then redraws the menu to show the result.
        if (event.getRawSlot() == 49) { handleSetHome(player, new String[]{"home"}); openHomeGui(player); return; }
        if (event.getCurrentItem().getType() != Material.RED_BED) return;
        // The home name is recovered from the bed's display name by stripping the colour codes
        // added when the menu was built. The gray "No Homes" bed fails the RED_BED check above and
        // is ignored.
        String name = ChatColor.stripColor(event.getCurrentItem().getItemMeta().getDisplayName());
        if (event.isRightClick()) { handleDelHome(player, new String[]{name}); openHomeGui(player); }
        else { player.closeInventory(); handleHome(player, name); }
    }
}
