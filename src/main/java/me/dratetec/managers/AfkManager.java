/*
 * Tracks each player's last activity and position to decide when they go AFK. While a player is
 * AFK it can add a damage shield, a particle ring and timed reward commands. The listeners feed it
 * through updateActivity and updateLocation. checkAfk compares idle time with a threshold, and
 * tickAfkPlayer measures shield and reward timers, both from the current time on each call. setAfk
 * is the one place where a player's AFK state flips and the related per-player state is reset. All
 * state is held in memory in HashMaps and HashSets keyed by UUID.
 */
package me.dratetec.managers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.dratetec.DrateTec;
import me.dratetec.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Covers the unchecked casts in tickRewards, where raw config list entries are cast to Map<String,
 * Object> and List<String>.
 */
@SuppressWarnings("unchecked")
public class AfkManager {

    private final DrateTec plugin;

    // UUID → epoch ms of last real activity (join / move / interact)
    private final Map<UUID, Long>   lastActivity  = new HashMap<>();
    // UUID → last known location
    private final Map<UUID, Location> lastLocation = new HashMap<>();
    // Players currently in AFK mode
    private final Set<UUID>         afkPlayers    = new HashSet<>();
    // UUID → epoch ms when AFK shield was applied
    private final Map<UUID, Long>   shieldStart   = new HashMap<>();
    // UUID set: players who moved since the last reward fire
    private final Set<UUID>         movedSinceReward = new HashSet<>();
    // UUID → { tierId → lastRewardEpochMs }
    private final Map<UUID, Map<String, Long>> lastRewardTime = new HashMap<>();

    public AfkManager(DrateTec plugin) { this.plugin = plugin; }

    // ── Activity / position ───────────────────────────────────────────────────

    public void updateActivity(UUID uuid) {
        // Marking the player as moved here lets the next due reward tier fire when
        // afk.rewards.require-movement is on. Interactions count as well as block moves.
        lastActivity.put(uuid, System.currentTimeMillis());
        movedSinceReward.add(uuid);
    }

    public void updateLocation(UUID uuid, Location loc) {
        // Stores a copy, so later changes to the caller's Location object don't alter the saved
        // one.
        lastLocation.put(uuid, loc.clone());
    }

    public Location getLastLocation(UUID uuid) { return lastLocation.get(uuid); }
    /**
     * An unknown player counts as active right now, which gives an idle time of zero, so a player
     * never seen by updateActivity is not auto-flagged.
     */
    public long getLastActivity(UUID uuid)      { return lastActivity.getOrDefault(uuid, System.currentTimeMillis()); }
    public boolean isAfk(UUID uuid)             { return afkPlayers.contains(uuid); }

    // ── Auto-AFK trigger ──────────────────────────────────────────────────────

    public boolean checkAfk(Player player) {
        UUID uuid = player.getUniqueId();
        // The config value is in seconds. With the default of 300, autoAfkMs is 300000, so a
        // player idle for 5 minutes or more is set AFK and announced.
        long autoAfkMs = plugin.getConfig().getLong("afk.auto-afk-seconds", 300) * 1000L;
        long idle = System.currentTimeMillis() - getLastActivity(uuid);
        if (!isAfk(uuid) && idle >= autoAfkMs) {
            setAfk(player, true, true);
            return true;
        }
        return false;
    }

    // ── Set AFK state ─────────────────────────────────────────────────────────

    public void setAfk(Player player, boolean afk, boolean broadcast) {
        UUID uuid = player.getUniqueId();
        // Setting the state a player already has does nothing, so timers aren't reset and no
        // duplicate broadcast is sent.
        if (afk == isAfk(uuid)) return;

        if (afk) {
            afkPlayers.add(uuid);
            movedSinceReward.remove(uuid); // don't reward until first move
            // Reset reward timers so tiers don't fire immediately
            lastRewardTime.put(uuid, new HashMap<>());
        } else {
            // Leaving AFK drops the shield, if one was put on, and all reward timers, so the next
            // AFK period starts from scratch.
            afkPlayers.remove(uuid);
            if (shieldStart.containsKey(uuid)) removeShield(player);
            shieldStart.remove(uuid);
            lastRewardTime.remove(uuid);
        }

        if (broadcast) {
            String msgKey = afk ? "afk-set" : "afk-return";
            String rank   = getRankTag(player);
            String msg    = Utils.getRawMessage(msgKey, "{player}", player.getName(), "{rank}", rank);
            Bukkit.broadcastMessage(msg);
        }
    }

    // ── AFK player tick ───────────────────────────────────────────────────────

    /** Handles shield, particles and rewards for a currently AFK player. */
    public void tickAfkPlayer(Player player) {
        UUID uuid = player.getUniqueId();
        long shieldDelaySec = plugin.getConfig().getLong("afk.shield-delay-seconds", 60);
        // Idle time is measured from the last activity, not from when AFK began. With the default
        // 60 s delay, a player set AFK after 300 s idle already qualifies for the shield on the
        // first tick, if the shield is enabled.
        long afkIdleMs      = System.currentTimeMillis() - getLastActivity(uuid);

        // Apply shield once the player has been AFK long enough
        if (plugin.getConfig().getBoolean("afk.shield-enabled", false)
                && !shieldStart.containsKey(uuid)
                && afkIdleMs >= shieldDelaySec * 1000L) {
            applyShield(player);
        }

        // Spawn shield particles while the shield is active
        if (shieldStart.containsKey(uuid)) {
            // The ring is drawn on every call while the shield is held, so it refreshes as often
            // as this method runs.
            spawnParticleRing(player);
        }

        // ── Scheduled rewards ────────────────────────────────────────────────
        tickRewards(player);
    }

