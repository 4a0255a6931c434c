/*
 * Groups command labels into named features and keeps a features.<name>.enabled switch for each
 * one in the plugin config. It answers whether a given command's feature is on. The constructor
 * fills the map and writes any missing switches at once, so the config then holds an entry for
 * every feature listed here. unregisterDisabledPluginCommands uses reflection to remove this
 * plugin's own commands for disabled features from the server's command map.
 */
package me.dratetec.managers;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import me.dratetec.DrateTec;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;

public class FeatureManager {

    private final DrateTec plugin;
    /**
     * A LinkedHashMap keeps features in insertion order. getFeatures lists them in that order, and
     * featureForCommand returns the first feature that lists a label.
     */
    private final Map<String, List<String>> featureCommands = new LinkedHashMap<>();

    public FeatureManager(DrateTec plugin) {
        this.plugin = plugin;

        featureCommands.put("homes", Arrays.asList("home", "sethome", "delhome", "homes"));
        featureCommands.put("tpa", Arrays.asList("tpa", "tpahere", "tpaccept", "tpdeny", "tpauto", "tpconfirm"));
        featureCommands.put("rtp", Collections.singletonList("rtp"));
        featureCommands.put("economy", Arrays.asList("pay", "bal", "balance", "baltop", "payhistory"));
        featureCommands.put("messaging", Arrays.asList("msg", "tell", "w", "pm", "reply", "r", "ignore", "socialspy"));
        featureCommands.put("chat", Arrays.asList("chat", "staffchat", "sc", "globalchat", "gc"));
        featureCommands.put("friends", Arrays.asList("friend", "friends", "f"));
        featureCommands.put("teams", Arrays.asList("team", "teams"));
        featureCommands.put("afk-zones", Arrays.asList("afk", "setafkzone", "delafkzone"));
        featureCommands.put("settings", Arrays.asList("settings", "phantom", "disablemobspawning", "disablemobspawing", "disablemodspawing", "disbalemodspawing", "disbalemobspawning", "payments", "servermessages", "scoreboardtoggle"));
        featureCommands.put("auth", Arrays.asList("login", "logout", "register", "changepassword"));
        featureCommands.put("utilities", Arrays.asList("heal", "feed", "fly", "hat", "trash", "workbench", "wb", "craft", "enderchest", "ec"));
        featureCommands.put("spawn", Arrays.asList("spawn", "setspawn"));
        featureCommands.put("warps", Arrays.asList("warp", "setwarp", "delwarp", "warps"));
        featureCommands.put("back", Collections.singletonList("back"));

        ensureDefaults();
    }

    private void ensureDefaults() {
        for (String feature : featureCommands.keySet()) {
            String path = "features." + feature + ".enabled";
            if (!plugin.getConfig().contains(path)) {
                // Every feature defaults to enabled except auth, which defaults to disabled.
                // Values already in the config are left as they are.
                plugin.getConfig().set(path, !"auth".equals(feature));
            }
        }
        // Saves the config even when nothing was added.
        plugin.saveConfig();
    }

    public Set<String> getFeatures() { return featureCommands.keySet(); }

    public List<String> getCommands(String feature) {
        return featureCommands.getOrDefault(feature, Collections.emptyList());
    }

    public boolean isEnabled(String feature) {
        // Uses the same defaults as ensureDefaults, so a switch removed from the config after
        // startup still reads as enabled, or as disabled for auth.
        return plugin.getConfig().getBoolean("features." + feature + ".enabled", !"auth".equals(feature));
    }

    public void setEnabled(String feature, boolean enabled) {
        plugin.getConfig().set("features." + feature + ".enabled", enabled);
        // Each change is written to disk right away.
        plugin.saveConfig();
    }

    public String featureForCommand(String command) {
        // All labels in the map are lowercase, so the input is lowered with the root locale to
        // match regardless of case or system language. A label that no feature lists gives null.
        String lower = command.toLowerCase(Locale.ROOT);
        for (Map.Entry<String, List<String>> entry : featureCommands.entrySet()) {
            if (entry.getValue().contains(lower)) return entry.getKey();
        }
        return null;
    }

    public boolean isCommandEnabled(String command) {
        String feature = featureForCommand(command);
        // A command that belongs to no feature is treated as enabled.
        return feature == null || isEnabled(feature);
    }

    /**
     * This reads the server's private "commandMap" and "knownCommands" fields; the latter is found
     * on the map's class or the nearest superclass that declares it, since a server's map usually
     * extends the one that holds it. If they can't be reached, a warning is logged and the commands
     * stay registered.
     */
    public void unregisterDisabledPluginCommands() {
        try {
            CommandMap commandMap = getCommandMap();
            Class<?> mapClass = commandMap.getClass();
            // If no class in the chain declares knownCommands, the walk stops at the top class,
            // getDeclaredField below throws, and control lands in the catch.
            while (mapClass.getSuperclass() != null
                    && Arrays.stream(mapClass.getDeclaredFields()).noneMatch(f -> f.getName().equals("knownCommands"))) {
                mapClass = mapClass.getSuperclass();
            }
            Field knownField = mapClass.getDeclaredField("knownCommands");
            knownField.setAccessible(true);
            @SuppressWarnings("unchecked")
            Map<String, Command> known = (Map<String, Command>) knownField.get(commandMap);

            for (Map.Entry<String, List<String>> entry : featureCommands.entrySet()) {
                if (isEnabled(entry.getKey())) continue;
                for (String label : entry.getValue()) {
                    Command command = known.get(label);
                    // Only this plugin's commands are removed, so a command of another plugin or
                    // of the server under the same label is kept.
                    if (isOwnCommand(command)) {
                        command.unregister(commandMap);
                        known.remove(label);
                        // Also drops the namespaced key, such as <pluginname>:home, so the command
                        // can't be reached through that form either.
                        known.remove(plugin.getName().toLowerCase(Locale.ROOT) + ":" + label);
                    }
                }
            }
        } catch (ReflectiveOperationException ignored) {
            plugin.getLogger().warning("Could not unregister disabled commands from the command map.");
        }
    }

    private CommandMap getCommandMap() throws ReflectiveOperationException {
        // getDeclaredField looks only at the server object's own runtime class, not at its
        // superclasses.
        Field commandMapField = Bukkit.getServer().getClass().getDeclaredField("commandMap");
        commandMapField.setAccessible(true);
        return (CommandMap) commandMapField.get(Bukkit.getServer());
    }

    private boolean isOwnCommand(Command command) {
        // The pattern match is false for null, so a label missing from the command map is never
        // treated as this plugin's.
        return command instanceof PluginCommand pluginCommand && pluginCommand.getPlugin().equals(plugin);
    }

    public ConfigurationSection getConfigSection() {
        // Returns null if the config has no features section.
        return plugin.getConfig().getConfigurationSection("features");
    }
}
