// Stand-in for the Paper server API (org.bukkit), written for DrateTec's console server.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public interface Entity {
    EntityType getType();
    Location getLocation();
    World getWorld();
}
