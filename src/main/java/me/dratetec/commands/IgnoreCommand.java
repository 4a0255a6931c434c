/*
 * Lets a player toggle whether they ignore another online player. The sender must be a player with
 * the dratetec.ignore permission and must name an online target other than themselves. The ignore
 * manager then flips that pair, and the sender is told whether the target was added or removed.
 */
package me.dratetec.commands;

import me.dratetec.DrateTec;
import me.dratetec.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** /ignore <player> toggles whether the sender ignores an online player's messages and chat. */
public class IgnoreCommand implements CommandExecutor {

    private final DrateTec plugin;

    public IgnoreCommand(DrateTec plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!Utils.isPlayer(sender)) return true;
        Player player = (Player) sender;
        if (!Utils.hasPermission(player, "dratetec.ignore")) return true;
        if (args.length < 1) { player.sendMessage(Utils.color("&cUsage: /ignore <player>")); return true; }

        // Bukkit.getPlayer matches only online players, so an offline name leads to the
        // player-not-found message with the typed name filled in.
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) { Utils.send(player, "player-not-found", "{player}", args[0]); return true; }
        if (target.equals(player)) { Utils.send(player, "ignore-self"); return true; }

        boolean ignoring = plugin.getIgnoreManager().toggleIgnore(player.getUniqueId(), target.getUniqueId());
        Utils.send(player, ignoring ? "ignore-added" : "ignore-removed", "{player}", target.getName());
        return true;
    }
}
