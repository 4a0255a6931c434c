package me.dratetec.utils;

import java.util.Locale;

import me.dratetec.DrateTec;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** Colour codes and the configured messages (config.yml, prefix and messages.*). */
public final class Utils {

    private Utils() {}

    public static String color(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    /** Tells a non-player sender messages.player-only. */
    public static boolean isPlayer(CommandSender sender) {
        if (sender instanceof Player) return true;
        send(sender, "player-only");
        return false;
    }

    /** Tells a sender without the permission messages.no-permission. */
    public static boolean hasPermission(CommandSender sender, String permission) {
        if (sender.hasPermission(permission)) return true;
        send(sender, "no-permission");
        return false;
    }

    /** Sends prefix + " " + messages.<key>, with each placeholder followed by its value. */
    public static void send(CommandSender sender, String key, String... placeholders) {
        sender.sendMessage(color(DrateTec.getInstance().getConfig().getString("prefix", "") + " " + fill(key, placeholders)));
    }

    /** The coloured message without the prefix, for broadcasts. */
    public static String getRawMessage(String key, String... placeholders) {
        return color(fill(key, placeholders));
    }

    /**
     * Placeholders are filled before colouring, since values such as rank tags carry & codes. A
     * missing key gives the key itself.
     */
    private static String fill(String key, String[] placeholders) {
        String message = DrateTec.getInstance().getConfig().getString("messages." + key, key);
        for (int i = 0; i + 1 < placeholders.length; i += 2) {
            message = message.replace(placeholders[i], placeholders[i + 1]);
        }
        return message;
    }

    /** Two decimals with thousands separators, e.g. 1,234.50. */
    public static String formatMoney(double amount) {
        return String.format(Locale.US, "%,.2f", amount);
    }
}
