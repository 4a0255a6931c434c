/*
 * Lets a player view and change personal settings, either in a 54-slot chest menu or with short
 * commands that each target one setting. Commands and menu clicks both end in a toggle or an
 * explicit set on the settings manager, then in afterToggle, which runs any scoreboard hooks and
 * reports the new state. The slots map is shared by the menu builder and the click handler, so it
 * decides both where an item is drawn and which setting a click changes.
 */
package me.dratetec.commands;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import me.dratetec.DrateTec;
import me.dratetec.utils.GuiUtils;
import me.dratetec.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

public class SettingsCommand implements CommandExecutor, Listener {
    private static final String TITLE = "DrateTec Settings";
    private final DrateTec plugin;
    /**
     * Maps menu slot to setting key. Insertion order is kept, so items are placed in the order
     * listed, and a slot missing here does nothing when clicked.
     */
    private final Map<Integer, String> slots = new LinkedHashMap<>();

    public SettingsCommand(DrateTec plugin) {
        this.plugin = plugin;
        slots.put(10, "private-messages");
        slots.put(11, "public-chat");
        slots.put(12, "friend-messages");
        slots.put(13, "tpa-requests");
        slots.put(14, "payments");
        slots.put(15, "server-messages");
        slots.put(16, "scoreboard");
        slots.put(29, "phantom-spawning");
        slots.put(33, "hostile-mob-blocker");
        // Registering here makes the click handler live as soon as the executor is built; each new
        // instance registers another listener.
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!Utils.isPlayer(sender)) return true;
        Player player = (Player) sender;
        if (!Utils.hasPermission(player, "dratetec.settings")) return true;
        // A null key means the command is not one of the per-setting aliases, so the full menu
        // opens and any arguments are ignored.
        String key = keyForCommand(command.getName());
        if (key == null) {
            open(player);
            return true;
        }
        // With an argument the state is set from it; with none the stored value is flipped. For
        // example, /phantom off stores false, while a bare /phantom turns a stored true into
        // false.
        boolean enabled = args.length > 0 ? parseState(player, args[0], key) : plugin.getSettingsManager().toggle(player.getUniqueId(), key);
        afterToggle(player, key, enabled);
        return true;
    }

    /**
     * Returns the state that ends up stored. Words are matched case-insensitively ("ON",
     * "Disabled"); any other word still changes the setting by toggling it, with a warning.
     */
    private boolean parseState(Player player, String arg, String key) {
        String lower = arg.toLowerCase(Locale.ROOT);
        if (lower.equals("on") || lower.equals("true") || lower.equals("enable") || lower.equals("enabled")) {
            plugin.getSettingsManager().setEnabled(player.getUniqueId(), key, true);
            return true;
        }
        if (lower.equals("off") || lower.equals("false") || lower.equals("disable") || lower.equals("disabled")) {
            plugin.getSettingsManager().setEnabled(player.getUniqueId(), key, false);
            return false;
        }
        boolean enabled = plugin.getSettingsManager().toggle(player.getUniqueId(), key);
        player.sendMessage(Utils.color("&cUse on/off next time. Toggled for now."));
        return enabled;
    }

    private void open(Player player) {
        // This title must match the one compared in onClick exactly, color code included.
        Inventory inv = Bukkit.createInventory(null, 54, Utils.color("&8" + TITLE));
        // The border is filled first so the setting items placed afterwards overwrite any border
        // slots they share.
        GuiUtils.fillBorder(inv);
        UUID uuid = player.getUniqueId();
        for (Map.Entry<Integer, String> entry : slots.entrySet()) {
            String key = entry.getValue();
            boolean enabled = plugin.getSettingsManager().isEnabled(uuid, key);
            // Name color, icon and status line all follow the state read fresh for this player
            // when the menu opens.
            inv.setItem(entry.getKey(), GuiUtils.item(icon(key, enabled), (enabled ? "&a" : "&c") + pretty(key), enabledText(key, enabled), description(key), commandHint(key), "", "&eClick &7to toggle"));
        }
        inv.setItem(49, GuiUtils.item(Material.NETHER_STAR, "&bPlayer Settings", "&7Control messages, payments,", "&7mob spawning, scoreboard state,", "&7and server notifications."));
        player.openInventory(inv);
    }

    /**
     * Every click in this view is cancelled, including clicks in the player's own inventory, so no
     * items can be taken or moved.
     */
    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();
        if (!event.getView().getTitle().equals(Utils.color("&8" + TITLE))) return;
        event.setCancelled(true);
        // Raw slots 0-53 belong to the menu. Clicks in the player's inventory give raw slots from
        // 54 up, which are never keys, so they are only cancelled.
        String key = slots.get(event.getRawSlot());
        if (key == null) return;
        boolean enabled = plugin.getSettingsManager().toggle(player.getUniqueId(), key);
        afterToggle(player, key, enabled);
        // The whole inventory is rebuilt so the clicked item shows its new state.
        open(player);
    }

    /**
     * Shared ending for command and menu changes, where hooks run before the status message. For
     * scoreboard, an empty hook list for the new state means the toggle is only stored, so the
     * player is told how to connect it.
     */
    private void afterToggle(Player player, String key, boolean enabled) {
        runCommandHooks(player, key, enabled);
        player.sendMessage(Utils.color(plugin.getConfig().getString("prefix") + " &7" + pretty(key) + " is now " + (enabled ? "&aON" : "&cOFF") + "&7."));
        if ("scoreboard".equals(key) && getHookCommands(enabled).isEmpty()) {
            player.sendMessage(Utils.color(plugin.getConfig().getString("prefix") + " &7Scoreboard toggle saved. Add commands in &fconfig.yml &7to make it control your scoreboard plugin."));
        }
    }

    /**
     * Only the scoreboard setting has hooks. Each line has {player} replaced by the player's name.
     * A "console:" prefix (any case) runs the rest as the console, while "player:" or no prefix
     * runs it as the player. For example, "console: board hide {player}" for Alex dispatches
     * "board hide Alex" from the console.
     */
    private void runCommandHooks(Player player, String key, boolean enabled) {
        if (!"scoreboard".equals(key)) return;
        for (String raw : getHookCommands(enabled)) {
            String command = raw.replace("{player}", player.getName()).trim();
            if (command.isEmpty()) continue;
            if (command.toLowerCase(Locale.ROOT).startsWith("console:")) {
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.substring("console:".length()).trim());
            } else if (command.toLowerCase(Locale.ROOT).startsWith("player:")) {
                player.performCommand(command.substring("player:".length()).trim());
            } else {
                player.performCommand(command);
            }
        }
    }

    /**
     * Reads settings.command-hooks.scoreboard.on or .off for the new state. A missing path gives
     * an empty list, so no hooks run.
     */
    private List<String> getHookCommands(boolean enabled) {
        String path = "settings.command-hooks.scoreboard." + (enabled ? "on" : "off");
        return plugin.getConfig().getStringList(path);
    }

    /**
     * Maps the invoked command's name, lower-cased, to a setting key; several spellings lead to
     * hostile-mob-blocker. Any other name returns null, which means the menu opens.
     */
    private String keyForCommand(String name) {
        switch (name.toLowerCase(Locale.ROOT)) {
            case "phantom": return "phantom-spawning";
            case "disablemobspawning":
            case "disbalemodspawing":
            case "disbalemobspawning":
            case "disablemodspawing":
            case "disablemobspawing": return "hostile-mob-blocker";
            case "payments": return "payments";
            case "servermessages": return "server-messages";
            case "scoreboardtoggle": return "scoreboard";
            default: return null;
        }
    }

    /**
     * For most settings the off state shows a barrier. An unknown key falls back to lime or red
     * dye.
     */
    private Material icon(String key, boolean enabled) {
        switch (key) {
            case "private-messages": return enabled ? Material.WRITABLE_BOOK : Material.BARRIER;
            case "public-chat": return enabled ? Material.OAK_SIGN : Material.BARRIER;
            case "friend-messages": return enabled ? Material.PLAYER_HEAD : Material.BARRIER;
            case "tpa-requests": return enabled ? Material.ENDER_PEARL : Material.BARRIER;
            case "payments": return enabled ? Material.GOLD_INGOT : Material.BARRIER;
            case "server-messages": return enabled ? Material.BELL : Material.BARRIER;
            case "scoreboard": return enabled ? Material.MAP : Material.PAPER;
            case "phantom-spawning": return enabled ? Material.PHANTOM_MEMBRANE : Material.BARRIER;
            case "hostile-mob-blocker": return enabled ? Material.SKELETON_SKULL : Material.BONE;
            default: return enabled ? Material.LIME_DYE : Material.RED_DYE;
        }
    }

    private String enabledText(String key, boolean enabled) {
        if ("hostile-mob-blocker".equals(key)) return enabled ? "&aBlocking hostile natural spawns" : "&cHostile mobs can spawn";
        return enabled ? "&aEnabled" : "&cDisabled";
    }

    private String description(String key) {
        switch (key) {
            case "private-messages": return "&7Allow players to send you /msg.";
            case "public-chat": return "&7Allow yourself to use public chat.";
            case "friend-messages": return "&7Allow friend private messages.";
            case "tpa-requests": return "&7Allow TPA and TPAHere requests.";
            case "payments": return "&7Allow players to send you money.";
            case "server-messages": return "&7Show join, leave, and death notices.";
            case "scoreboard": return "&7Saved toggle for scoreboard plugins.";
            case "phantom-spawning": return "&7Allow phantoms to spawn near you.";
            case "hostile-mob-blocker": return "&7Block hostile mobs near you only.";
            default: return "&7Player setting.";
        }
    }

    /**
     * The per-setting command hint is shown in the item lore. Settings without their own command
     * show the generic /settings hint.
     */
    private String commandHint(String key) {
        switch (key) {
            case "phantom-spawning": return "&8Command: /phantom [on|off]";
            case "hostile-mob-blocker": return "&8Command: /disablemobspawning [on|off]";
            case "payments": return "&8Command: /payments [on|off]";
            case "server-messages": return "&8Command: /servermessages [on|off]";
            case "scoreboard": return "&8Command: /scoreboardtoggle [on|off]";
            default: return "&8Command: /settings";
        }
    }

    /**
     * Splits the key on hyphens and capitalises each part, e.g. "tpa-requests" becomes "Tpa
     * Requests". Every part must be non-empty for charAt(0), which holds for each key in the slots
     * map.
     */
    private String pretty(String key) {
        if ("hostile-mob-blocker".equals(key)) return "Hostile Mob Blocker";
        String[] parts = key.split("-");
        StringBuilder out = new StringBuilder();
        for (String part : parts) {
            if (out.length() > 0) out.append(' ');
            out.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return out.toString();
    }
}