    // ── Reward system ────────────────────────────────────────────────────────

    private void tickRewards(Player player) {
        if (!plugin.getConfig().getBoolean("afk.rewards.enabled", true)) return;

        UUID uuid             = player.getUniqueId();
        boolean requireMove   = plugin.getConfig().getBoolean("afk.rewards.require-movement", true);
        // Read once before the loop. If the player has moved, every tier that is due in this call
        // fires, even though the first tier to fire clears the flag.
        boolean hasMoved      = movedSinceReward.contains(uuid);

        List<?> tiers = plugin.getConfig().getList("afk.rewards.tiers");
        if (tiers == null || tiers.isEmpty()) return;

        // setAfk(true) replaces this map with an empty one, so tier timers restart each time a
        // player goes AFK.
        Map<String, Long> playerTimers = lastRewardTime.computeIfAbsent(uuid, k -> new HashMap<>());
        long now = System.currentTimeMillis();

        for (Object tierObj : tiers) {
            if (!(tierObj instanceof Map)) continue;
            Map<String, Object> tier = (Map<String, Object>) tierObj;

            String tierId          = String.valueOf(tier.getOrDefault("id", "unknown"));
            long intervalMs        = ((Number) tier.getOrDefault("interval-seconds", 60)).longValue() * 1000L;
            // A tier seen for the first time is stamped with now, so it first becomes due one full
            // interval later. With the default interval-seconds of 60, intervalMs is 60000, and a
            // tier first seen at time t fires no earlier than t + 60000 ms.
            long lastFire          = playerTimers.computeIfAbsent(tierId, k -> now);

            if (now - lastFire < intervalMs) continue; // not due yet

            // Requires movement gate
            if (requireMove && !hasMoved) continue;

            // Fire commands
            List<String> commands = (List<String>) tier.getOrDefault("commands", new ArrayList<>());
            for (String cmd : commands) {
                String resolved = cmd.replace("{player}", player.getName());
                // Each command is queued onto the main server thread and run as the console, with
                // {player} already filled in.
                Bukkit.getScheduler().runTask(plugin, () ->
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), resolved));
            }

            // Notify
            String notify = String.valueOf(tier.getOrDefault("notify", ""));
            if (!notify.isEmpty()) {
                player.sendMessage(Utils.color(plugin.getConfig().getString("prefix", "&8[SMPCorePlus]&r")
                    + " " + notify.replace("{player}", player.getName())));
            }

            // Reset timer and movement flag
            playerTimers.put(tierId, now);
            movedSinceReward.remove(uuid);
        }
    }

    // ── Shield (invulnerability) ──────────────────────────────────────────────

    private void applyShield(Player player) {
        UUID uuid = player.getUniqueId();
        shieldStart.put(uuid, System.currentTimeMillis());
        player.setInvulnerable(true);
        // Amplifier 4 is Resistance level V. A duration of Integer.MAX_VALUE ticks keeps it on
        // until removeShield takes it off. The two false flags turn off the ambient look and the
        // effect particles.
        player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, Integer.MAX_VALUE, 4, false, false));
        Utils.send(player, "afk-shield-on");
    }

    private void removeShield(Player player) {
        player.setInvulnerable(false);
        player.removePotionEffect(PotionEffectType.RESISTANCE);
        // The effects are cleared in every case, but the off message is sent only to a player who
        // is still online.
        if (player.isOnline()) Utils.send(player, "afk-shield-off");
    }

    public boolean hasShield(UUID uuid) { return shieldStart.containsKey(uuid); }

    /** Draws a 12-point particle ring around the player. */
    private void spawnParticleRing(Player player) {
        Location loc = player.getLocation();
        for (int i = 0; i < 12; i++) {
            // Splits the circle into 12 steps of 30 degrees (i = 3 gives pi/2). Each particle is
            // placed 1.2 blocks from the player and 0.1 above their feet.
            double angle = 2 * Math.PI * i / 12;
            double x = loc.getX() + 1.2 * Math.cos(angle);
            double z = loc.getZ() + 1.2 * Math.sin(angle);
            player.getWorld().spawnParticle(Particle.END_ROD, x, loc.getY() + 0.1, z, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    // ── Helper ───────────────────────────────────────────────────────────────

    private String getRankTag(Player p) {
        if (p.hasPermission("dratetec.rank.owner"))  return "&4[OWNER]";
        if (p.hasPermission("dratetec.rank.admin"))  return "&c[ADMIN]";
        if (p.hasPermission("dratetec.rank.mod"))    return "&2[MOD]";
        if (p.hasPermission("dratetec.rank.helper")) return "&a[HELPER]";
        if (p.hasPermission("dratetec.rank.vip"))    return "&6[VIP]";
        return "&7[MEMBER]";
    }
}
