/*
 * Toggles social spy for the calling player through the message manager and reports the returned
 * state; console senders and players without the permission cause no change.
 */
package me.dratetec.commands;

import me.dratetec.DrateTec;
import me.dratetec.utils.Utils;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SocialSpyCommand implements CommandExecutor {
    private final DrateTec plugin;
    public SocialSpyCommand(DrateTec plugin){this.plugin=plugin;}
    @Override public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
        if(!Utils.isPlayer(sender))return true;
        Player p=(Player)sender;
        if(!Utils.hasPermission(p,"dratetec.socialspy"))return true;
        // The manager flips the state and returns the result, so the reply reflects what it
        // stored.
        boolean on=plugin.getMsgManager().toggleSocialSpy(p.getUniqueId());
        p.sendMessage(Utils.color(plugin.getConfig().getString("prefix")
            +" &7Social Spy: "+(on?"&aON":"&cOFF")));
        return true;
    }
}
