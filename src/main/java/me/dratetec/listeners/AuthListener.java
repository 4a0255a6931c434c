/*
 * Holds players who have not logged in while the auth feature is enabled. Joining players are
 * reminded, and block-changing moves, chat and every command except login and register are
 * cancelled with the auth-required message. locked() combines the feature flag with AuthManager's
 * in-memory login set, and quitting removes the player from that set, so each session needs a
 * fresh login.
 */
package me.dratetec.listeners;

import me.dratetec.DrateTec;
import me.dratetec.utils.Utils;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/** While the auth feature is on, a player who has not logged in can only use /login and /register. */
public class AuthListener implements Listener {

    private final DrateTec plugin;

    public AuthListener(DrateTec plugin) { this.plugin = plugin; }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        if (locked(event.getPlayer())) Utils.send(event.getPlayer(), "auth-required");
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Because the player is logged out on quit, a rejoining player is locked again whenever
        // auth is enabled at that time.
        plugin.getAuthManager().logout(event.getPlayer().getUniqueId());
    }

    // Only a change of whole block is stopped, so turning the head stays possible.
    @EventHandler(priority = EventPriority.LOWEST)
    public void onMove(PlayerMoveEvent event) {
        if (event.getFrom().getBlockX() == event.getTo().getBlockX()
                && event.getFrom().getBlockY() == event.getTo().getBlockY()
                && event.getFrom().getBlockZ() == event.getTo().getBlockZ()) return;
        refuse(event.getPlayer(), event);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncPlayerChatEvent event) { refuse(event.getPlayer(), event); }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onCommand(PlayerCommandPreprocessEvent event) {
        // The label arrives without the slash or the dratetec: prefix and in lower case, so /LOGIN
        // and /dratetec:login also pass.
        String label = FeatureCommandListener.label(event);
        if (!label.equals("login") && !label.equals("register")) refuse(event.getPlayer(), event);
    }

    private boolean locked(Player player) {
        return plugin.getFeatureManager().isEnabled("auth") && !plugin.getAuthManager().isLoggedIn(player.getUniqueId());
    }

    private void refuse(Player player, Cancellable event) {
        // The check runs on every event, so turning the auth feature off releases everyone at once
        // without a login.
        if (!locked(player)) return;
        event.setCancelled(true);
        Utils.send(player, "auth-required");
    }
}
