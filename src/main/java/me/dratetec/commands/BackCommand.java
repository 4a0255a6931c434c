/*
 * Teleports a player back to the location the back manager last stored for them, and refuses while
 * the combat manager has them tagged.
 */
package me.dratetec.commands;

import me.dratetec.DrateTec;
import me.dratetec.utils.Utils;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class BackCommand implements CommandExecutor {
    private final DrateTec plugin;
    public BackCommand(DrateTec plugin) { this.plugin = plugin; }
    @Override public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!Utils.isPlayer(sender)) return true;
        Player player = (Player) sender;
        if (!Utils.hasPermission(player, "dratetec.back")) return true;
        // Combat-tagged players cannot escape with /back. The message fills {seconds} with the
        // time left on the tag.
        if (plugin.getCombatManager().isTagged(player)) {
            Utils.send(player, "combat-tp-blocked", "{seconds}", String.valueOf(plugin.getCombatManager().getSecondsRemaining(player)));
            return true;
        }
        Location loc = plugin.getBackManager().getLocation(player.getUniqueId());
        if (loc == null) { Utils.send(player, "no-back-location"); return true; }
        // The current position is saved before teleporting, so using /back twice swaps the player
        // between the same two points.
        plugin.getBackManager().saveLocation(player.getUniqueId(), player.getLocation());
        Utils.send(player, "back-teleport");
        player.teleport(loc);
        return true;
    }
}
