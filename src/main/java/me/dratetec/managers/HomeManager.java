/*
 * Keeps player homes in homes.yml under uuid, then home name, loaded once in the constructor.
 * setHome and deleteHome change only memory until save() writes the file. read and write define
 * the world/x/y/z/yaw/pitch layout that the AFK zone, spawn and warp managers also use. getLimit
 * gives the home cap from a permission or from the config.
 */
package me.dratetec.managers;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import me.dratetec.DrateTec;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/** Named homes per player in homes.yml under "<uuid>.<name>"; written to disk by save(). */
public class HomeManager {

    private final DrateTec plugin;
    private final File file;
    private final FileConfiguration data;

    public HomeManager(DrateTec plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "homes.yml");
        if (!file.exists()) {
            try { file.createNewFile(); } catch (IOException e) { e.printStackTrace(); }
        }
        this.data = YamlConfiguration.loadConfiguration(file);
    }

    /** Homes in the order they were first set. */
    public Map<String, Location> getHomes(UUID uuid) {
        Map<String, Location> homes = new LinkedHashMap<>();
        ConfigurationSection section = data.getConfigurationSection(uuid.toString());
        if (section != null) {
            // The map follows the key order of the YAML section, which for a loaded file is the
            // order in the file.
            for (String name : section.getKeys(false)) homes.put(name, read(data, uuid + "." + name));
        }
        return homes;
    }

    public Location getHome(UUID uuid, String name) {
        String path = uuid + "." + name;
        // Null means there is no home of that exact name; names are case-sensitive because the
        // path is used as given.
        return data.contains(path) ? read(data, path) : null;
    }

    public void setHome(UUID uuid, String name, Location loc) { write(data, uuid + "." + name, loc); }

    public boolean deleteHome(UUID uuid, String name) {
        String path = uuid + "." + name;
        if (!data.contains(path)) return false;
        data.set(path, null);
        return true;
    }

    public int countHomes(UUID uuid) { return getHomes(uuid).size(); }

    public int getLimit(Player player) {
        // Integer.MAX_VALUE stands for no cap, so a count compared against it never reaches the
        // limit.
        if (player.hasPermission("dratetec.homes.unlimited")) return Integer.MAX_VALUE;
        // Without a homes.default-limit entry, the cap is 1.
        return plugin.getConfig().getInt("homes.default-limit", 1);
    }

    /** Location as world/x/y/z/yaw/pitch keys under path; shared with the other location managers. */
    static void write(FileConfiguration data, String path, Location loc) {
        data.set(path + ".world", loc.getWorld().getName());
        data.set(path + ".x", loc.getX());
        data.set(path + ".y", loc.getY());
        data.set(path + ".z", loc.getZ());
        // Yaw and pitch are floats in Location. They are stored as doubles and cast back to float
        // in read.
        data.set(path + ".yaw", (double) loc.getYaw());
        data.set(path + ".pitch", (double) loc.getPitch());
    }

    static Location read(FileConfiguration data, String path) {
        // Bukkit.getWorld gives null for a world that is not loaded, and the Location is still
        // built with that null world.
        return new Location(Bukkit.getWorld(data.getString(path + ".world")),
                data.getDouble(path + ".x"), data.getDouble(path + ".y"), data.getDouble(path + ".z"),
                (float) data.getDouble(path + ".yaw"), (float) data.getDouble(path + ".pitch"));
    }

    public void save() {
        try { data.save(file); } catch (IOException e) { e.printStackTrace(); }
    }
}
