/*
 * Reacts to player join, quit, death, move and interact events. It replaces the server's own join,
 * quit and death broadcasts with messages from the config, and keeps the AFK, friend, combat and
 * back managers informed. Join, move and interact refresh AFK activity, quit ends combat, AFK and
 * friend sessions, and death can save the location for the back manager. Each custom announcement
 * goes through sendServerMessage, which sends it only to players whose per-player server-messages
 * setting is on.
 */
package me.dratetec.listeners;

import me.dratetec.DrateTec;
import me.dratetec.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerListener implements Listener {

    private final DrateTec plugin;

    public PlayerListener(DrateTec plugin) { this.plugin = plugin; }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        String rank   = getRank(player);

        // Setting the built-in join message to null stops the server's default broadcast, so only
        // the filtered message below is sent. {rank} is replaced before Utils.color, so the &
        // codes in the rank tag go through the same color call.
        event.setJoinMessage(null);
        sendServerMessage(Utils.color(plugin.getConfig().getString("messages.join", "&8[&a+&8] &7{rank} &f{player} &7joined")
                .replace("{rank}", rank).replace("{player}", player.getName())));

        // Init AFK activity tracking and record the join for friends
        plugin.getAfkManager().updateActivity(player.getUniqueId());
        plugin.getAfkManager().updateLocation(player.getUniqueId(), player.getLocation());
        plugin.getFriendManager().recordJoin(player.getUniqueId());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        String rank   = getRank(player);

        event.setQuitMessage(null);
        sendServerMessage(Utils.color(plugin.getConfig().getString("messages.leave", "&8[&c-&8] &7{rank} &f{player} &7left")
                .replace("{rank}", rank).replace("{player}", player.getName())));

        // Combat logout is handled first. setAfk with broadcast false then drops any AFK shield
        // and reward timers without announcing a return.
        plugin.getCombatManager().handleCombatLogout(player);
        plugin.getAfkManager().setAfk(player, false, false);
        plugin.getFriendManager().recordLeave(player.getUniqueId());
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity();
        Player killer = victim.getKiller();
        String msg;
        // getKiller is set only when a player dealt the killing blow, so a null killer falls back
        // to the generic death message, which uses {player} rather than {victim}.
        if (killer != null) {
            msg = Utils.color(plugin.getConfig().getString("messages.death-pvp", "&8\u00bb &f{victim} &7was slain by &f{killer}")
                    .replace("{victim}", victim.getName()).replace("{killer}", killer.getName()));
        } else {
            msg = Utils.color(plugin.getConfig().getString("messages.death-default", "&8\u00bb &f{player} &7died")
                    .replace("{player}", victim.getName()));
        }
        event.setDeathMessage(null);
        sendServerMessage(msg);

        // Auto-save death location for /back
        if (plugin.getConfig().getBoolean("back.on-death", true)) {
            // back.on-death defaults to true, so death locations are saved unless the config turns
            // this off.
            plugin.getBackManager().saveLocation(victim.getUniqueId(), victim.getLocation());
        }
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        // Compares whole-block coordinates only. Turning the head or moving within the same block
        // returns early, so it neither counts as activity nor ends AFK.
        if (event.getFrom().getBlockX() == event.getTo().getBlockX()
                && event.getFrom().getBlockY() == event.getTo().getBlockY()
                && event.getFrom().getBlockZ() == event.getTo().getBlockZ()) return;

        plugin.getAfkManager().updateActivity(player.getUniqueId());
        plugin.getAfkManager().updateLocation(player.getUniqueId(), player.getLocation());

        // Moving to another block ends AFK mode
        if (plugin.getAfkManager().isAfk(player.getUniqueId())) {
            // broadcast true announces the return to everyone with the afk-return message.
            plugin.getAfkManager().setAfk(player, false, true);
        }
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        plugin.getAfkManager().updateActivity(event.getPlayer().getUniqueId());
    }

    /**
     * Checks rank permissions from highest to lowest and returns the first match, so a player with
     * both admin and vip permissions gets the admin tag. A player with none of them is a member.
     */
    private String getRank(Player player) {
        if (player.hasPermission("dratetec.rank.owner"))  return "&4[OWNER]";
        if (player.hasPermission("dratetec.rank.admin"))  return "&c[ADMIN]";
        if (player.hasPermission("dratetec.rank.mod"))    return "&2[MOD]";
        if (player.hasPermission("dratetec.rank.helper")) return "&a[HELPER]";
        if (player.hasPermission("dratetec.rank.vip"))    return "&6[VIP]";
        return "&7[MEMBER]";
    }

    private void sendServerMessage(String message) {
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (plugin.getSettingsManager().isEnabled(p.getUniqueId(), "server-messages")) {
                p.sendMessage(message);
            }
        }
    }
}
