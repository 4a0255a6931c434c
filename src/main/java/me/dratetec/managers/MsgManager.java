package me.dratetec.managers;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * MsgManager — tracks msg/reply pairs and social-spy players.
 */
public class MsgManager {

    /** Maps each player → the last person they exchanged a message with. */
    private final Map<UUID, UUID> lastMsg = new HashMap<>();

    /** Players who currently have social-spy enabled. */
    private final Set<UUID> socialSpy = new HashSet<>();

    // ── Last-message tracking ─────────────────────────────────────────────────

    public void setLastMsg(UUID sender, UUID receiver) {
        // Stored both ways so either side can reply to the other.
        lastMsg.put(sender, receiver);
        lastMsg.put(receiver, sender);
    }

    public UUID getLastMsg(UUID uuid) {
        return lastMsg.get(uuid);
    }

    // ── Social spy ────────────────────────────────────────────────────────────

    /** Toggle social-spy for a player. Returns the new state. */
    public boolean toggleSocialSpy(UUID uuid) {
        // Returns false when spy was on (now off), true when it was off (now on).
        if (socialSpy.contains(uuid)) {
            socialSpy.remove(uuid);
            return false;
        }
        socialSpy.add(uuid);
        return true;
    }

    public boolean isSocialSpy(UUID uuid) {
        return socialSpy.contains(uuid);
    }

    public Set<UUID> getSocialSpyPlayers() {
        // Read-only view of the live set: later toggles show through, but callers cannot change
        // it.
        return Collections.unmodifiableSet(socialSpy);
    }
}
