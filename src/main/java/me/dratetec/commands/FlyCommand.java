/*
 * Toggles flight permission for the sender or, with the fly.others permission, for a named online
 * player, and tells the sender and the target which way it went.
 */
package me.dratetec.commands;

import me.dratetec.DrateTec;
import me.dratetec.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class FlyCommand implements CommandExecutor {
    private final DrateTec plugin;
    public FlyCommand(DrateTec p) { plugin = p; }
    @Override public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (args.length == 0) {
            if (!Utils.isPlayer(sender)) return true;
            Player p = (Player) sender;
            if (!Utils.hasPermission(p, "dratetec.fly")) return true;
            toggle(p, sender);
            return true;
        }
        if (!Utils.hasPermission(sender, "dratetec.fly.others")) return true;
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) { Utils.send(sender, "player-not-found", "{player}", args[0]); return true; }
        toggle(target, sender);
        return true;
    }

    private void toggle(Player target, CommandSender sender) {
        // The new state is the inverse of the current allow-flight flag, so each call flips it.
        boolean flying = !target.getAllowFlight();
        target.setAllowFlight(flying);
        // When flight is turned off, flying is also cleared, so an airborne player leaves flight
        // along with the permission.
        if (!flying) target.setFlying(false);
        // A player targeting themselves gets one message. Otherwise the sender gets the -other
        // message naming the target, and the target gets the plain one.
        if (target.equals(sender)) Utils.send(target, flying ? "fly-on" : "fly-off");
        else {
            Utils.send(sender, flying ? "fly-on-other" : "fly-off-other", "{player}", target.getName());
            Utils.send(target, flying ? "fly-on" : "fly-off");
        }
    }
}
