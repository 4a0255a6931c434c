/*
 * Runs two-step teleport requests between players. /tpa or /tpahere checks combat, cooldown and
 * the target's settings, then opens a chest menu where the sender confirms before the request is
 * stored in the plugin's request manager. The target gets a chat line with clickable buttons that
 * run /tpconfirm. That command, like /tpaccept and /tpdeny, opens a second menu whose left and
 * right slots accept or deny. One click handler tells both menus apart by their colored titles,
 * and the sender's choice waits in pendingSends between the first menu and its click.
 */
package me.dratetec.commands;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.dratetec.DrateTec;
import me.dratetec.managers.TpaManager;
import me.dratetec.utils.GuiUtils;
import me.dratetec.utils.Utils;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.scheduler.BukkitRunnable;

public class TpaCommand implements CommandExecutor, Listener {

    private static final String TITLE = "TPA Confirmation";
    private static final String SEND_TITLE = "Send TPA Request";
    private final DrateTec plugin;
    private final Map<UUID, Boolean> confirmAction = new HashMap<>();
    /**
     * Holds each sender's target and type from the moment the send menu opens until they click
     * Send or Cancel. Opening a new send menu overwrites the old entry, so only the latest choice
     * is sent.
     */
    private final Map<UUID, PendingSend> pendingSends = new HashMap<>();

    /**
     * The target is kept by id and looked up again on click, where a null result means they went
     * offline and the send is abandoned.
     */
    private static class PendingSend {

        private final UUID target;
        private final TpaManager.RequestType type;

        private PendingSend(UUID target, TpaManager.RequestType type) {
            this.target = target;
            this.type = type;
        }
    }

    public TpaCommand(DrateTec plugin) {
        this.plugin = plugin;
        // The same instance serves as both the command executor and the menu click listener, so
        // the maps it holds are shared between commands and clicks.
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Dispatch uses the command's registered name, not the typed label, so aliases reach the
        // same branch. A name not listed here does nothing but still returns true, so Bukkit shows
        // no usage text.
        switch (cmd.getName().toLowerCase()) {
            case "tpa" -> handleTpa(sender, args, TpaManager.RequestType.TPA);
            case "tpahere" -> handleTpa(sender, args, TpaManager.RequestType.TPAHERE);
            case "tpaccept" -> handleConfirmCommand(sender, true);
            case "tpdeny" -> handleConfirmCommand(sender, false);
            case "tpconfirm" -> handleTpConfirm(sender, args);
            case "tpauto" -> handleAuto(sender);
        }
        return true;
    }

    private void handleTpa(CommandSender sender, String[] args, TpaManager.RequestType type) {
        if (!Utils.isPlayer(sender)) return;
        Player player = (Player) sender;
        String perm = type == TpaManager.RequestType.TPA ? "dratetec.tpa" : "dratetec.tpahere";
        if (!Utils.hasPermission(player, perm)) return;

        // Checks run in the order combat, cooldown, arguments. A tagged player is refused before
        // the cooldown is looked at, and the cooldown bypass permission does not lift the combat
        // block, which defaults to on when the key is absent.
        if (plugin.getCombatManager().isTagged(player) && plugin.getConfig().getBoolean("combat.prevent-tp", true)) {
            Utils.send(player, "combat-tp-blocked", "{seconds}", String.valueOf(plugin.getCombatManager().getSecondsRemaining(player)));
            return;
        }

        if (plugin.getCooldownManager().isOnCooldown(player.getUniqueId(), "tpa") && !player.hasPermission("dratetec.bypass.tpcooldown")) {
            Utils.send(player, "tp-cooldown", "{seconds}",
                    String.valueOf(plugin.getCooldownManager().getSecondsRemaining(player.getUniqueId(), "tpa")));
            return;
        }

        if (args.length < 1) {
            player.sendMessage(Utils.color("&cUsage: /" + (type == TpaManager.RequestType.TPA ? "tpa" : "tpahere") + " <player>"));
            return;
        }

        // Only online players are found. An unknown name reports player-not-found with the text as
        // typed.
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) {
            Utils.send(player, "player-not-found", "{player}", args[0]);
            return;
        }
        if (target.equals(player)) {
            player.sendMessage(Utils.color("&cYou can't send a teleport request to yourself."));
            return;
        }
        if (!plugin.getSettingsManager().isEnabled(target.getUniqueId(), "tpa-requests")) {
            player.sendMessage(Utils.color("&cThat player has TPA requests disabled."));
            return;
        }

