/*
 * Fills food and saturation to 20 for the sender when no argument is given. With an argument, it
 * feeds the named online player if the sender holds the feed.others permission, and that form
 * works for any sender, including the console.
 */
package me.dratetec.commands;

import me.dratetec.DrateTec;
import me.dratetec.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class FeedCommand implements CommandExecutor {
    private final DrateTec plugin;
    public FeedCommand(DrateTec p) { plugin = p; }
    @Override public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (args.length == 0) {
            if (!Utils.isPlayer(sender)) return true;
            Player p = (Player) sender;
            if (!Utils.hasPermission(p, "dratetec.feed")) return true;
            // 20 fills the hunger bar, and setting saturation to the same value keeps hunger from
            // dropping right away.
            p.setFoodLevel(20);
            p.setSaturation(20f);
            Utils.send(p, "feed-self");
            return true;
        }
        if (!Utils.hasPermission(sender, "dratetec.feed.others")) return true;
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) { Utils.send(sender, "player-not-found", "{player}", args[0]); return true; }
        target.setFoodLevel(20);
        target.setSaturation(20f);
        Utils.send(sender, "feed-other", "{player}", target.getName());
        return true;
    }
}
