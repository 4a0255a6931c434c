// Stand-in for the Paper server API (org.bukkit), written for DrateTec's console server.
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * Carries a spawned entity and its reason; unlike Bukkit's, this SpawnReason has only NATURAL, not
 * SPAWNER, CUSTOM and others.
 */
public class CreatureSpawnEvent extends Event implements Cancellable {

    public enum SpawnReason { NATURAL }

    private final Entity entity;
    private final SpawnReason reason;
    private boolean cancelled;

    public CreatureSpawnEvent(Entity entity, SpawnReason reason) {
        this.entity = entity;
        this.reason = reason;
    }

    public Entity getEntity() { return entity; }
    public EntityType getEntityType() { return entity.getType(); }
    public Location getLocation() { return entity.getLocation(); }
    public SpawnReason getSpawnReason() { return reason; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
