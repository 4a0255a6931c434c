package me.dratetec.managers;

import java.io.File;
import java.io.IOException;

import me.dratetec.DrateTec;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/** The server spawn in spawn.yml, written as soon as it is set. */
public class SpawnManager {

    private final File file;
    private final FileConfiguration data;

    public SpawnManager(DrateTec plugin) {
        this.file = new File(plugin.getDataFolder(), "spawn.yml");
        if (!file.exists()) {
            try { file.createNewFile(); } catch (IOException e) { e.printStackTrace(); }
        }
        this.data = YamlConfiguration.loadConfiguration(file);
    }

    public void setSpawn(Location loc) {
        HomeManager.write(data, "spawn", loc);
        try { data.save(file); } catch (IOException e) { e.printStackTrace(); }
    }

    /** The stored spawn, or the first world's spawn location when none was set. */
    public Location getSpawn() {
        if (data.contains("spawn")) return HomeManager.read(data, "spawn");
        return Bukkit.getWorlds().get(0).getSpawnLocation();
    }
}
