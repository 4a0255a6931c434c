/*
 * Runs team management through /team subcommands and a 54-slot chest menu, both delegating to the
 * team manager. A bare /team opens the menu, which shows either a create hint or the caller's team
 * with up to 36 members. Clicking slot 50 leaves the team and slot 49 disbands it. The menu is
 * recognised by its colored title, and every click inside it is cancelled so items cannot be
 * moved.
 */
package me.dratetec.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.dratetec.DrateTec;
import me.dratetec.managers.TeamManager;
import me.dratetec.utils.GuiUtils;
import me.dratetec.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

public class TeamCommand implements CommandExecutor, Listener {
    private static final String TITLE = "DrateTec Teams";
    private final DrateTec plugin;

    public TeamCommand(DrateTec plugin) {
        this.plugin = plugin;
        // Registering at construction means creating the executor also activates the menu
        // listener.
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!Utils.isPlayer(sender)) return true;
        Player player = (Player) sender;
        if (args.length == 0) {
            open(player);
            return true;
        }
        String sub = args[0].toLowerCase();
        switch (sub) {
            case "create":
                if (args.length < 2) { player.sendMessage(Utils.color("&cUsage: /team create <name>")); return true; }
                if (plugin.getTeamManager().createTeam(args[1], player.getUniqueId())) player.sendMessage(Utils.color("&aTeam &e" + args[1] + " &acreated."));
                else player.sendMessage(Utils.color("&cYou already have a team or that name is taken."));
                break;
            case "invite":
                TeamManager.Team team = plugin.getTeamManager().getTeamOf(player.getUniqueId());
                // Ownership is checked before the argument count, so a non-owner typing /team
                // invite alone sees the owner message, not the usage line.
                if (team == null || !team.owner.equals(player.getUniqueId())) { player.sendMessage(Utils.color("&cOnly team owners can invite.")); return true; }
                if (args.length < 2) { player.sendMessage(Utils.color("&cUsage: /team invite <player>")); return true; }
                // Bukkit.getPlayer finds only online players, so offline names cannot be invited.
                Player target = Bukkit.getPlayer(args[1]);
                if (target == null) { Utils.send(player, "player-not-found", "{player}", args[1]); return true; }
                // The invite is stored against the target by team name. The target must then run
                // /team accept, which returns the joined team, or null when nothing is pending.
                plugin.getTeamManager().invite(target.getUniqueId(), team.name);
                player.sendMessage(Utils.color("&7Invited &e" + target.getName() + " &7to &b" + team.name + "&7."));
                target.sendMessage(Utils.color("&bTeam Invite &8» &e" + player.getName() + " &7invited you to &b" + team.name + "&7. Use &a/team accept&7."));
                break;
            case "accept":
                TeamManager.Team invited = plugin.getTeamManager().acceptInvite(player.getUniqueId());
                player.sendMessage(Utils.color(invited == null ? "&cNo pending team invite." : "&aJoined team &e" + invited.name + "&a."));
                break;
            case "leave":
                player.sendMessage(Utils.color(plugin.getTeamManager().leave(player.getUniqueId()) ? "&7You left your team." : "&cYou are not in a team."));
                break;
            case "disband":
                player.sendMessage(Utils.color(plugin.getTeamManager().disband(player.getUniqueId()) ? "&cYour team was disbanded." : "&cOnly the owner can disband the team."));
                break;
            default:
                player.sendMessage(Utils.color("&cUsage: /team <create|invite|accept|leave|disband>"));
                break;
        }
        return true;
    }

    private void open(Player player) {
        Inventory inv = Bukkit.createInventory(null, 54, Utils.color("&8" + TITLE));
        GuiUtils.fillBorder(inv);
        TeamManager.Team team = plugin.getTeamManager().getTeamOf(player.getUniqueId());
        // A player without a team gets a menu with only the border and a hint sign at slot 22.
        if (team == null) {
            inv.setItem(22, GuiUtils.item(Material.OAK_SIGN, "&eCreate a Team", "&7Use &f/team create <name>", "&7Then invite players with &f/team invite <player>"));
            player.openInventory(inv);
            return;
        }
        inv.setItem(4, GuiUtils.item(Material.NETHER_STAR, "&b&l" + team.name, "&7Members: &e" + team.members.size(), "&7Owner: &e" + name(team.owner)));
        // Members are copied into a list so they can be indexed. At most 36 are drawn, filling
        // slots 9 to 44, so a 40-member team shows only its first 36.
        List<UUID> members = new ArrayList<>(team.members);
        for (int i = 0; i < Math.min(36, members.size()); i++) {
            UUID uuid = members.get(i);
            inv.setItem(9 + i, GuiUtils.item(Material.PLAYER_HEAD, "&a" + name(uuid), team.owner.equals(uuid) ? "&6Owner" : "&7Member", Bukkit.getPlayer(uuid) != null ? "&aOnline" : "&8Offline"));
        }
        inv.setItem(48, GuiUtils.item(Material.PAPER, "&eInvite Players", "&7Use &f/team invite <player>"));
        // The third lore line is a transfer note for the owner and empty for everyone else. The
        // disband item at 49 is added only for the owner.
        inv.setItem(50, GuiUtils.item(Material.BARRIER, "&cLeave Team", "&7Click to leave.", team.owner.equals(player.getUniqueId()) ? "&8Owner will transfer or disband." : ""));
        if (team.owner.equals(player.getUniqueId())) inv.setItem(49, GuiUtils.item(Material.TNT, "&4Disband Team", "&cClick to permanently disband."));
        player.openInventory(inv);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();
        if (!event.getView().getTitle().equals(Utils.color("&8" + TITLE))) return;
        event.setCancelled(true);
        // Only the menu's own raw slots 50 and 49 act; any other click is just cancelled.
        if (event.getRawSlot() == 50) {
            // As with disband, the menu closes and the message is sent only when leave succeeds.
            if (plugin.getTeamManager().leave(player.getUniqueId())) {
                player.closeInventory();
                player.sendMessage(Utils.color("&7You left your team."));
            }
        } else if (event.getRawSlot() == 49) {
            // The inventory closes and the message is sent only when disband reports success;
            // otherwise the click has no visible effect.
            if (plugin.getTeamManager().disband(player.getUniqueId())) {
                player.closeInventory();
                player.sendMessage(Utils.color("&cYour team was disbanded."));
            }
        }
    }

    /**
     * Resolves a stored UUID to a display name, falling back to "Unknown" when the server has no
     * name on record.
     */
    private String name(UUID uuid) {
        OfflinePlayer offline = Bukkit.getOfflinePlayer(uuid);
        return offline.getName() == null ? "Unknown" : offline.getName();
    }
}
