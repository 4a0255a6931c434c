// Stand-in for the Paper server API (org.bukkit), written for DrateTec's console server.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
