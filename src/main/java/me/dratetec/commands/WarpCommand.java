/*
 * Handles /warp, /setwarp, /delwarp and /warps for players, handing storage to the warp manager.
 * Console senders are dropped before dispatch, and each branch checks its own permission before
 * touching warps.
 */
package me.dratetec.commands;

import java.util.Set;

import me.dratetec.DrateTec;
import me.dratetec.managers.WarpManager;
import me.dratetec.utils.Utils;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class WarpCommand implements CommandExecutor {

    private final DrateTec plugin;

    public WarpCommand(DrateTec plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!Utils.isPlayer(sender)) return true;
        Player player = (Player) sender;

        // Any command name not listed, including warp itself, falls through to handleWarp, so
        // every other command routed here acts as a warp jump.
        switch (cmd.getName().toLowerCase()) {
            case "setwarp" -> handleSetWarp(player, args);
            case "delwarp" -> handleDelWarp(player, args);
            case "warps" -> handleListWarps(player);
            default -> handleWarp(player, args);
        }
        return true;
    }

    private void handleWarp(Player player, String[] args) {
        if (!Utils.hasPermission(player, "dratetec.warp")) return;

        // With no name given, /warp shows the list instead of an error; the list repeats the same
        // warp permission check.
        if (args.length < 1) {
            handleListWarps(player);
            return;
        }

        WarpManager mgr = plugin.getWarpManager();
        // A null location means no warp by that name exists.
        Location loc = mgr.getWarp(args[0]);
        if (loc == null) {
            Utils.send(player, "warp-not-found", "{warp}", args[0]);
            return;
        }

        Utils.send(player, "warp-teleport", "{warp}", args[0]);
        player.teleport(loc);
    }

    private void handleSetWarp(Player player, String[] args) {
        if (!Utils.hasPermission(player, "dratetec.setwarp")) return;
        if (args.length < 1) {
            player.sendMessage(Utils.color("&cUsage: /setwarp <name>"));
            return;
        }

        // The player's current location, including facing direction, is stored under the name
        // exactly as typed.
        plugin.getWarpManager().setWarp(args[0], player.getLocation());
        Utils.send(player, "warp-set", "{warp}", args[0]);
    }

    private void handleDelWarp(Player player, String[] args) {
        if (!Utils.hasPermission(player, "dratetec.delwarp")) return;
        if (args.length < 1) {
            player.sendMessage(Utils.color("&cUsage: /delwarp <name>"));
            return;
        }

        // deleteWarp reports whether anything was removed, and that picks the message.
        boolean deleted = plugin.getWarpManager().deleteWarp(args[0]);
        if (!deleted) {
            Utils.send(player, "warp-not-found", "{warp}", args[0]);
        } else {
            Utils.send(player, "warp-deleted", "{warp}", args[0]);
        }
    }

    private void handleListWarps(Player player) {
        if (!Utils.hasPermission(player, "dratetec.warp")) return;
        Set<String> warps = plugin.getWarpManager().getWarpNames();
        if (warps.isEmpty()) {
            Utils.send(player, "no-warps");
            return;
        }
        StringBuilder sb = new StringBuilder();
        // Each name gets a yellow code and a trailing separator, then the regex strips the last
        // separator. For example, spawn and shop give &espawn&7, &eshop.
        warps.forEach(w -> sb.append("&e").append(w).append("&7, "));
        String list = sb.toString().replaceAll("&7, $", "");
        player.sendMessage(Utils.color(plugin.getConfig().getString("prefix") + " &7Warps: " + list));
    }
}
