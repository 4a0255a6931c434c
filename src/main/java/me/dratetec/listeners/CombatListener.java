package me.dratetec.listeners;

import me.dratetec.DrateTec;

import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

public class CombatListener implements Listener {

    private final DrateTec plugin;

    public CombatListener(DrateTec plugin) { this.plugin = plugin; }

    // MONITOR runs after AfkListener, so a hit the AFK shield cancelled tags nobody.
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player victim)) return;
        Object attacker = event.getDamager();
        // A projectile counts as a hit by the player who shot it.
        if (attacker instanceof Projectile projectile) attacker = projectile.getShooter();
        if (attacker instanceof Player player && player != victim) {
            plugin.getCombatManager().tag(player, victim);
        }
    }
}
