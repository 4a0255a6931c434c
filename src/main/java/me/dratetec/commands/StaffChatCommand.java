/*
 * Sends staff-only chat lines to every online holder of the staffchat permission and logs them to
 * the console. With arguments the command sends them as one message. With none it toggles the
 * caller's membership in an in-memory set that isInStaffChat exposes.
 */
package me.dratetec.commands;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import me.dratetec.DrateTec;
import me.dratetec.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class StaffChatCommand implements CommandExecutor {
    private final DrateTec plugin;
    private final Set<UUID> inStaffChat=new HashSet<>();
    public StaffChatCommand(DrateTec plugin){this.plugin=plugin;}
    public boolean isInStaffChat(UUID uuid){return inStaffChat.contains(uuid);}
    @Override public boolean onCommand(CommandSender sender,Command cmd,String label,String[] args){
        if(!Utils.isPlayer(sender))return true;
        Player p=(Player)sender;
        if(!Utils.hasPermission(p,"dratetec.staffchat"))return true;
        // Sending with arguments leaves the toggle state unchanged.
        if(args.length>0){sendStaffMsg(p,String.join(" ",args));return true;}
        if(inStaffChat.contains(p.getUniqueId())){inStaffChat.remove(p.getUniqueId());p.sendMessage(Utils.color(plugin.getConfig().getString("prefix")+" &7Staff chat &cOFF&7."));}
        else{inStaffChat.add(p.getUniqueId());p.sendMessage(Utils.color(plugin.getConfig().getString("prefix")+" &7Staff chat &aON&7."));}
        return true;
    }
    public void sendStaffMsg(Player sender,String message){
        // {player} is replaced before {message}, so a message containing "{player}" stays literal.
        // Color codes typed by the sender are also translated, because coloring runs after
        // insertion.
        String format=Utils.color(plugin.getConfig().getString("messages.staff-chat-format","&8[&cSTAFF&8] &f{player}&8: &c{message}").replace("{player}",sender.getName()).replace("{message}",message));
        Bukkit.getOnlinePlayers().stream().filter(p->p.hasPermission("dratetec.staffchat")).forEach(p->p.sendMessage(format));
        plugin.getLogger().info("[STAFF] "+sender.getName()+": "+message);
    }
}
