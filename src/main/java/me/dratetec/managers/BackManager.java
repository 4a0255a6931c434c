/*
 * Keeps one saved location per player in memory. saveLocation stores a copy and replaces any
 * earlier one, and getLocation returns null for a player who has none.
 */
package me.dratetec.managers;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;

public class BackManager {

    private final Map<UUID, Location> lastLocations = new HashMap<>();

    public void saveLocation(UUID uuid, Location loc) {
        lastLocations.put(uuid, loc.clone());
    }

    public Location getLocation(UUID uuid) {
        return lastLocations.get(uuid);
    }

    public boolean hasLocation(UUID uuid) {
        return lastLocations.containsKey(uuid);
    }
}
