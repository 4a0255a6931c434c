/*
 * Opens a crafting table view for /workbench after the player and permission checks, then sends
 * workbench-open.
 */
package me.dratetec.commands;

import me.dratetec.DrateTec;
import me.dratetec.utils.Utils;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class WorkbenchCommand implements CommandExecutor {

    private final DrateTec plugin;

    public WorkbenchCommand(DrateTec plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!Utils.isPlayer(sender)) return true;
        Player player = (Player) sender;
        if (!Utils.hasPermission(player, "dratetec.workbench")) return true;
        // A null location with force set to true opens the crafting view without needing a real
        // crafting table block.
        player.openWorkbench(null, true);
        Utils.send(player, "workbench-open");
        return true;
    }
}
