/*
 * Handles two commands with one executor. setspawn stores the player's current location as spawn;
 * any other command name teleports the player there, unless the player is combat-tagged.
 */
package me.dratetec.commands;

import me.dratetec.DrateTec;
import me.dratetec.utils.Utils;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SpawnCommand implements CommandExecutor {
    private final DrateTec plugin;
    public SpawnCommand(DrateTec plugin){this.plugin=plugin;}
    @Override public boolean onCommand(CommandSender sender,Command cmd,String label,String[] args){
        if(!Utils.isPlayer(sender))return true;
        Player p=(Player)sender;
        if(cmd.getName().equalsIgnoreCase("setspawn")){
            if(!Utils.hasPermission(p,"dratetec.setspawn"))return true;
            plugin.getSpawnManager().setSpawn(p.getLocation());
            Utils.send(p,"spawn-set");
            return true;
        }
        if(!Utils.hasPermission(p,"dratetec.spawn"))return true;
        if(plugin.getCombatManager().isTagged(p)){
            Utils.send(p,"combat-tp-blocked","{seconds}",String.valueOf(plugin.getCombatManager().getSecondsRemaining(p)));
            return true;
        }
        // The current location is saved before teleporting so the back manager can return the
        // player to where they stood; swapping the order would save the spawn point instead.
        plugin.getBackManager().saveLocation(p.getUniqueId(),p.getLocation());
        Utils.send(p,"spawn-teleport");
        p.teleport(plugin.getSpawnManager().getSpawn());
        return true;
    }
}
