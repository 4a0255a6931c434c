package me.dratetec.listeners;

import java.util.UUID;

import me.dratetec.DrateTec;
import me.dratetec.commands.GlobalChatCommand;
import me.dratetec.commands.StaffChatCommand;
import me.dratetec.managers.ChatModeManager.ChatMode;
import me.dratetec.utils.Utils;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ChatListener implements Listener {

    private final DrateTec plugin;
    private final StaffChatCommand staff;

    // Taken while registering, before a disabled chat feature's commands leave the command map.
    public ChatListener(DrateTec plugin) {
        this.plugin = plugin;
        this.staff = (StaffChatCommand) plugin.getCommand("staffchat").getExecutor();
    }

    // Lines already cancelled (for example by AuthListener) never reach staff chat.
    @EventHandler(ignoreCancelled = true)
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        if (staff.isInStaffChat(uuid)) {
            event.setCancelled(true);
            staff.sendStaffMsg(player, event.getMessage());
            return;
        }
        if (!plugin.getSettingsManager().isEnabled(uuid, "public-chat")) {
            event.setCancelled(true);
            Utils.send(player, "chat-disabled");
            return;
        }
        // Local reaches 256 blocks in the sender's world, unless the sender has /globalchat on.
        // The sender always keeps their own line.
        boolean local = plugin.getChatModeManager().getMode(uuid) == ChatMode.LOCAL
                && !GlobalChatCommand.globalChat.contains(uuid);
        Location from = player.getLocation();
        event.getRecipients().removeIf(p -> p != player
                && (plugin.getChatModeManager().getMode(p.getUniqueId()) == ChatMode.NONE
                || plugin.getIgnoreManager().isIgnoring(p.getUniqueId(), uuid)
                || local && (!p.getWorld().equals(from.getWorld()) || p.getLocation().distanceSquared(from) > 256 * 256)));
    }
}
