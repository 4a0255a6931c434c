/*
 * Puts the item in the player's main hand on their head and moves whatever helmet they wore into
 * their hand. The command is only for players holding the dratetec.hat permission, and it sends
 * a message if the hand is empty.
 */
package me.dratetec.commands;

import static me.dratetec.utils.Utils.hasPermission;
import static me.dratetec.utils.Utils.isPlayer;
import static me.dratetec.utils.Utils.send;

import me.dratetec.DrateTec;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class HatCommand implements CommandExecutor {
    private final DrateTec plugin;
    public HatCommand(DrateTec p) { plugin = p; }
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!isPlayer(sender)) return true;
        Player player = (Player) sender;
        if (!hasPermission(player, "dratetec.hat")) return true;
        PlayerInventory inv = player.getInventory();
        ItemStack hand = inv.getItemInMainHand();
        if (hand.getType().isAir()) { send(player, "hat-empty"); return true; }
        // The previous helmet is read before it is replaced so it can be handed back. If no helmet
        // was worn, that value becomes the new main-hand item.
        ItemStack oldHelmet = inv.getHelmet();
        inv.setHelmet(hand.clone());
        inv.setItemInMainHand(oldHelmet);
        send(player, "hat-set");
        return true;
    }
}
