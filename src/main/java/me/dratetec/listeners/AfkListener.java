/*
 * Cancels any damage to a player whose AFK shield is up, checking the AFK manager on each damage
 * event.
 */
package me.dratetec.listeners;

import me.dratetec.DrateTec;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;

public class AfkListener implements Listener {

    private final DrateTec plugin;

    public AfkListener(DrateTec plugin) { this.plugin = plugin; }

    // LOWEST runs before CombatListener, so a shielded player is neither hurt nor tagged.
    @EventHandler(priority = EventPriority.LOWEST)
    public void onDamage(EntityDamageEvent event) {
        // Entities that are not players pass through untouched, and the shield is looked up by the
        // player's UUID.
        if (event.getEntity() instanceof Player player && plugin.getAfkManager().hasShield(player.getUniqueId())) {
            event.setCancelled(true);
        }
    }
}
