/*
 * Keeps each player's friend set, a single outgoing friend request per sender, and each player's
 * last join or leave time and action. Friend sets and last-seen data persist in friends.yml in the
 * plugin data folder: the constructor creates the file if needed, loads it and fills the maps, and
 * every friend change or join/leave record rewrites the file through save. Pending requests live
 * only in memory. A friendship is stored in both players' sets.
 */
package me.dratetec.managers;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import me.dratetec.DrateTec;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class FriendManager {

    private final DrateTec plugin;
    private final File file;
    /**
     * save writes into this same loaded tree, so keys loaded from the file stay in it unless a map
     * entry overwrites them.
     */
    private FileConfiguration data;

    // friends stored both directions
    private final Map<UUID, Set<UUID>> friends   = new HashMap<>();
    /**
     * Written together with lastAction by recordJoin and recordLeave, so both maps hold the same
     * players.
     */
    private final Map<UUID, Long>      lastSeen  = new HashMap<>(); // timestamp ms
    private final Map<UUID, String>    lastAction= new HashMap<>(); // "Joined"/"Left"
    /**
     * One target per sender, so a second request from the same sender replaces the first.
     */
    private final Map<UUID, UUID>      pendingRequests = new HashMap<>(); // sender → target

    // date format
    private static final SimpleDateFormat DATE_FMT = new SimpleDateFormat("dd/MM/yyyy HH:mm");

    public FriendManager(DrateTec plugin) {
        this.plugin = plugin;
        this.file   = new File(plugin.getDataFolder(), "friends.yml");
        if (!file.exists()) {
            try { file.createNewFile(); } catch (IOException e) { e.printStackTrace(); }
        }
        this.data = YamlConfiguration.loadConfiguration(file);
        load();
    }

    /**
     * Every top-level key except the last-seen section is read as a player UUID, and a key that is
     * not a valid UUID makes UUID.fromString throw, which aborts construction.
     */
    private void load() {
        for (String uuidStr : data.getKeys(false)) {
            if (uuidStr.equals("last-seen")) continue;
            UUID uuid = UUID.fromString(uuidStr);
            List<String> list = data.getStringList(uuidStr + ".friends");
            Set<UUID> set = new HashSet<>();
            for (String s : list) set.add(UUID.fromString(s));
            friends.put(uuid, set);
        }
        if (data.contains("last-seen")) {
            // contains can be true for a plain value at that path, in which case
            // getConfigurationSection gives null and this throws.
            ConfigurationSection section = Objects.requireNonNull(data.getConfigurationSection("last-seen"));
            for (String uuidStr : section.getKeys(false)) {
                UUID uuid = UUID.fromString(uuidStr);
                lastSeen.put(uuid, data.getLong("last-seen." + uuidStr + ".time"));
                // A record with no stored action reads as "Left", the same default used by save
                // and getLastSeenString.
                lastAction.put(uuid, data.getString("last-seen." + uuidStr + ".action", "Left"));
            }
        }
    }

    /**
     * Writes "<uuid>.friends" as string lists and "last-seen.<uuid>.time/.action", the exact
     * layout load reads back.
     */
    public void save() {
        for (Map.Entry<UUID, Set<UUID>> e : friends.entrySet()) {
            List<String> list = new ArrayList<>();
            e.getValue().forEach(u -> list.add(u.toString()));
            data.set(e.getKey().toString() + ".friends", list);
        }
        for (Map.Entry<UUID, Long> e : lastSeen.entrySet()) {
            data.set("last-seen." + e.getKey().toString() + ".time", e.getValue());
            data.set("last-seen." + e.getKey().toString() + ".action", lastAction.getOrDefault(e.getKey(), "Left"));
        }
        try { data.save(file); } catch (IOException e) { e.printStackTrace(); }
    }

    // ── Queries ──────────────────────────────────────────────────────────────

    public Set<UUID> getFriends(UUID uuid) {
        // Known players get their live set, so callers changing it change stored state, while
        // unknown players get a fresh empty set that is not kept.
        return friends.getOrDefault(uuid, new HashSet<>());
    }

    public boolean areFriends(UUID a, UUID b) {
        // Requires the link in both directions, unlike isFriend, which checks only the owner's
        // side.
        return getFriends(a).contains(b) && getFriends(b).contains(a);
    }

    public boolean isFriend(UUID owner, UUID target) {
        return getFriends(owner).contains(target);
    }

    // ── Add / Remove ─────────────────────────────────────────────────────────

    public void addFriend(UUID a, UUID b) {
        // Adding an existing friend is harmless because both sides are sets.
        friends.computeIfAbsent(a, k -> new HashSet<>()).add(b);
        friends.computeIfAbsent(b, k -> new HashSet<>()).add(a);
        save();
    }

    public void removeFriend(UUID a, UUID b) {
        // An unknown player is a no-op here, and a player whose last friend is removed keeps an
        // empty set that save writes as an empty list.
        friends.getOrDefault(a, new HashSet<>()).remove(b);
        friends.getOrDefault(b, new HashSet<>()).remove(a);
        save();
    }

    // ── Pending requests ─────────────────────────────────────────────────────

    public void sendRequest(UUID from, UUID to) {
        pendingRequests.put(from, to);
    }

    public boolean hasPendingRequest(UUID from, UUID to) {
        // With no request from the sender, get returns null and equals gives false; to itself must
        // not be null.
        return to.equals(pendingRequests.get(from));
    }

    /**
     * If several senders target the same player, which one is returned follows HashMap order and
     * is not defined.
     */
    public UUID getIncomingRequest(UUID target) {
        for (Map.Entry<UUID, UUID> e : pendingRequests.entrySet()) {
            if (e.getValue().equals(target)) return e.getKey();
        }
        return null;
    }

    /**
     * Keyed by sender, so this drops whatever request that sender had outstanding.
     */
    public void removeRequest(UUID from) { pendingRequests.remove(from); }

    // ── Online / last-seen tracking ──────────────────────────────────────────

    public void recordJoin(UUID uuid) {
        lastSeen.put(uuid, System.currentTimeMillis());
        lastAction.put(uuid, "Joined");
        save();
    }

    public void recordLeave(UUID uuid) {
        lastSeen.put(uuid, System.currentTimeMillis());
        lastAction.put(uuid, "Left");
        save();
    }

    public String getLastSeenString(UUID uuid) {
        // An online player always reads "Online now" regardless of the stored time.
        if (Bukkit.getPlayer(uuid) != null) return "Online now";
        Long ts = lastSeen.get(uuid);
        if (ts == null) return "Never seen";
        String action = lastAction.getOrDefault(uuid, "Left");
        // Produces the action, a space and the time as dd/MM/yyyy HH:mm, for example "Joined "
        // followed by day, month, year and 24-hour time.
        return action + " " + DATE_FMT.format(new Date(ts));
    }

    public long getLastSeenMs(UUID uuid) {
        // 0 means no join or leave has been recorded for this player.
        return lastSeen.getOrDefault(uuid, 0L);
    }
}
