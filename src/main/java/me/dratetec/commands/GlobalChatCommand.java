/*
 * Toggles a per-player global chat flag: each use adds the player's UUID to globalChat if it is
 * missing or removes it if present, then reports the new state with the configured prefix.
 */
package me.dratetec.commands;

import static me.dratetec.utils.Utils.color;
import static me.dratetec.utils.Utils.isPlayer;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import me.dratetec.DrateTec;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

// ---------------------------------------------------------------------------
// Toggles global chat mode
// ---------------------------------------------------------------------------
public class GlobalChatCommand implements CommandExecutor {

    // Tracks who has global chat enabled
    public static final Set<UUID> globalChat = new HashSet<>();

    private final DrateTec plugin;

    public GlobalChatCommand(DrateTec plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!isPlayer(sender)) return true;
        Player player = (Player) sender;
        UUID uuid = player.getUniqueId();
        boolean now = !globalChat.contains(uuid);
        if (now) globalChat.add(uuid); else globalChat.remove(uuid);
        player.sendMessage(color(plugin.getConfig().getString("prefix") + " &7Global chat: " + (now ? "&aON" : "&cOFF")));
        return true;
    }
}
