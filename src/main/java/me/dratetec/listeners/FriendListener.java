/*
 * Announces each player's join and quit to those of their friends who are online, sending
 * friend-join or friend-quit with the player's name filled in.
 */
package me.dratetec.listeners;

import java.util.UUID;

import me.dratetec.DrateTec;
import me.dratetec.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class FriendListener implements Listener {

    private final DrateTec plugin;

    public FriendListener(DrateTec plugin) { this.plugin = plugin; }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) { tellFriends(event.getPlayer(), "friend-join"); }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) { tellFriends(event.getPlayer(), "friend-quit"); }

    /** Only friends who are online are told. */
    private void tellFriends(Player player, String key) {
        for (UUID uuid : plugin.getFriendManager().getFriends(player.getUniqueId())) {
            // getPlayer returns null for a friend who is offline, and that friend is skipped.
            Player friend = Bukkit.getPlayer(uuid);
            if (friend != null) Utils.send(friend, key, "{player}", player.getName());
        }
    }
}
