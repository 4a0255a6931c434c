/*
 * Stores named AFK zone locations in afkzones.yml, creating the file if it is absent and loading
 * it once. setZone and deleteZone lower-case the name and save at once. getZones rebuilds a
 * name-to-location map from the top-level keys in file order, using HomeManager's shared location
 * layout.
 */
package me.dratetec.managers;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import me.dratetec.DrateTec;

import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/** AFK zones in afkzones.yml keyed by lower-case name; every change is written at once. */
public class AfkZoneManager {

    private final File file;
    private final FileConfiguration data;

    public AfkZoneManager(DrateTec plugin) {
        this.file = new File(plugin.getDataFolder(), "afkzones.yml");
        if (!file.exists()) {
            try { file.createNewFile(); } catch (IOException e) { e.printStackTrace(); }
        }
        this.data = YamlConfiguration.loadConfiguration(file);
    }

    public Map<String, Location> getZones() {
        Map<String, Location> zones = new LinkedHashMap<>();
        // Keys are returned as stored, so a name written into the file in another case appears
        // unchanged here, while deleteZone looks up only the lower-case form.
        for (String name : data.getKeys(false)) zones.put(name, HomeManager.read(data, name));
        return zones;
    }

    public void setZone(String name, Location loc) {
        HomeManager.write(data, name.toLowerCase(), loc);
        save();
    }

    public boolean deleteZone(String name) {
        if (!data.contains(name.toLowerCase())) return false;
        data.set(name.toLowerCase(), null);
        save();
        return true;
    }

    private void save() {
        try { data.save(file); } catch (IOException e) { e.printStackTrace(); }
    }
}
