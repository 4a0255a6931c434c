/*
 * Heals either the sender or a named online player. With no arguments only a player with
 * dratetec.heal can heal themselves. With a name, any sender with dratetec.heal.others can
 * heal that player, including the console.
 */
package me.dratetec.commands;

import static me.dratetec.utils.Utils.hasPermission;
import static me.dratetec.utils.Utils.isPlayer;
import static me.dratetec.utils.Utils.send;

import me.dratetec.DrateTec;

import org.bukkit.Bukkit;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class HealCommand implements CommandExecutor {
    private final DrateTec plugin;
    public HealCommand(DrateTec p) { plugin = p; }
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (args.length == 0) {
            if (!isPlayer(sender)) return true;
            Player p = (Player) sender;
            if (!hasPermission(p, "dratetec.heal")) return true;
            heal(p); send(p, "heal-self");
        } else {
            if (!hasPermission(sender, "dratetec.heal.others")) return true;
            Player target = Bukkit.getPlayer(args[0]);
            if (target == null) { send(sender, "player-not-found", "{player}", args[0]); return true; }
            heal(target);
            send(sender, "heal-other", "{player}", target.getName());
        }
        return true;
    }
    private void heal(Player p) {
        // Health is set to the current max-health attribute value, so health modifiers are
        // respected. Food and saturation both go to 20, and every active potion effect is removed.
        double max = p.getAttribute(Attribute.MAX_HEALTH).getValue();
        p.setHealth(max); p.setFoodLevel(20); p.setSaturation(20f);
        p.getActivePotionEffects().forEach(e -> p.removePotionEffect(e.getType()));
    }
}
