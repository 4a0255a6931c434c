package me.dratetec.managers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.dratetec.DrateTec;

public class TpaManager {

    public enum RequestType { TPA, TPAHERE }

    /**
     * createdAt is fixed when the request is built and drives the 60 second expiry.
     */
    public static class TpaRequest {
        public final UUID from;
        public final UUID to;
        public final RequestType type;
        public final long createdAt;

        public TpaRequest(UUID from, UUID to, RequestType type) {
            this.from      = from;
            this.to        = to;
            this.type      = type;
            this.createdAt = System.currentTimeMillis();
        }
    }

    // keyed by the TARGET's UUID (a target can only have one pending request at a time)
    private final Map<UUID, TpaRequest> pendingRequests = new HashMap<>();

    // auto-accept set (keyed by player UUID)
    private final Set<UUID> autoAccept = new HashSet<>();

    public TpaManager(DrateTec plugin) {}

    /** Store a new tpa request. */
    public void addRequest(TpaRequest request) {
        // Keyed by target, so a new request to the same player replaces the older one.
        pendingRequests.put(request.to, request);
    }

    /** Get the pending request for this target. */
    public TpaRequest getRequest(UUID target) {
        // Does not check expiry; only hasRequest drops stale entries.
        return pendingRequests.get(target);
    }

    /** Remove the request for this target. */
    public void removeRequest(UUID target) {
        pendingRequests.remove(target);
    }

    /** Check if a target has any pending request. */
    public boolean hasRequest(UUID target) {
        // Check expiry (60 seconds = 60000ms)
        TpaRequest req = pendingRequests.get(target);
        if (req == null) return false;
        // Strictly more than 60000 ms old counts as expired, and checking also removes it.
        if (System.currentTimeMillis() - req.createdAt > 60000L) {
            pendingRequests.remove(target);
            return false;
        }
        return true;
    }

    // ── Auto-accept ───────────────────────────────────────────────────────────

    public boolean isAutoAccept(UUID uuid) {
        return autoAccept.contains(uuid);
    }

    /**
     * Returns the new state; auto-accept is kept only in memory.
     */
    public boolean toggleAutoAccept(UUID uuid) {
        if (autoAccept.contains(uuid)) {
            autoAccept.remove(uuid);
            return false;
        } else {
            autoAccept.add(uuid);
            return true;
        }
    }
}
