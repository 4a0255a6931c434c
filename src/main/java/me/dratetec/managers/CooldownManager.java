/*
 * Stores each player's cooldown expiry times under a key made of the UUID and the type joined by a
 * colon. isOnCooldown removes an entry once its time has passed. getSecondsRemaining rounds down,
 * so 1999 ms left reports 1.
 */
package me.dratetec.managers;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CooldownManager {

    private final Map<String, Long> cooldowns = new HashMap<>();

    public void setCooldown(UUID uuid, String type, long durationSeconds) {
        cooldowns.put(uuid + ":" + type, System.currentTimeMillis() + durationSeconds * 1000L);
    }

    public boolean isOnCooldown(UUID uuid, String type) {
        Long until = cooldowns.get(uuid + ":" + type);
        if (until == null) return false;
        if (System.currentTimeMillis() > until) {
            cooldowns.remove(uuid + ":" + type);
            return false;
        }
        return true;
    }

    public long getSecondsRemaining(UUID uuid, String type) {
        Long until = cooldowns.get(uuid + ":" + type);
        if (until == null) return 0;
        return Math.max(0, (until - System.currentTimeMillis()) / 1000L);
    }
}