        // Nothing is stored in the request manager yet and no cooldown starts; both wait for the
        // Send click in onClick.
        openSendConfirm(player, target, type);
    }

    private void openSendConfirm(Player player, Player target, TpaManager.RequestType type) {
        pendingSends.put(player.getUniqueId(), new PendingSend(target.getUniqueId(), type));
        // onClick recognises this menu by comparing against a title built the same way, so
        // changing the prefix or SEND_TITLE here alone would stop its clicks from being handled.
        Inventory inv = Bukkit.createInventory(null, 27, Utils.color("&8" + SEND_TITLE));
        GuiUtils.fillBorder(inv);
        String action = type == TpaManager.RequestType.TPA ? "Teleport to" : "Bring here";
        // Only slots 11 and 15 are acted on in onClick. Slot 13 is information only, and clicks on
        // it are cancelled without effect.
        inv.setItem(11, GuiUtils.item(Material.LIME_CONCRETE, "&aSend Request",
                "&7Type: &f" + type.name(),
                "&7Target: &e" + target.getName(),
                "&7Action: &f" + action,
                "&eClick &7to send"));
        inv.setItem(13, GuiUtils.item(Material.ENDER_PEARL,
                type == TpaManager.RequestType.TPA
                        ? "&bRequest teleport to " + target.getName()
                        : "&bRequest " + target.getName() + " to teleport",
                "&7Donut-style send confirmation.",
                "&7The other player will receive",
                "&a[ACCEPT] &7and &c[DENY] &7buttons."));
        inv.setItem(15, GuiUtils.item(Material.RED_CONCRETE, "&cCancel",
                "&7Do not send this request."));
        player.openInventory(inv);
    }

    /**
     * Stores the request under the target's id and starts the sender's cooldown, 10 seconds by
     * default. It then either accepts at once for an auto-accepting target, or notifies both sides
     * and schedules expiry.
     */
    private void sendRequest(Player player, Player target, TpaManager.RequestType type) {
        TpaManager mgr = plugin.getTpaManager();
        TpaManager.TpaRequest req = new TpaManager.TpaRequest(player.getUniqueId(), target.getUniqueId(), type);
        mgr.addRequest(req);
        plugin.getCooldownManager().setCooldown(player.getUniqueId(), "tpa", plugin.getConfig().getLong("tpa.cooldown-seconds", 10));

        // The auto-accept path sends none of the sent or received messages and schedules no
        // expiry, since acceptRequest removes the request straight away.
        if (mgr.isAutoAccept(target.getUniqueId())) {
            acceptRequest(target, req);
            return;
        }

        if (type == TpaManager.RequestType.TPA) {
            Utils.send(player, "tpa-sent", "{player}", target.getName());
            Utils.send(target, "tpa-received", "{player}", player.getName());
        } else {
            Utils.send(player, "tpahere-sent", "{player}", target.getName());
            Utils.send(target, "tpahere-received", "{player}", player.getName());
        }

        sendClickableRequest(target, player, type);

        long timeout = plugin.getConfig().getLong("tpa.timeout-seconds", 60);
        // Only this request expires, so a newer request to the same target (even from someone
        // else) is left to its own timer. Example: 60 seconds times 20 ticks is 1200 ticks.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (mgr.hasRequest(target.getUniqueId()) && mgr.getRequest(target.getUniqueId()) == req) {
                mgr.removeRequest(target.getUniqueId());
                Utils.send(player, "tpa-expired");
            }
        }, timeout * 20L);
    }

    /**
     * Clicking either button runs /tpconfirm as the target, which checks again for a pending
     * request and opens the menu rather than acting directly.
     */
    private void sendClickableRequest(Player target, Player requester, TpaManager.RequestType type) {
        String text = type == TpaManager.RequestType.TPA
                ? requester.getName() + " wants to teleport to you."
                : requester.getName() + " wants you to teleport to them.";
        Component line = Component.text("DrateTec ", NamedTextColor.AQUA, TextDecoration.BOLD)
                .append(Component.text("» ", NamedTextColor.DARK_GRAY))
                .append(Component.text(text + " ", NamedTextColor.GRAY))
                .append(Component.text("[ACCEPT]", NamedTextColor.GREEN, TextDecoration.BOLD)
                        .clickEvent(ClickEvent.runCommand("/tpconfirm accept"))
                        .hoverEvent(HoverEvent.showText(Component.text("Open accept confirmation", NamedTextColor.GREEN))))
                .append(Component.text(" "))
                .append(Component.text("[DENY]", NamedTextColor.RED, TextDecoration.BOLD)
                        .clickEvent(ClickEvent.runCommand("/tpconfirm deny"))
                        .hoverEvent(HoverEvent.showText(Component.text("Open deny confirmation", NamedTextColor.RED))));
        target.sendMessage(line);
    }

    /**
     * /tpaccept and /tpdeny only open the confirmation menu with the matching flag; the actual
     * accept or deny happens on a menu click.
     */
    private void handleConfirmCommand(CommandSender sender, boolean accept) {
        if (!Utils.isPlayer(sender)) return;
        Player player = (Player) sender;
        if (!plugin.getTpaManager().hasRequest(player.getUniqueId())) {
            Utils.send(player, "no-pending-request");
            return;
        }
        openConfirm(player, accept);
    }

    private void handleTpConfirm(CommandSender sender, String[] args) {
        if (!Utils.isPlayer(sender)) return;
        Player player = (Player) sender;
        if (!plugin.getTpaManager().hasRequest(player.getUniqueId())) {
            Utils.send(player, "no-pending-request");
            return;
        }
        // No argument, or "accept" in any case, counts as accept and any other word as deny; the
        // flag only changes the middle icon.
        boolean accept = args.length == 0 || args[0].equalsIgnoreCase("accept");
        openConfirm(player, accept);
    }

    /**
     * Callers must check hasRequest first, because req is dereferenced without a null check. An
     * offline requester still gets the menu opened, with Unknown as the name.
     */
    private void openConfirm(Player player, boolean accept) {
        confirmAction.put(player.getUniqueId(), accept);
        TpaManager.TpaRequest req = plugin.getTpaManager().getRequest(player.getUniqueId());
        Player requester = Bukkit.getPlayer(req.from);
        String name = requester == null ? "Unknown" : requester.getName();
        Inventory inv = Bukkit.createInventory(null, 27, Utils.color("&8" + TITLE));
        GuiUtils.fillBorder(inv);
        // Slot 11 accepts and slot 15 denies whatever the flag is, so the menu always offers both
        // choices.
        inv.setItem(11, GuiUtils.item(Material.LIME_CONCRETE, "&aConfirm Accept",
                "&7Request from: &e" + name,
                "&7Type: &f" + req.type.name(),
                "&eClick &7to accept"));
        inv.setItem(13, GuiUtils.item(accept ? Material.ENDER_PEARL : Material.BARRIER,
                accept ? "&aAccept this request?" : "&cDeny this request?",
                "&7Donut-style confirmation step."));
        inv.setItem(15, GuiUtils.item(Material.RED_CONCRETE, "&cConfirm Deny",
                "&7Request from: &e" + name,
                "&eClick &7to deny"));
        player.openInventory(inv);
    }

    /**
     * The request is removed before anything else, so a second accept click or the expiry timer
     * finds nothing. If the requester is offline, the target is told and nothing is scheduled.
     */
    private void acceptRequest(Player target, TpaManager.TpaRequest req) {
        plugin.getTpaManager().removeRequest(target.getUniqueId());
        Player requester = Bukkit.getPlayer(req.from);
        if (requester == null) {
            target.sendMessage(Utils.color("&cRequester went offline."));
            return;
        }

        // For TPA the requester moves to the target, and for TPAHERE the target moves to the
        // requester. Example: A runs /tpahere B and B accepts, so B teleports to A and A gets the
        // accepted-sender message naming B.
        Player teleporting = req.type == TpaManager.RequestType.TPA ? requester : target;
        Player destination = req.type == TpaManager.RequestType.TPA ? target : requester;
        // Seconds become ticks at 20 per second, so the default 3 gives 60 ticks.
        int delay = plugin.getConfig().getInt("tpa.teleport-delay-seconds", 3);

        Utils.send(teleporting, "tpa-accepted", "{delay}", String.valueOf(delay));
        Player other = teleporting.equals(requester) ? target : requester;
        Utils.send(other, "tpa-accepted-sender", "{player}", teleporting.getName());

        // Teleport after the delay, cancelled if the player left their block meanwhile
        Location locBefore = teleporting.getLocation().clone();
        new BukkitRunnable() {
            @Override
            public void run() {
                // If the teleporting player logged off, the task ends with no message and no back
                // location saved.
                if (!teleporting.isOnline()) return;
                if (!sameBlock(teleporting.getLocation(), locBefore)) {
                    Utils.send(teleporting, "teleport-cancelled");
                    return;
                }
                // The back location is saved only here, just before moving, so cancelled or
                // abandoned teleports record nothing.
                plugin.getBackManager().saveLocation(teleporting.getUniqueId(), teleporting.getLocation());
                Utils.send(teleporting, "teleporting");
                // The destination is read when the task runs, so the player lands where the
                // destination player stands after the delay, not where they stood on accept.
                teleporting.teleport(destination.getLocation());
            }
        }.runTaskLater(plugin, delay * 20L);
    }

    /**
     * Checks for a pending request again because the menu may stay open after the request has
     * expired or been answered. The requester is told only if still online.
     */
    private void denyRequest(Player player) {
        TpaManager mgr = plugin.getTpaManager();
        if (!mgr.hasRequest(player.getUniqueId())) {
            Utils.send(player, "no-pending-request");
            return;
        }
        TpaManager.TpaRequest req = mgr.getRequest(player.getUniqueId());
        mgr.removeRequest(player.getUniqueId());
        Utils.send(player, "tpa-denied");
        Player requester = Bukkit.getPlayer(req.from);
        if (requester != null) {
            Utils.send(requester, "tpa-denied-sender", "{player}", player.getName());
        }
    }

    private void handleAuto(CommandSender sender) {
        if (!Utils.isPlayer(sender)) return;
        Player player = (Player) sender;
        if (!Utils.hasPermission(player, "dratetec.tpauto")) return;
        // toggleAutoAccept returns the new state, which picks the message.
        boolean on = plugin.getTpaManager().toggleAutoAccept(player.getUniqueId());
        Utils.send(player, on ? "tpauto-on" : "tpauto-off");
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;

        // Every click in this view is cancelled, including clicks in the player's own inventory
        // below, so no items move while the menu is open.
        if (event.getView().getTitle().equals(Utils.color("&8" + SEND_TITLE))) {
            event.setCancelled(true);
            // Raw slots 0 to 26 belong to the 27-slot menu, so 11 and 15 match only its buttons
            // and never the player's own inventory slots.
            if (event.getRawSlot() == 11) {
                // The entry is removed before anything else, so a second quick click on Send finds
                // null and returns without a duplicate request.
                PendingSend pending = pendingSends.remove(player.getUniqueId());
                player.closeInventory();
                if (pending == null) return;
                Player target = Bukkit.getPlayer(pending.target);
                if (target == null) {
                    // Only the id is stored and the player is offline, so the placeholder gets the
                    // literal word target.
                    Utils.send(player, "player-not-found", "{player}", "target");
                    return;
                }
                sendRequest(player, target, pending.type);
            } else if (event.getRawSlot() == 15) {
                pendingSends.remove(player.getUniqueId());
                player.closeInventory();
                player.sendMessage(Utils.color(plugin.getConfig().getString("prefix") + " &7Teleport request cancelled."));
            }
            return;
        }

        if (!event.getView().getTitle().equals(Utils.color("&8" + TITLE))) return;
        event.setCancelled(true);

        // The request is read again at click time. If it expired while the menu was open, the menu
        // just closes.
        if (event.getRawSlot() == 11) {
            TpaManager.TpaRequest req = plugin.getTpaManager().getRequest(player.getUniqueId());
            player.closeInventory();
            if (req != null) {
                acceptRequest(player, req);
            }
        } else if (event.getRawSlot() == 15) {
            player.closeInventory();
            denyRequest(player);
        }
    }

    /**
     * Compares floored block coordinates only. For example, x 10.2 and 10.9 are both block 10,
     * while -0.5 falls in block -1.
     */
    private boolean sameBlock(Location a, Location b) {
        return a.getBlockX() == b.getBlockX()
                && a.getBlockY() == b.getBlockY()
                && a.getBlockZ() == b.getBlockZ();
    }
}
