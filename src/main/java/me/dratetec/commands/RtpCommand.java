/*
 * Random teleport for players. With a world argument it starts a teleport at once. Without one, it
 * opens a 27-slot menu listing up to seven worlds from rtp.worlds. Clicking a world icon recovers
 * the world name from the item's display name and runs the same startRtp path. startRtp checks the
 * combat tag, the cooldown and that the world exists, then sets the cooldown and schedules a task.
 * That task runs findSafe, and on success it saves the player's back location and teleports them.
 */
package me.dratetec.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import me.dratetec.DrateTec;
import me.dratetec.utils.GuiUtils;
import me.dratetec.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

public class RtpCommand implements CommandExecutor, Listener {

    private static final String TITLE = "RTP Worlds";

    private final DrateTec plugin;
    /**
     * One Random is shared by every search.
     */
    private final Random random = new Random();

    public RtpCommand(DrateTec plugin) {
        this.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!Utils.isPlayer(sender)) return true;
        Player player = (Player) sender;
        if (!Utils.hasPermission(player, "dratetec.rtp")) return true;
        // The argument is used as a world name directly, so any loaded world works, not only those
        // listed in config.
        if (args.length > 0) startRtp(player, args[0]);
        else open(player);
        return true;
    }

    private void open(Player player) {
        Inventory inv = Bukkit.createInventory(null, 27, Utils.color("&8" + TITLE));
        GuiUtils.fillBorder(inv);
        List<String> worldNames = configuredWorlds();
        // Icons go in slots 10 to 16. An unloaded world leaves its slot empty because the slot is
        // taken from i.
        for (int i = 0; i < Math.min(7, worldNames.size()); i++) {
            World world = Bukkit.getWorld(worldNames.get(i));
            if (world == null) continue;
            Material icon = switch (world.getEnvironment()) {
                case NETHER -> Material.NETHERRACK;
                case THE_END -> Material.END_STONE;
                default -> Material.GRASS_BLOCK;
            };
            // onClick strips colour from this display name to get the world name back, so the name
            // must stay the only text in it.
            inv.setItem(10 + i, GuiUtils.item(icon, "&b" + world.getName(),
                    "&7Environment: &f" + world.getEnvironment().name(),
                    "&eClick &7to random teleport"));
        }
        inv.setItem(22, GuiUtils.item(Material.COMPASS, "&dRandom Teleport",
                "&7Add worlds in config:", "&frtp.worlds: [world, world_nether, world_the_end]"));
        player.openInventory(inv);
    }

    private void startRtp(Player player, String worldName) {
        if (plugin.getCombatManager().isTagged(player)) {
            Utils.send(player, "combat-tp-blocked", "{seconds}", String.valueOf(plugin.getCombatManager().getSecondsRemaining(player)));
            return;
        }
        // The bypass permission only skips the cooldown, not the combat check above.
        if (plugin.getCooldownManager().isOnCooldown(player.getUniqueId(), "rtp") && !player.hasPermission("dratetec.bypass.tpcooldown")) {
            Utils.send(player, "tp-cooldown", "{seconds}", String.valueOf(plugin.getCooldownManager().getSecondsRemaining(player.getUniqueId(), "rtp")));
            return;
        }

        World world = Bukkit.getWorld(worldName);
        if (world == null) { player.sendMessage(Utils.color("&cWorld not found: &e" + worldName)); return; }
        Utils.send(player, "rtp-searching");
        // The cooldown is set before the search, so a failed search still uses it up.
        plugin.getCooldownManager().setCooldown(player.getUniqueId(), "rtp", plugin.getConfig().getLong("rtp.cooldown-seconds", 30));

        // runTask runs the search and teleport later, as a task on the server's main thread.
        Bukkit.getScheduler().runTask(plugin, () -> {
            Location safe = findSafe(world);
            if (safe == null) { Utils.send(player, "rtp-failed"); return; }
            // The current location is saved before teleporting so the back manager holds the
            // position from before the jump.
            plugin.getBackManager().saveLocation(player.getUniqueId(), player.getLocation());
            player.teleport(safe);
            Utils.send(player, "rtp-teleported",
                    "{world}", safe.getWorld().getName(),
                    "{x}", String.valueOf(safe.getBlockX()),
                    "{y}", String.valueOf(safe.getBlockY()),
                    "{z}", String.valueOf(safe.getBlockZ()));
        });
    }

    private Location findSafe(World world) {
        int minR = plugin.getConfig().getInt("rtp.min-radius", 500);
        int maxR = plugin.getConfig().getInt("rtp.max-radius", 5000);
        // Clamped to at least 1 because Random.nextInt needs a positive bound when max-radius is
        // not above min-radius. With the defaults, 5000-500 gives 4500, so each coordinate's
        // magnitude is between 500 and 4999.
        int range = Math.max(1, maxR - minR);
        // max-attempts is read from config on each pass and defaults to 20.
        for (int i = 0; i < plugin.getConfig().getInt("rtp.max-attempts", 20); i++) {
            int x = minR + random.nextInt(range);
            int z = minR + random.nextInt(range);
            // Each axis flips its sign on its own, so a point can land in any of the four
            // quadrants.
            if (random.nextBoolean()) x = -x;
            if (random.nextBoolean()) z = -z;
            // One block above the highest block is where the player would stand.
            int y = world.getHighestBlockYAt(x, z) + 1;
            // Skips columns too near the bottom, or too near the top to fit both y and y+1.
            if (y < world.getMinHeight() + 1 || y > world.getMaxHeight() - 2) continue;
            Material below = world.getBlockAt(x, y - 1, z).getType();
            // The block underfoot must be solid, and any material whose name contains LAVA or
            // CACTUS is rejected.
            if (!below.isSolid() || below.name().contains("LAVA") || below.name().contains("CACTUS")) continue;
            // The feet and head blocks must both be plain AIR.
            if (world.getBlockAt(x, y, z).getType() != Material.AIR || world.getBlockAt(x, y + 1, z).getType() != Material.AIR) continue;
            // Adding 0.5 puts the player in the centre of the block.
            return new Location(world, x + 0.5, y, z + 0.5);
        }
        // Null means every attempt failed, and the task then sends rtp-failed.
        return null;
    }

    private List<String> configuredWorlds() {
        List<String> worlds = new ArrayList<>(plugin.getConfig().getStringList("rtp.worlds"));
        // With no worlds configured, the menu falls back to one entry named "world".
        if (worlds.isEmpty()) worlds.add("world");
        return worlds;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (!event.getView().getTitle().equals(Utils.color("&8" + TITLE))) return;
        // The click is cancelled before any other check, so no item in this menu can be moved.
        event.setCancelled(true);
        if (event.getCurrentItem() == null || event.getCurrentItem().getType().isAir()) return;
        String worldName = ChatColor.stripColor(event.getCurrentItem().getItemMeta().getDisplayName());
        // Clicks on items whose stripped name is not a loaded world, such as the compass, do
        // nothing.
        if (Bukkit.getWorld(worldName) == null) return;
        player.closeInventory();
        startRtp(player, worldName);
    }
}
