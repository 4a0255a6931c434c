// Stand-in for the PlaceholderAPI plug-in (me.clip.placeholderapi), written for DrateTec's console server.
package me.clip.placeholderapi;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public final class PlaceholderAPI {

    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_]+)_([^%]+)%");

    private PlaceholderAPI() {}

    private static PlaceholderAPIPlugin plugin() {
        return Bukkit.getPluginManager().getPlugin("PlaceholderAPI") instanceof PlaceholderAPIPlugin p ? p : null;
    }

    /** False when the PlaceholderAPI plug-in is not on the server. */
    public static boolean registerExpansion(PlaceholderExpansion expansion) {
        PlaceholderAPIPlugin papi = plugin();
        if (papi == null) return false;
        papi.expansions.put(expansion.getIdentifier().toLowerCase(Locale.ROOT), expansion);
        return true;
    }

    /** Each %identifier_params% whose expansion answers is replaced; the others stay as written. */
    public static String setPlaceholders(OfflinePlayer player, String text) {
        PlaceholderAPIPlugin papi = plugin();
        if (papi == null) return text;
        Matcher m = PLACEHOLDER.matcher(text);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            PlaceholderExpansion e = papi.expansions.get(m.group(1).toLowerCase(Locale.ROOT));
            String value = e == null ? null : e.onRequest(player, m.group(2));
            m.appendReplacement(out, Matcher.quoteReplacement(value == null ? m.group() : value));
        }
        return m.appendTail(out).toString();
    }
}
