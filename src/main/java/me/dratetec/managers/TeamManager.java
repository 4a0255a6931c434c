/*
 * Manages named teams, each with an owner and an ordered member set, plus one pending invite per
 * player, kept in memory. Teams are looked up by a normalized key (lowercase, only a-z, 0-9,
 * underscore and hyphen), and finding a player's team scans every team. createTeam and
 * acceptInvite refuse a player who already belongs to a team. Teams persist in teams.yml under
 * "teams.<key>" with name, owner and members; save clears that section and rewrites it from the
 * map, while invites are never saved.
 */
package me.dratetec.managers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.dratetec.DrateTec;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class TeamManager {

    /**
     * name keeps the original spelling for display, and members keeps join order, which leave uses
     * to choose the next owner.
     */
    public static class Team {
        public final String name;
        public UUID owner;
        public final Set<UUID> members = new LinkedHashSet<>();

        public Team(String name, UUID owner) {
            this.name = name;
            this.owner = owner;
            members.add(owner);
        }
    }

    private final File file;
    private final FileConfiguration data;
    /**
     * Keyed by normalized name and kept in creation order for getTeams and save.
     */
    private final Map<String, Team> teams = new LinkedHashMap<>();
    /**
     * Holds the normalized team key per invited player; a new invite replaces an older one.
     */
    private final Map<UUID, String> invites = new HashMap<>();

    public TeamManager(DrateTec plugin) {
        this.file = new File(plugin.getDataFolder(), "teams.yml");
        if (!file.exists()) {
            try { file.createNewFile(); } catch (IOException e) { e.printStackTrace(); }
        }
        this.data = YamlConfiguration.loadConfiguration(file);
        load();
    }

    private void load() {
        ConfigurationSection section = data.getConfigurationSection("teams");
        if (section == null) return;

        for (String key : section.getKeys(false)) {
            String path = "teams." + key;
            // A team with no owner entry gives null here, and UUID.fromString then throws.
            UUID owner = UUID.fromString(data.getString(path + ".owner"));
            Team team = new Team(data.getString(path + ".name", key), owner);
            // The constructor already added the owner, so the set is cleared to follow the stored
            // member order, and the owner is added back below if the list lacks them.
            team.members.clear();
            for (String member : data.getStringList(path + ".members")) {
                team.members.add(UUID.fromString(member));
            }
            if (!team.members.contains(owner)) team.members.add(owner);
            teams.put(key.toLowerCase(Locale.ROOT), team);
        }
    }

    public boolean createTeam(String name, UUID owner) {
        String key = normalize(name);
        // "Red Team" normalizes to "redteam", so a later "redteam" or "RED-TEAM!" variant that
        // reduces to the same key is refused.
        if (teams.containsKey(key) || getTeamOf(owner) != null) return false;
        teams.put(key, new Team(name, owner));
        save();
        return true;
    }

    public Team getTeam(String name) { return teams.get(normalize(name)); }

    public Team getTeamOf(UUID player) {
        for (Team team : teams.values()) {
            if (team.members.contains(player)) return team;
        }
        return null;
    }

    public Collection<Team> getTeams() { return teams.values(); }

    /**
     * Only checks that the team exists; whether the target may join is checked in acceptInvite.
     */
    public boolean invite(UUID target, String teamName) {
        if (!teams.containsKey(normalize(teamName))) return false;
        invites.put(target, normalize(teamName));
        return true;
    }

    public Team acceptInvite(UUID player) {
        // Removing first consumes the invite even when joining then fails because the team is gone
        // or the player is already in a team.
        String teamName = invites.remove(player);
        if (teamName == null) return null;
        Team team = teams.get(teamName);
        if (team == null || getTeamOf(player) != null) return null;
        team.members.add(player);
        save();
        return team;
    }

    public boolean leave(UUID player) {
        Team team = getTeamOf(player);
        if (team == null) return false;
        team.members.remove(player);
        // When the owner leaves members [A, B, C], B becomes owner because the set keeps join
        // order; if no one remains, the team is deleted.
        if (team.owner.equals(player)) {
            if (team.members.isEmpty()) teams.remove(normalize(team.name));
            else team.owner = team.members.iterator().next();
        }
        save();
        return true;
    }

    public boolean disband(UUID player) {
        Team team = getTeamOf(player);
        // Only the owner can disband, and invites still naming the team then fail in acceptInvite
        // because the lookup returns null.
        if (team == null || !team.owner.equals(player)) return false;
        teams.remove(normalize(team.name));
        save();
        return true;
    }

    private String normalize(String name) {
        // "Blue Team!" becomes "blueteam"; a name made only of other characters becomes an empty
        // key.
        return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_-]", "");
    }

    public void save() {
        // Clearing the section first is what drops disbanded or emptied teams from the file.
        data.set("teams", null);
        for (Team team : teams.values()) {
            // Uses the same normalization as the map key, so the saved path matches the key load
            // rebuilds.
            String path = "teams." + normalize(team.name);
            data.set(path + ".name", team.name);
            data.set(path + ".owner", team.owner.toString());
            List<String> members = new ArrayList<>();
            for (UUID member : team.members) members.add(member.toString());
            data.set(path + ".members", members);
        }
        try { data.save(file); } catch (IOException e) { e.printStackTrace(); }
    }
}
