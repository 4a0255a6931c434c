/*
 * Keeps per-player ignore lists in ignores.yml, where each owner's UUID string maps to a list of
 * ignored UUID strings. Lookups and toggles work on the loaded configuration, and the file is
 * written only when save() is called.
 */
package me.dratetec.managers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.dratetec.DrateTec;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/** Ignore lists in ignores.yml: "<owner uuid>" holds the UUIDs the owner ignores; written by save(). */
public class IgnoreManager {

    private final File file;
    private final FileConfiguration data;

    public IgnoreManager(DrateTec plugin) {
        this.file = new File(plugin.getDataFolder(), "ignores.yml");
        if (!file.exists()) {
            try { file.createNewFile(); } catch (IOException e) { e.printStackTrace(); }
        }
        this.data = YamlConfiguration.loadConfiguration(file);
    }

    public boolean isIgnoring(UUID owner, UUID other) {
        return data.getStringList(owner.toString()).contains(other.toString());
    }

    /** Returns true when owner now ignores other. */
    public boolean toggleIgnore(UUID owner, UUID other) {
        List<String> list = new ArrayList<>(data.getStringList(owner.toString()));
        // remove returns true when other was present, so a removal means unignore and an absent
        // entry is appended. For example, an empty list becomes [other] and the method returns
        // true.
        boolean ignoring = !list.remove(other.toString());
        if (ignoring) list.add(other.toString());
        data.set(owner.toString(), list);
        return ignoring;
    }

    public void save() {
        try { data.save(file); } catch (IOException e) { e.printStackTrace(); }
    }
}
