/*
 * Shows a 27-slot menu where a player picks global, local or no chat, and stores the choice in the
 * plugin's chat mode manager. openGui builds the three option panes around the player's current
 * mode, marks the selected one with an enchant glint, and fills every other slot with black panes.
 * The click listener, registered in the constructor, recognises the menu by its uncoloured title
 * and maps the clicked raw slot to a mode. It then saves the mode, confirms it in chat and reopens
 * the menu a tick later so the marker follows the new choice.
 */
package me.dratetec.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.dratetec.DrateTec;
import me.dratetec.managers.ChatModeManager;
import me.dratetec.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Opens a GUI where the player picks their chat mode.
 */
public class ChatCommand implements CommandExecutor, Listener {

    private final DrateTec plugin;
    /**
     * Uses § codes directly. onInventoryClick compares the stripped title against Chat Mode, so
     * the visible text must stay exactly that.
     */
    private static final String GUI_TITLE = "§8Chat Mode";

    public ChatCommand(DrateTec plugin) {
        this.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!Utils.isPlayer(sender)) return true;
        Player player = (Player) sender;
        openGui(player);
        return true;
    }

    private void openGui(Player player) {
        Inventory inv = Bukkit.createInventory(null, 27, Utils.color(GUI_TITLE));
        ChatModeManager.ChatMode current = plugin.getChatModeManager().getMode(player.getUniqueId());

        inv.setItem(11, buildItem(Material.LIME_STAINED_GLASS_PANE,
                "&a&lGlobal Chat",
                Arrays.asList("&7Everyone on the server", "&7can see your messages.", "",
                        current == ChatModeManager.ChatMode.GLOBAL ? "&a» Currently selected" : "&8Click to select"),
                current == ChatModeManager.ChatMode.GLOBAL));

        inv.setItem(13, buildItem(Material.YELLOW_STAINED_GLASS_PANE,
                "&e&lLocal Chat",
                Arrays.asList("&7Only players within &e256 blocks", "&7can see your messages.", "",
                        current == ChatModeManager.ChatMode.LOCAL ? "&e» Currently selected" : "&8Click to select"),
                current == ChatModeManager.ChatMode.LOCAL));

        inv.setItem(15, buildItem(Material.RED_STAINED_GLASS_PANE,
                "&c&lNo Chat",
                Arrays.asList("&7You will not see", "&7any chat messages.", "",
                        current == ChatModeManager.ChatMode.NONE ? "&c» Currently selected" : "&8Click to select"),
                current == ChatModeManager.ChatMode.NONE));

        // One filler stack is reused for every empty slot. Its name is a single space, so hovering
        // shows no visible label.
        ItemStack filler = buildItem(Material.BLACK_STAINED_GLASS_PANE, " ", null, false);
        for (int i = 0; i < 27; i++) {
            if (inv.getItem(i) == null) inv.setItem(i, filler);
        }

        player.openInventory(inv);
    }

    @EventHandler
    @SuppressWarnings("deprecation")
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();
        if (event.getView().title() == null) return;
        String title = ChatColor.stripColor(event.getView().getTitle());
        // Matching on the stripped text means the colour codes in GUI_TITLE can change without
        // breaking this check.
        if (!title.equals("Chat Mode")) return;
        event.setCancelled(true);

        if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR) return;
        // Filler panes carry no mode and are skipped before the slot lookup.
        if (event.getCurrentItem().getType() == Material.BLACK_STAINED_GLASS_PANE) return;

        ChatModeManager.ChatMode chosen = null;
        // Raw slots index the whole view, so only slots 11, 13 and 15 of the top menu select a
        // mode. Clicks in the player's own inventory have raw slots of 27 or more and return at
        // the default case.
        switch (event.getRawSlot()) {
            case 11: chosen = ChatModeManager.ChatMode.GLOBAL; break;
            case 13: chosen = ChatModeManager.ChatMode.LOCAL; break;
            case 15: chosen = ChatModeManager.ChatMode.NONE; break;
            default: return;
        }

        plugin.getChatModeManager().setMode(player.getUniqueId(), chosen);
        String modeName;
        switch (chosen) {
            case GLOBAL: modeName = "&aGlobal"; break;
            case LOCAL: modeName = "&eLocal &7(256 blocks)"; break;
            case NONE: modeName = "&cNone"; break;
            default: throw new IllegalStateException();
        }

        player.sendMessage(Utils.color(plugin.getConfig().getString("prefix") + " &7Chat mode set to " + modeName + "&7."));
        player.closeInventory();

        // The menu is reopened one tick later rather than inside this handler, which lets the
        // close finish first. The rebuilt menu moves the glint and the Currently selected line to
        // the new mode.
        Bukkit.getScheduler().runTaskLater(plugin, () -> openGui(player), 1L);
    }

    private ItemStack buildItem(Material mat, String name, List<String> lore, boolean glow) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        // Items whose material has no meta are returned plain, without a name, lore or glow.
        if (meta == null) return item;
        meta.setDisplayName(Utils.color(name));
        if (lore != null) {
            List<String> colored = new ArrayList<>();
            lore.forEach(l -> colored.add(Utils.color(l)));
            meta.setLore(colored);
        }
        if (glow) {
            // The true flag lets the enchant ignore level limits. Together with hiding enchants,
            // it leaves only the glint as the selection marker.
            meta.addEnchant(Enchantment.UNBREAKING, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }
        item.setItemMeta(meta);
        return item;
    }
}
