/*
 * Answers PlaceholderAPI requests under the dratetec identifier by reading live values from the
 * plugin's managers: balance, AFK state, combat seconds, team name, home count and friend count.
 * Each request reads the manager state at that moment, and the author and version come from the
 * plugin description.
 */
package me.dratetec.hooks;

import java.util.UUID;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import me.dratetec.DrateTec;
import me.dratetec.managers.TeamManager;
import me.dratetec.utils.Utils;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/** The %dratetec_...% placeholders. */
public class SMPCoreExpansion extends PlaceholderExpansion {

    private final DrateTec plugin;

    public SMPCoreExpansion(DrateTec plugin) { this.plugin = plugin; }

    @Override public String getIdentifier() { return "dratetec"; }
    @Override public String getAuthor() { return String.join(", ", plugin.getDescription().getAuthors()); }
    @Override public String getVersion() { return plugin.getDescription().getVersion(); }
    // Kept across PlaceholderAPI reloads.
    @Override public boolean persist() { return true; }

    @Override
    public String onRequest(OfflinePlayer player, String params) {
        UUID uuid = player.getUniqueId();
        // An unknown params value returns null, which tells PlaceholderAPI the placeholder is not
        // handled; every known case returns a non-null string.
        switch (params) {
            case "balance" -> {
                // The economy is null without Vault.
                Economy eco = plugin.getEconomy();
                // With no economy the balance is formatted from 0, so it shows as 0.00.
                return Utils.formatMoney(eco == null ? 0 : eco.getBalance(player));
            }
            case "afk" -> { return String.valueOf(plugin.getAfkManager().isAfk(uuid)); }
            case "combat" -> {
                // An offline player is never in combat.
                Player online = player.getPlayer();
                return String.valueOf(online == null ? 0 : plugin.getCombatManager().getSecondsRemaining(online));
            }
            case "team" -> {
                TeamManager.Team team = plugin.getTeamManager().getTeamOf(uuid);
                // A player without a team gets an empty string rather than null, so the
                // placeholder is replaced by nothing.
                return team == null ? "" : team.name;
            }
            case "homes" -> { return String.valueOf(plugin.getHomeManager().countHomes(uuid)); }
            case "friends" -> { return String.valueOf(plugin.getFriendManager().getFriends(uuid).size()); }
            default -> { return null; }
        }
    }
}
