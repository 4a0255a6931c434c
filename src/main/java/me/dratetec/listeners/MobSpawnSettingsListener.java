/*
 * Cancels natural mob spawns based on the settings of nearby players. A natural phantom is
 * cancelled when a player within the radius has phantom-spawning off. Any other natural monster is
 * cancelled when such a player has hostile-mob-blocker on.
 */
package me.dratetec.listeners;

import me.dratetec.DrateTec;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;

public class MobSpawnSettingsListener implements Listener {

    private final DrateTec plugin;

    public MobSpawnSettingsListener(DrateTec plugin) { this.plugin = plugin; }

    /**
     * Only natural spawns are blocked, so spawners, eggs and commands still work. One player in
     * range with the matching setting is enough.
     */
    @EventHandler(ignoreCancelled = true)
    public void onSpawn(CreatureSpawnEvent event) {
        if (event.getSpawnReason() != SpawnReason.NATURAL) return;
        String key;
        boolean blockWhen;
        // A phantom is judged only by phantom-spawning, because this branch is checked before the
        // Monster check. blockWhen holds the setting value that triggers a block, and entities
        // that are not monsters return here.
        if (event.getEntityType() == EntityType.PHANTOM) { key = "phantom-spawning"; blockWhen = false; }
        else if (event.getEntity() instanceof Monster) { key = "hostile-mob-blocker"; blockWhen = true; }
        else return;
        // The radius comes from settings.mob-block-radius, which defaults to 64. Squared distances
        // are compared, so a radius of 64 gives a limit of 4096.
        double radius = plugin.getConfig().getDouble("settings.mob-block-radius", 64);
        Location loc = event.getLocation();
        for (Player p : loc.getWorld().getPlayers()) {
            if (p.getLocation().distanceSquared(loc) <= radius * radius
                    && plugin.getSettingsManager().isEnabled(p.getUniqueId(), key) == blockWhen) {
                event.setCancelled(true);
                return;
            }
        }
    }
}
