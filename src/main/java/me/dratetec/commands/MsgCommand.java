/*
 * Sends private messages between online players. A command named "reply" reuses the sender's
 * stored last contact, and any other name reads the target and text from the arguments. Both paths
 * end in sendMessage. That method checks the receiver's ignore list and settings, fills the
 * configured templates, and delivers to both players. It then stores the pair in the message
 * manager, copies the line to online social-spy players and logs it to the console.
 */
package me.dratetec.commands;

import java.util.UUID;

import me.dratetec.DrateTec;
import me.dratetec.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class MsgCommand implements CommandExecutor {

    private final DrateTec plugin;

    public MsgCommand(DrateTec plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!Utils.isPlayer(sender)) return true;
        Player player = (Player) sender;

        // Only "reply" is matched by name, so every other command mapped to this executor takes
        // the /msg path below.
        if (cmd.getName().equalsIgnoreCase("reply")) {
            if (!Utils.hasPermission(player, "dratetec.reply")) return true;
            if (args.length < 1) { player.sendMessage(Utils.color("&cUsage: /reply <message>")); return true; }
            // The reply target is whoever this player last exchanged a message with, sent or
            // received, because setLastMsg records both sides.
            UUID targetUUID = plugin.getMsgManager().getLastMsg(player.getUniqueId());
            if (targetUUID == null) { Utils.send(player, "no-reply-target"); return true; }
            Player target = Bukkit.getPlayer(targetUUID);
            if (target == null) { Utils.send(player, "player-not-found", "{player}", "your last contact"); return true; }
            // Reply has no target argument, so every argument is message text.
            sendMessage(player, target, String.join(" ", args));
            return true;
        }

        if (!Utils.hasPermission(player, "dratetec.msg")) return true;
        if (args.length < 2) { player.sendMessage(Utils.color("&cUsage: /msg <player> <message>")); return true; }

        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) { Utils.send(player, "player-not-found", "{player}", args[0]); return true; }
        if (target.equals(player)) { player.sendMessage(Utils.color("&cYou can't message yourself.")); return true; }

        // Joins arguments from index 1 with single spaces, so ["Bob", "hi", "there"] becomes "hi
        // there".
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < args.length; i++) {
            if (i > 1) sb.append(" ");
            sb.append(args[i]);
        }
        sendMessage(player, target, sb.toString());
        return true;
    }

    private void sendMessage(Player sender, Player receiver, String message) {
        // The ignore list is looked up with the receiver first, so this asks whether the receiver
        // ignores the sender. It is checked before the settings check, so an ignored sender sees
        // the ignored notice.
        if (plugin.getIgnoreManager().isIgnoring(receiver.getUniqueId(), sender.getUniqueId())) {
            Utils.send(sender, "ignored-by");
            return;
        }
        if (!plugin.getSettingsManager().isEnabled(receiver.getUniqueId(), "private-messages")) {
            sender.sendMessage(Utils.color("&cThat player has private messages disabled."));
            return;
        }

        // Placeholders are replaced before the message is inserted, so a message typed as
        // "{receiver}" stays literal. Utils.color then runs over the whole line, including the
        // player's text.
        String toSender = Utils.color(plugin.getConfig()
                .getString("messages.msg-format-sent", "&8[&b✉&8] &7You &8→ &e{receiver}&8: &f{message}")
                .replace("{receiver}", receiver.getName())
                .replace("{message}", message));

        String toReceiver = Utils.color(plugin.getConfig()
                .getString("messages.msg-format-received", "&8[&b✉&8] &e{sender} &8→ &7You&8: &f{message}")
                .replace("{sender}", sender.getName())
                .replace("{message}", message));

        sender.sendMessage(toSender);
        receiver.sendMessage(toReceiver);
        // Only reached after both checks pass, so a blocked message leaves the stored contact
        // unchanged.
        plugin.getMsgManager().setLastMsg(sender.getUniqueId(), receiver.getUniqueId());

        String spyMsg = Utils.color(plugin.getConfig()
                .getString("messages.msg-spy", "&8[SPY] &7{sender} &8→ &7{receiver}&8: &f{message}")
                .replace("{sender}", sender.getName())
                .replace("{receiver}", receiver.getName())
                .replace("{message}", message));

        plugin.getMsgManager().getSocialSpyPlayers().forEach(uuid -> {
            Player spy = Bukkit.getPlayer(uuid);
            // Offline spies resolve to null and are skipped. Sender and receiver are excluded
            // because they already got their own copy.
            if (spy != null && !spy.equals(sender) && !spy.equals(receiver)) {
                spy.sendMessage(spyMsg);
            }
        });

        plugin.getLogger().info("[MSG] " + sender.getName() + " -> " + receiver.getName() + ": " + message);
    }
}
