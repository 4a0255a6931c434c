/*
 * Keeps a per-player list of formatted payment lines in payhistory.yml, newest first and capped at
 * 45. record adds one line to the sender's list and one to the receiver's list, then writes the
 * file. Lines carry &-style colour codes for display.
 */
package me.dratetec.managers;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import me.dratetec.DrateTec;
import me.dratetec.utils.Utils;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/** Stores last 45 payment entries per player in payhistory.yml. */
public class PayHistoryManager {

    /**
     * Day, month and time only, with no year.
     */
    private static final SimpleDateFormat DATE = new SimpleDateFormat("dd/MM HH:mm");

    private final File file;
    private final FileConfiguration data;

    public PayHistoryManager(DrateTec plugin) {
        this.file = new File(plugin.getDataFolder(), "payhistory.yml");
        if (!file.exists()) {
            try { file.createNewFile(); } catch (IOException e) { e.printStackTrace(); }
        }
        this.data = YamlConfiguration.loadConfiguration(file);
    }

    /** Record a transfer for both sender and receiver. */
    public void record(UUID from, String fromName, UUID to, String toName, double amount) {
        // One timestamp serves both lines so the sender's and receiver's entries show the same
        // time.
        long now = System.currentTimeMillis();
        addLine(from, "&c- $" + Utils.formatMoney(amount) + " &7to &e" + toName + " &8(" + DATE.format(new Date(now)) + ")");
        addLine(to,   "&a+ $" + Utils.formatMoney(amount) + " &7from &e" + fromName + " &8(" + DATE.format(new Date(now)) + ")");
        save();
    }

    /** Returns the stored entries (at most 45), newest first. */
    public List<String> getHistory(UUID uuid) {
        // A player with no entries gets an empty list.
        return data.getStringList(uuid.toString());
    }

    private void addLine(UUID uuid, String line) {
        List<String> lines = data.getStringList(uuid.toString());
        // Inserting at index 0 keeps newest first; with 45 stored lines the new one makes 46 and
        // the loop drops the oldest at the end.
        lines.add(0, line);
        while (lines.size() > 45) lines.remove(lines.size() - 1);
        data.set(uuid.toString(), lines);
    }

    private void save() {
        try { data.save(file); } catch (IOException e) { e.printStackTrace(); }
    }
}
