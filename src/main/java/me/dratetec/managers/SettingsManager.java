/*
 * Stores boolean per-player toggles in settings.yml under "<uuid>.<key>", with every change
 * written to disk at once. A key with no stored value reads as true, except the
 * hostile-mob-blocker key, which reads as false. toggle builds on isEnabled and setEnabled, so it
 * uses the same defaults.
 */
package me.dratetec.managers;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import me.dratetec.DrateTec;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/** Per-player settings stored in settings.yml. */
public class SettingsManager {

    /**
     * These constants are the second path segment after the player's UUID.
     */
    public static final String PRIVATE_MESSAGES = "private-messages";
    public static final String PUBLIC_CHAT = "public-chat";
    public static final String FRIEND_MESSAGES = "friend-messages";
    public static final String TPA_REQUESTS = "tpa-requests";
    public static final String PHANTOM_SPAWNING = "phantom-spawning";
    public static final String HOSTILE_MOB_BLOCKER = "hostile-mob-blocker";
    public static final String PAYMENTS = "payments";
    public static final String SERVER_MESSAGES = "server-messages";
    public static final String SCOREBOARD = "scoreboard";

    private final File file;
    private final FileConfiguration data;

    public SettingsManager(DrateTec plugin) {
        this.file = new File(plugin.getDataFolder(), "settings.yml");

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        this.data = YamlConfiguration.loadConfiguration(file);
    }

    public boolean isEnabled(UUID uuid, String key) {
        // Falls back to defaultValue only when the player has no stored value for this key.
        return data.getBoolean(uuid + "." + key, defaultValue(key));
    }

    /**
     * For a new player, hostile-mob-blocker reads false by default, so toggle stores true and
     * returns true; any other key reads true, so toggle stores and returns false.
     */
    public boolean toggle(UUID uuid, String key) {
        boolean value = !isEnabled(uuid, key);
        setEnabled(uuid, key, value);
        return value;
    }

    public void setEnabled(UUID uuid, String key, boolean value) {
        // Saves on every change, so each toggle rewrites the whole file.
        data.set(uuid + "." + key, value);
        save();
    }

    private boolean defaultValue(String key) {
        // Any key name, including unknown ones, defaults to true unless it is exactly the
        // mob-blocker key.
        return !HOSTILE_MOB_BLOCKER.equals(key);
    }

    public void save() {
        try {
            data.save(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
