/*
 * Opens an empty 27-slot chest menu with no holder for /trash, after the player and permission
 * checks, then sends the trash-open message.
 */
package me.dratetec.commands;

import me.dratetec.DrateTec;
import me.dratetec.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public class TrashCommand implements CommandExecutor {

    private final DrateTec plugin;

    public TrashCommand(DrateTec plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!Utils.isPlayer(sender)) return true;
        Player player = (Player) sender;
        if (!Utils.hasPermission(player, "dratetec.trash")) return true;
        // This class keeps no reference to the inventory, so whatever is placed in it is not
        // stored anywhere once the menu closes.
        Inventory trash = Bukkit.createInventory(null, 27, Utils.color("&8[&cTrash&8] &7Items are deleted on close"));
        player.openInventory(trash);
        Utils.send(player, "trash-open");
        return true;
    }
}
