/*
 * Tracks combat tags. A hit between two players tags both until the same expiry time and records
 * each as the other's opponent. A tag ends through a scheduled task, through lazy expiry in
 * isTagged, or on logout, where handleCombatLogout broadcasts the logout and can kill the player.
 */
package me.dratetec.managers;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.dratetec.DrateTec;
import me.dratetec.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class CombatManager {

    private final DrateTec plugin;

    private final Map<UUID, Long> tagged    = new HashMap<>();
    private final Map<UUID, UUID> taggedBy  = new HashMap<>();

    public CombatManager(DrateTec plugin) {
        this.plugin = plugin;
    }

    public void tag(Player attacker, Player victim) {
        // Converts the config value from seconds to milliseconds, so the default of 15 gives 15000
        // ms.
        long durationMs = plugin.getConfig().getLong("combat.tag-duration-seconds", 15) * 1000L;
        long until = System.currentTimeMillis() + durationMs;

        // Both flags are read before the puts below, so the combat-tagged message goes only to a
        // player who wasn't already tagged, and a refreshed tag stays silent. isTagged also clears
        // an expired entry here.
        boolean wasTagged = isTagged(victim);
        boolean attackerWasTagged = isTagged(attacker);
        tagged.put(victim.getUniqueId(), until);
        taggedBy.put(victim.getUniqueId(), attacker.getUniqueId());
        tagged.put(attacker.getUniqueId(), until);
        taggedBy.put(attacker.getUniqueId(), victim.getUniqueId());

        if (!wasTagged) Utils.send(victim, "combat-tagged", "{player}", attacker.getName());
        if (!attackerWasTagged) Utils.send(attacker, "combat-tagged", "{player}", victim.getName());

        // Schedule untag notification
        Bukkit.getScheduler().runTaskLater(plugin, () -> untagAt(victim, until), durationMs / 50L);
        // Same delay as the victim's task. Dividing by 50 turns milliseconds into server ticks at
        // 20 per second, so 15000 ms becomes a 300-tick delay.
        Bukkit.getScheduler().runTaskLater(plugin, () -> untagAt(attacker, until), durationMs / 50L);
    }

    /**
     * Ends the tag only if it still expires at until; a later hit has set a later expiry, and its
     * own task ends that tag instead.
     */
    private void untagAt(Player player, long until) {
        if (Long.valueOf(until).equals(tagged.get(player.getUniqueId()))) untag(player);
    }

    public boolean isTagged(Player player) {
        Long until = tagged.get(player.getUniqueId());
        if (until == null) return false;
        // The check uses >, so a tag is still active at exactly its expiry millisecond. An expired
        // entry is removed when it is found.
        if (System.currentTimeMillis() > until) {
            tagged.remove(player.getUniqueId());
            taggedBy.remove(player.getUniqueId());
            return false;
        }
        return true;
    }

    public int getSecondsRemaining(Player player) {
        Long until = tagged.get(player.getUniqueId());
        if (until == null) return 0;
        // Returns whole seconds, rounded down, so 14999 ms left gives 14. An expired tag still in
        // the map gives 0 through Math.max.
        return (int) Math.max(0, (until - System.currentTimeMillis()) / 1000);
    }

    public void untag(Player player) {
        if (!tagged.containsKey(player.getUniqueId())) return;
        tagged.remove(player.getUniqueId());
        taggedBy.remove(player.getUniqueId());
        if (player.isOnline()) {
            Utils.send(player, "combat-expired");
        }
    }

    public void handleCombatLogout(Player player) {
        // isTagged also clears an expired tag, so only a live tag leads to the broadcast.
        if (!isTagged(player)) return;

        boolean kill = plugin.getConfig().getBoolean("combat.kill-on-logout", false);

        String msg = Utils.getRawMessage("combat-logout", "{player}", player.getName());
        Bukkit.broadcastMessage(msg);

        if (kill) {
            // Kill the player directly via setHealth
            player.setHealth(0);
        }

        // Once these entries are cleared, the pending untagAt tasks find no matching expiry and do
        // nothing.
        tagged.remove(player.getUniqueId());
        taggedBy.remove(player.getUniqueId());
    }
}
