/*
 * Handles a Vault-style economy for players. /bal and /balance show a balance, /baltop and
 * /payhistory open 54-slot chest menus, and any other command name is treated as /pay. Each
 * handler fetches the economy through economy(), which tells the player and returns null when none
 * is available. The class also listens for inventory clicks and cancels them in its two menus,
 * which it recognises by their coloured titles.
 */
package me.dratetec.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.dratetec.DrateTec;
import me.dratetec.managers.InternalEconomyProvider;
import me.dratetec.utils.GuiUtils;
import me.dratetec.utils.Utils;

import net.milkbowl.vault.economy.Economy;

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

public class PayCommand implements CommandExecutor, Listener {

    /**
     * These titles are used both to create the menus and to match clicks in onClick, so both stay
     * in step.
     */
    private static final String BALTOP_TITLE = "Balance Top";
    private static final String HISTORY_TITLE = "Pay History";

    private final DrateTec plugin;

    public PayCommand(DrateTec plugin) {
        this.plugin = plugin;
        // Each construction registers this instance as a listener.
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!Utils.isPlayer(sender)) return true;
        Player player = (Player) sender;
        // Matching is case-insensitive, and the default branch sends every unlisted name to
        // handlePay.
        return switch (cmd.getName().toLowerCase()) {
            case "bal", "balance" -> handleBalance(player, args);
            case "baltop" -> handleBalTop(player);
            case "payhistory" -> handleHistory(player);
            default -> handlePay(player, args);
        };
    }

    private boolean handlePay(Player player, String[] args) {
        if (!Utils.hasPermission(player, "dratetec.pay")) return true;
        Economy eco = economy(player);
        if (eco == null) return true;
        if (args.length < 2) { player.sendMessage(Utils.color("&cUsage: /pay <player> <amount>")); return true; }
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null || !target.isOnline()) { Utils.send(player, "player-not-found", "{player}", args[0]); return true; }
        if (target.equals(player)) { Utils.send(player, "pay-self"); return true; }
        if (!plugin.getSettingsManager().isEnabled(target.getUniqueId(), "payments")) {
            player.sendMessage(Utils.color("&cThat player has payments disabled."));
            return true;
        }

        double amount;
        // Zero and negative amounts are turned into a NumberFormatException so they share the
        // handler with unparsable text. "0", "-5" and "abc" all give pay-invalid-amount.
        try { amount = Double.parseDouble(args[1]); if (amount <= 0D) throw new NumberFormatException(); }
        catch (NumberFormatException e) { Utils.send(player, "pay-invalid-amount"); return true; }

        // The balance is checked first, then money is withdrawn from the payer before it is
        // deposited to the target.
        if (!eco.has(player, amount)) { Utils.send(player, "pay-insufficient"); return true; }

        eco.withdrawPlayer(player, amount);
        eco.depositPlayer(target, amount);
        // The payment is recorded only after both balance changes.
        plugin.getPayHistoryManager().record(player.getUniqueId(), player.getName(), target.getUniqueId(), target.getName(), amount);

        String formatted = eco.format(amount);
        Utils.send(player, "pay-success", "{amount}", formatted, "{player}", target.getName());
        Utils.send(target, "pay-received", "{amount}", formatted, "{player}", player.getName());
        return true;
    }

    private boolean handleBalance(Player player, String[] args) {
        Economy eco = economy(player);
        if (eco == null) return true;
        OfflinePlayer target = player;
        // Without the others permission, any argument is ignored and the player's own balance is
        // shown.
        if (args.length > 0 && player.hasPermission("dratetec.balance.others")) target = Bukkit.getOfflinePlayer(args[0]);
        double balance = eco.getBalance(target);
        // An offline player who has never joined can have a null name, so the display falls back
        // to the name that was typed.
        player.sendMessage(Utils.color(plugin.getConfig().getString("prefix") + " &7Balance of &e" + (target.getName() == null ? args[0] : target.getName()) + "&7: &a" + eco.format(balance)));
        return true;
    }

    private boolean handleBalTop(Player player) {
        Economy eco = economy(player);
        if (eco == null) return true;

        Inventory inv = Bukkit.createInventory(null, 54, Utils.color("&8" + BALTOP_TITLE));
        GuiUtils.fillBorder(inv);
        // The internal provider returns its top 28 accounts directly. Other economies are ranked
        // here from every known offline player.
        if (eco instanceof InternalEconomyProvider internal) {
            List<InternalEconomyProvider.EconomyAccount> accounts = internal.getTopAccounts(28);
            for (int i = 0; i < accounts.size(); i++) {
                InternalEconomyProvider.EconomyAccount account = accounts.get(i);
                // Lays out 28 entries as four rows of seven inner slots, skipping the border
                // columns. i=0 goes to slot 10, i=6 to 16, i=7 to 10+7+2=19 and i=27 to 43.
                inv.setItem(10 + i + (i / 7) * 2, GuiUtils.item(Material.GOLD_INGOT, "&e#" + (i + 1) + " &f" + account.name(),
                        "&7Balance: &a" + eco.format(account.balance())));
            }
        } else {
            List<OfflinePlayer> players = new ArrayList<>(Arrays.asList(Bukkit.getOfflinePlayers()));
            // Players with no stored name are dropped so every entry has a name to show.
            players.removeIf(offlinePlayer -> offlinePlayer.getName() == null);
            // Comparing b before a sorts from highest to lowest balance. getBalance is called on
            // each comparison.
            players.sort((a, b) -> Double.compare(eco.getBalance(b), eco.getBalance(a)));
            // Capped at 28 to fit the 4×7 inner area.
            for (int i = 0; i < Math.min(28, players.size()); i++) {
                OfflinePlayer p = players.get(i);
                inv.setItem(10 + i + (i / 7) * 2, GuiUtils.item(Material.GOLD_INGOT, "&e#" + (i + 1) + " &f" + p.getName(),
                        "&7Balance: &a" + eco.format(eco.getBalance(p))));
            }
        }
        // Slot 49 is the middle of the bottom row.
        inv.setItem(49, GuiUtils.item(Material.EMERALD, "&aBalance Top", "&7DrateTec Vault economy leaderboard."));
        player.openInventory(inv);
        return true;
    }

    private boolean handleHistory(Player player) {
        List<String> lines = plugin.getPayHistoryManager().getHistory(player.getUniqueId());
        Inventory inv = Bukkit.createInventory(null, 54, Utils.color("&8" + HISTORY_TITLE));
        GuiUtils.fillBorder(inv);
        if (lines.isEmpty()) {
            // Slot 22 sits in the centre of the grid when there is nothing to list.
            inv.setItem(22, GuiUtils.item(Material.PAPER, "&7No Pay History", "&7Payments will appear here."));
        } else {
            // Only the first 28 history lines are shown, placed with the same slot formula as the
            // leaderboard.
            for (int i = 0; i < Math.min(28, lines.size()); i++) {
                inv.setItem(10 + i + (i / 7) * 2, GuiUtils.item(Material.PAPER, "&bPayment " + (i + 1), lines.get(i)));
            }
        }
        inv.setItem(49, GuiUtils.item(Material.BOOK, "&dPay History", "&7Recent incoming and outgoing payments."));
        player.openInventory(inv);
        return true;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        String title = event.getView().getTitle();
        // Titles are compared after colouring, exactly as they were built, so clicks are cancelled
        // only in these two menus.
        if (title.equals(Utils.color("&8" + BALTOP_TITLE)) || title.equals(Utils.color("&8" + HISTORY_TITLE))) event.setCancelled(true);
    }

    private Economy economy(Player player) {
        Economy eco = plugin.getEconomy();
        // Callers stop whenever this returns null.
        if (eco == null) player.sendMessage(Utils.color(plugin.getConfig().getString("prefix") + " &cEconomy is not available. Install Vault to use DrateTec Economy."));
        return eco;
    }
}
