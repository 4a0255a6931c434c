package me.dratetec.listeners;

import java.util.Locale;

import me.dratetec.DrateTec;
import me.dratetec.utils.Utils;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class FeatureCommandListener implements Listener {

    private final DrateTec plugin;

    public FeatureCommandListener(DrateTec plugin) { this.plugin = plugin; }

    // Blocks a disabled feature's commands at once; they leave the command map at the next start,
    // and a label gone from it is no longer this plugin's to block.
    @EventHandler(ignoreCancelled = true)
    public void onCommand(PlayerCommandPreprocessEvent event) {
        String label = label(event);
        if (!plugin.getFeatureManager().isCommandEnabled(label) && plugin.getCommand(label) != null) {
            event.setCancelled(true);
            Utils.send(event.getPlayer(), "feature-disabled");
        }
    }

    /** The typed label in lower case, without "/" and without a "dratetec:" prefix. */
    static String label(PlayerCommandPreprocessEvent event) {
        String label = event.getMessage().substring(1).split(" ")[0].toLowerCase(Locale.ROOT);
        return label.startsWith("dratetec:") ? label.substring("dratetec:".length()) : label;
    }
}
