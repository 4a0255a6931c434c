/*
 * Opens the player's own ender chest from anywhere for holders of the enderchest permission, then
 * sends the enderchest-open message.
 */
package me.dratetec.commands;

import me.dratetec.DrateTec;
import me.dratetec.utils.Utils;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class EnderchestCommand implements CommandExecutor {
    private final DrateTec plugin;
    public EnderchestCommand(DrateTec p) { plugin = p; }
    @Override public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!Utils.isPlayer(sender)) return true;
        Player player = (Player) sender;
        if (!Utils.hasPermission(player, "dratetec.enderchest")) return true;
        // The player's actual ender chest inventory is opened, so changes made here stay in their
        // ender chest.
        player.openInventory(player.getEnderChest());
        Utils.send(player, "enderchest-open");
        return true;
    }
}
