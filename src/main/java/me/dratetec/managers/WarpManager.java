/*
 * Keeps server warps in warps.yml as top-level name keys, using HomeManager's location layout.
 * Setting and deleting change only the loaded data, and save() writes it to the file.
 */
package me.dratetec.managers;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import me.dratetec.DrateTec;

import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/** Server warps in warps.yml keyed by name; written to disk by save(). */
public class WarpManager {

    private final File file;
    private final FileConfiguration data;

    public WarpManager(DrateTec plugin) {
        this.file = new File(plugin.getDataFolder(), "warps.yml");
        if (!file.exists()) {
            try { file.createNewFile(); } catch (IOException e) { e.printStackTrace(); }
        }
        this.data = YamlConfiguration.loadConfiguration(file);
    }

    /**
     * Names are matched exactly as given, with no case change, and an unknown name gives null.
     */
    public Location getWarp(String name) { return data.contains(name) ? HomeManager.read(data, name) : null; }

    public void setWarp(String name, Location loc) { HomeManager.write(data, name, loc); }

    public boolean deleteWarp(String name) {
        if (!data.contains(name)) return false;
        data.set(name, null);
        return true;
    }

    /**
     * Only top-level keys are returned, so the world and coordinate keys under each warp are not
     * listed.
     */
    public Set<String> getWarpNames() { return data.getKeys(false); }

    public void save() {
        try { data.save(file); } catch (IOException e) { e.printStackTrace(); }
    }
}
