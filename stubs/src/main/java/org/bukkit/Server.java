// Stand-in for the Paper server API (org.bukkit), written for DrateTec's console server.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Declares only a few of Bukkit's Server methods; createInventory takes any Object as holder, not
 * an InventoryHolder.
 */
public interface Server {
    Player getPlayer(String name);
    Player getPlayer(UUID id);
    OfflinePlayer getOfflinePlayer(String name);
    OfflinePlayer getOfflinePlayer(UUID id);
    OfflinePlayer[] getOfflinePlayers();
    Collection<? extends Player> getOnlinePlayers();
    PluginManager getPluginManager();
    ServicesManager getServicesManager();
    BukkitScheduler getScheduler();
    PluginCommand getPluginCommand(String name);
    World getWorld(String name);
    List<World> getWorlds();
    Inventory createInventory(Object holder, int size, String title);
    int broadcastMessage(String message);
    boolean dispatchCommand(CommandSender sender, String commandLine);
    CommandSender getConsoleSender();
    Logger getLogger();
}
