package me.dratetec.tasks;

import me.dratetec.DrateTec;
import me.dratetec.managers.AfkManager;
import me.dratetec.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Checks online players for inactivity and lets the AFK manager toggle AFK.
 * For players already AFK, ticks their time and applies the kick if configured.
 */
public class AfkTask extends BukkitRunnable {

    private final DrateTec plugin;

    public AfkTask(DrateTec plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        AfkManager mgr = plugin.getAfkManager();
        long kickAfkSeconds = plugin.getConfig().getLong("afk.kick-afk-seconds", 0);

        for (Player player : Bukkit.getOnlinePlayers()) {
            // Players holding the bypass permission are never checked for AFK, ticked or kicked.
            if (player.hasPermission("dratetec.bypass.afk")) continue;

            // If player is not currently AFK, see if they became inactive.
            if (!mgr.isAfk(player.getUniqueId())) {
                mgr.checkAfk(player);
                continue;
            }

            // Player is AFK: tick and detect kick condition
            mgr.tickAfkPlayer(player);

            // A value of 0 or below, which is also the default, turns the kick off entirely.
            if (kickAfkSeconds > 0) {
                long idleMs = System.currentTimeMillis() - mgr.getLastActivity(player.getUniqueId());
                // Integer division truncates, so 5999 ms counts as 5 seconds and the kick fires
                // only once a full second has passed.
                long idle = idleMs / 1000;
                if (idle >= kickAfkSeconds) {
                    // Kick on the main thread
                    // The kick is deferred to the next tick with runTask rather than done here.
                    // Because the check repeats every run until the player leaves, more than one
                    // kick task can be queued for the same player.
                    Bukkit.getScheduler().runTask(plugin, () -> player.kickPlayer(Utils.color(
                            plugin.getConfig().getString("messages.afk-kick", "&cYou were kicked for being AFK."))));
                }
            }
        }
    }
}
