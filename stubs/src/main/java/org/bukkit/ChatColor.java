// Stand-in for the Paper server API (org.bukkit), written for DrateTec's console server.
package org.bukkit;

import java.util.regex.Pattern;

public final class ChatColor {

    private static final Pattern CODE = Pattern.compile("(?i)\u00a7[0-9A-FK-ORX]");

    private ChatColor() {}

    public static String stripColor(String text) {
        return text == null ? null : CODE.matcher(text).replaceAll("");
    }

    /** altChar followed by a colour or format code becomes a section sign code. */
    public static String translateAlternateColorCodes(char altChar, String text) {
        char[] b = text.toCharArray();
        for (int i = 0; i < b.length - 1; i++) {
            if (b[i] == altChar && "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx".indexOf(b[i + 1]) >= 0) {
                b[i] = '\u00a7';
                b[i + 1] = Character.toLowerCase(b[i + 1]);
            }
        }
        return new String(b);
    }
}
