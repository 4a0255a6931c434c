/*
 * Provides Vault balance operations from economy.yml. getBalance reads a balance, withdrawPlayer
 * and depositPlayer compute the new total and store it through setBalance, which also records the
 * player's name, and getTopAccounts ranks every stored account. Changes stay in memory until
 * save() writes the file.
 */
package me.dratetec.managers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import me.dratetec.DrateTec;
import me.dratetec.utils.Utils;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * DrateTec's own Vault economy: "<uuid>.balance" and "<uuid>.name" in economy.yml, the name kept so
 * offline players can be ranked; written to disk by save().
 */
public class InternalEconomyProvider implements Economy {

    public record EconomyAccount(String name, double balance) {}

    private final File file;
    private final FileConfiguration data;

    public InternalEconomyProvider(DrateTec plugin) {
        this.file = new File(plugin.getDataFolder(), "economy.yml");
        if (!file.exists()) {
            try { file.createNewFile(); } catch (IOException e) { e.printStackTrace(); }
        }
        this.data = YamlConfiguration.loadConfiguration(file);
    }

    @Override
    public boolean has(OfflinePlayer player, double amount) { return getBalance(player) >= amount; }

    @Override
    public double getBalance(OfflinePlayer player) { return data.getDouble(player.getUniqueId() + ".balance"); }

    @Override
    public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        // A failed withdrawal changes nothing and reports zero taken along with the current
        // balance. For example, a balance of 10 and a withdrawal of 15 give FAILURE with balance
        // 10.
        if (!has(player, amount)) {
            return new EconomyResponse(0, getBalance(player), EconomyResponse.ResponseType.FAILURE, "Insufficient funds");
        }
        return new EconomyResponse(amount, setBalance(player, getBalance(player) - amount), EconomyResponse.ResponseType.SUCCESS, null);
    }

    @Override
    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        // The amount is added as given and always reported as SUCCESS. For example, 10 plus 5
        // stores and returns 15.
        return new EconomyResponse(amount, setBalance(player, getBalance(player) + amount), EconomyResponse.ResponseType.SUCCESS, null);
    }

    @Override
    public String format(double amount) { return "$" + Utils.formatMoney(amount); }

    private double setBalance(OfflinePlayer player, double balance) {
        data.set(player.getUniqueId() + ".balance", balance);
        // A player who never joined has no name; the earlier one, if any, is kept.
        if (player.getName() != null) data.set(player.getUniqueId() + ".name", player.getName());
        return balance;
    }

    /** Up to limit accounts, richest first. */
    public List<EconomyAccount> getTopAccounts(int limit) {
        List<EconomyAccount> accounts = new ArrayList<>();
        for (String uuid : data.getKeys(false)) {
            // An account without a stored name falls back to its UUID string for display.
            accounts.add(new EconomyAccount(data.getString(uuid + ".name", uuid), data.getDouble(uuid + ".balance")));
        }
        // The sort is descending by balance, and subList then keeps the first limit entries. For
        // example, a limit of 10 over 3 accounts returns all 3.
        accounts.sort(Comparator.comparingDouble(EconomyAccount::balance).reversed());
        return accounts.subList(0, Math.min(limit, accounts.size()));
    }

    public void save() {
        try { data.save(file); } catch (IOException e) { e.printStackTrace(); }
    }
}
