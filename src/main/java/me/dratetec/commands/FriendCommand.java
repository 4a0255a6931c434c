/*
 * Handles the /friend command and its chest menu. Subcommands add, remove, accept, deny, list and
 * msg go to handlers that read and change friendships and requests through the plugin's
 * FriendManager. No arguments, or list, opens a paged 54-slot menu of friend heads. The same
 * object listens for inventory clicks, recognises its menu by the colour-stripped title, and maps
 * a clicked slot back to a friend using the page number and friend list stored when that menu was
 * built.
 * Page turns and removals close the menu and rebuild it one tick later.
 */
package me.dratetec.commands;

import static me.dratetec.utils.Utils.color;
import static me.dratetec.utils.Utils.isPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.dratetec.DrateTec;
import me.dratetec.managers.FriendManager;
import me.dratetec.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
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
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class FriendCommand implements CommandExecutor, Listener {

    private final DrateTec plugin;
    /**
     * The last page shown to each player, clamped to a valid range. The click handler reads it to
     * turn pages and to turn a slot into an index in the friend list.
     */
    private final Map<UUID, Integer> pages = new HashMap<>();
    /** The friend list each player's open menu was built from, in the order its heads were drawn. */
    private final Map<UUID, List<UUID>> shown = new HashMap<>();

    private static final String GUI_TITLE_PREFIX = "§8Friends §7— ";
    private static final String MSG_GUI_TITLE    = "§8Friend Message";

    public FriendCommand(DrateTec plugin) {
        this.plugin = plugin;
        // Registering in the constructor means creating this object is enough for it to receive
        // inventory clicks.
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!isPlayer(sender)) return true;
        Player player = (Player) sender;

        // A bare /friend opens the first page. openFriendGui clamps the page, so 0 is valid even
        // with no friends.
        if (args.length == 0) { openFriendGui(player, 0); return true; }

        switch (args[0].toLowerCase()) {
            case "add" -> {
                if (args.length < 2) { player.sendMessage(color("&cUsage: /friend add <player>")); return true; }
                handleAdd(player, args[1]);
            }
            case "remove", "delete" -> {
                if (args.length < 2) { player.sendMessage(color("&cUsage: /friend remove <player>")); return true; }
                handleRemove(player, args[1]);
            }
            case "accept" -> handleAccept(player);
            case "deny"   -> handleDeny(player);
            case "list"   -> openFriendGui(player, 0);
            case "msg"    -> {
                if (args.length < 3) { player.sendMessage(color("&cUsage: /friend msg <friend> <message>")); return true; }
                // Everything after the friend's name becomes the message. For "/friend msg Bob hi
                // there", args is [msg, Bob, hi, there], so the parts passed on are [hi, there].
                handleFriendMsg(player, args[1], Arrays.copyOfRange(args, 2, args.length));
            }
            default -> player.sendMessage(color("&cUsage: /friend <add|remove|accept|deny|list|msg>"));
        }
        return true;
    }

    // -------------------------------------------------------------------------
    // Add friend (send or auto-accept)
    // -------------------------------------------------------------------------
    private void handleAdd(Player player, String targetName) {
        FriendManager mgr = plugin.getFriendManager();
        Player target = Bukkit.getPlayer(targetName);
        // Bukkit.getPlayer looks only among online players, so requests can only be sent to
        // someone currently on the server.
        if (target == null || !target.isOnline()) { Utils.send(player, "player-not-found", "{player}", targetName); return; }
        if (target.equals(player)) { player.sendMessage(color("&cYou can't add yourself.")); return; }
        if (mgr.areFriends(player.getUniqueId(), target.getUniqueId())) {
            player.sendMessage(color("&e" + target.getName() + " &7is already your friend.")); return;
        }
        // If the target already asked this player, adding them back accepts that request at once
        // instead of sending a second one the other way.
        if (mgr.hasPendingRequest(target.getUniqueId(), player.getUniqueId())) {
            mgr.addFriend(player.getUniqueId(), target.getUniqueId());
            // Requests are removed by the sender's UUID, the same key handleAccept and handleDeny
            // pass.
            mgr.removeRequest(target.getUniqueId());
            player.sendMessage(color("&a&lFriend Added! &7You and &e" + target.getName() + " &7are now friends!"));
            target.sendMessage(color("&a&lFriend Added! &7&e" + player.getName() + " &7accepted your friend request!"));
            return;
        }
        mgr.sendRequest(player.getUniqueId(), target.getUniqueId());
        player.sendMessage(color("&7Friend request sent to &e" + target.getName() + "&7."));
        target.sendMessage(color("&b[Friend Request] &e" + player.getName() + " &7wants to be your friend! &a/friend accept &7or &c/friend deny"));
    }

    private void handleAccept(Player player) {
        FriendManager mgr = plugin.getFriendManager();
        // Only one incoming sender comes back per player, so accept and deny always act on that
        // single request.
        UUID senderUUID = mgr.getIncomingRequest(player.getUniqueId());
        if (senderUUID == null) { player.sendMessage(color("&cNo pending friend request.")); return; }
        Player sender = Bukkit.getPlayer(senderUUID);
        mgr.addFriend(player.getUniqueId(), senderUUID);
        mgr.removeRequest(senderUUID);
        // The sender may have logged off, in which case getPlayer returns null and a generic name
        // is shown.
        player.sendMessage(color("&a&lFriend Added! &7You and &e" + (sender != null ? sender.getName() : "that player") + " &7are now friends!"));
        if (sender != null && sender.isOnline()) {
            sender.sendMessage(color("&a&lFriend Added! &7&e" + player.getName() + " &7accepted your request!"));
        }
    }

    private void handleDeny(Player player) {
        FriendManager mgr = plugin.getFriendManager();
        UUID senderUUID = mgr.getIncomingRequest(player.getUniqueId());
        if (senderUUID == null) { player.sendMessage(color("&cNo pending friend request.")); return; }
        mgr.removeRequest(senderUUID);
        player.sendMessage(color("&7Friend request denied."));
        Player sender = Bukkit.getPlayer(senderUUID);
        if (sender != null) sender.sendMessage(color("&c" + player.getName() + " &7denied your friend request."));
    }

    private void handleRemove(Player player, String targetName) {
        FriendManager mgr = plugin.getFriendManager();
        // Looking the name up as an offline player lets friends be removed while they are away.
        // The online lookup further down decides whether they get a notice.
        OfflinePlayer target = Bukkit.getOfflinePlayer(targetName);
        if (!mgr.isFriend(player.getUniqueId(), target.getUniqueId())) {
            player.sendMessage(color("&e" + targetName + " &7is not your friend.")); return;
        }
        mgr.removeFriend(player.getUniqueId(), target.getUniqueId());
        player.sendMessage(color("&7Removed &e" + target.getName() + " &7from friends."));
        Player online = Bukkit.getPlayer(target.getUniqueId());
        if (online != null) online.sendMessage(color("&c" + player.getName() + " &7removed you from their friends."));
    }

    private void handleFriendMsg(Player player, String targetName, String[] msgParts) {
        FriendManager mgr = plugin.getFriendManager();
        Player target = Bukkit.getPlayer(targetName);
        if (target == null || !target.isOnline()) { player.sendMessage(color("&e" + targetName + " &7is not online.")); return; }
        if (!mgr.areFriends(player.getUniqueId(), target.getUniqueId())) { player.sendMessage(color("&e" + target.getName() + " &7is not your friend.")); return; }
        if (!plugin.getSettingsManager().isEnabled(target.getUniqueId(), "friend-messages")) { player.sendMessage(color("&cThat player has friend messages disabled.")); return; }
        // Words are rejoined with single spaces. color runs only after the placeholders are
        // filled, so the names and the message text pass through it too. Sender and receiver get
        // the identical line.
        String message = String.join(" ", msgParts);
        String fmt = color("&d[&5Friend&d] &e{sender} &8→ &e{receiver}&8: &f{msg}"
            .replace("{sender}", player.getName()).replace("{receiver}", target.getName()).replace("{msg}", message));
        player.sendMessage(fmt); target.sendMessage(fmt);
    }

    // -------------------------------------------------------------------------
    // Friends GUI
    // -------------------------------------------------------------------------
    private void openFriendGui(Player player, int page) {
        FriendManager mgr = plugin.getFriendManager();
        Set<UUID> friendSet = mgr.getFriends(player.getUniqueId());
        List<UUID> friendList = new ArrayList<>(friendSet);
        int perPage = 45;
        // 45 heads fit above the bottom row. With 46 friends, ceil(46/45) gives 2 pages; with 0
        // friends, max keeps it at 1 page, so the clamp below always gives page 0 or more.
        int totalPages = Math.max(1, (int) Math.ceil((double) friendList.size() / perPage));
        page = Math.max(0, Math.min(page, totalPages - 1));
        // Stored after clamping, so the click handler never works from an out-of-range page.
        pages.put(player.getUniqueId(), page);
        shown.put(player.getUniqueId(), friendList);
        String title = GUI_TITLE_PREFIX + "Page " + (page+1) + "/" + totalPages;
        Inventory inv = Bukkit.createInventory(null, 54, Utils.color(title));
        int start = page * perPage;
        int end = Math.min(start + perPage, friendList.size());
        for (int i = start; i < end; i++) {
            UUID fUUID = friendList.get(i);
            OfflinePlayer fp = Bukkit.getOfflinePlayer(fUUID);
            boolean online = fp.isOnline();
            String name = fp.getName() != null ? fp.getName() : "Unknown";
            String lastSeen = mgr.getLastSeenString(fUUID);
            ItemStack skull = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) skull.getItemMeta();
            if (meta != null) {
                meta.setOwningPlayer(fp);
                meta.setDisplayName(Utils.color((online ? "&a" : "&7") + name));
                List<String> lore = new ArrayList<>();
                lore.add(Utils.color(online ? "&aOnline" : "&8Offline"));
                lore.add(Utils.color("&8Last seen: &7" + lastSeen));
                lore.add("");
                lore.add(Utils.color("&eLeft click &7to send message"));
                lore.add(Utils.color("&cRight click &7to remove friend"));
                meta.setLore(lore);
                skull.setItemMeta(meta);
            }
            // The slots of a page start at 0. For example, on page 1, friend index 47 goes to slot
            // 2.
            inv.setItem(i - start, skull);
        }
        // Bottom row
        ItemStack filler = makeItem(Material.BLACK_STAINED_GLASS_PANE, " ", null);
        // The whole bottom row gets panes first, then slots 45, 49 and 53 are overwritten where
        // they apply. On the first or last page the arrow slot keeps its pane.
        for (int i = 45; i < 54; i++) inv.setItem(i, filler);
        if (page > 0) inv.setItem(45, makeItem(Material.ARROW, "&7← Previous Page", null));
        inv.setItem(49, makeItem(Material.NETHER_STAR, "&b&lYour Friends",
            Arrays.asList("&7Total: &e" + friendList.size(), "&7Page: &e" + (page+1) + "/" + totalPages)));
        if (page < totalPages - 1) inv.setItem(53, makeItem(Material.ARROW, "&7Next Page →", null));
        if (friendList.isEmpty()) {
            // Slot 22 sits in the middle of the 45 head slots. The click handler ignores it
            // because it is not a player head.
            inv.setItem(22, makeItem(Material.BARRIER, "&cNo friends yet!", Arrays.asList("&7Use &e/friend add <player>", "&7to add friends.")));
        }
        player.openInventory(inv);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        String rawTitle = event.getView().getTitle();
        if (rawTitle == null) return;
        String stripped = ChatColor.stripColor(rawTitle);
        // The built title "§8Friends §7— Page 1/2" strips to "Friends — Page 1/2", so the prefix
        // check matches every page.
        boolean isFriendGui = stripped.startsWith("Friends —");
        boolean isMsgGui    = stripped.equals("Friend Message");
        if (!isFriendGui && !isMsgGui) return;
        // Every click in the view is cancelled, including clicks in the player's own inventory, so
        // no item can be taken out of or put into the menu.
        event.setCancelled(true);
        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || clicked.getType() == Material.AIR) return;
        // Panes return here, so clicking slot 45 on the first page or slot 53 on the last page
        // does nothing.
        if (clicked.getType() == Material.BLACK_STAINED_GLASS_PANE) return;

        FriendManager mgr = plugin.getFriendManager();
        int slot = event.getRawSlot();

        if (isFriendGui) {
            if (slot == 45) {
                int p = pages.getOrDefault(player.getUniqueId(), 0) - 1;
                player.closeInventory();
                // The new menu is opened on the next tick rather than inside this click event. p
                // is clamped again by openFriendGui.
                Bukkit.getScheduler().runTaskLater(plugin, () -> openFriendGui(player, p), 1L);
                return;
            }
            if (slot == 53) {
                int p = pages.getOrDefault(player.getUniqueId(), 0) + 1;
                player.closeInventory();
                Bukkit.getScheduler().runTaskLater(plugin, () -> openFriendGui(player, p), 1L);
                return;
            }
            if (slot < 45 && clicked.getType() == Material.PLAYER_HEAD) {
                List<UUID> friendList = shown.getOrDefault(player.getUniqueId(), List.of());
                int page = pages.getOrDefault(player.getUniqueId(), 0);
                // Slot 3 on page 1 maps to index 48, in the list the page was built from, so a
                // friend added or removed since then does not shift the heads.
                int index = page * 45 + slot;
                // Guards against a slot past the list the menu was drawn from.
                if (index >= friendList.size()) return;
                UUID fUUID = friendList.get(index);
                OfflinePlayer fp = Bukkit.getOfflinePlayer(fUUID);
                String fname = fp.getName() != null ? fp.getName() : "Unknown";

                // After a removal the same page is reopened. If that page is now empty it is
                // clamped back to the last remaining page.
                if (event.isRightClick()) {
                    mgr.removeFriend(player.getUniqueId(), fUUID);
                    player.sendMessage(Utils.color("&7Removed &e" + fname + " &7from friends."));
                    player.closeInventory();
                    Bukkit.getScheduler().runTaskLater(plugin, () -> openFriendGui(player, page), 1L);
                } else {
                    player.closeInventory();
                    player.sendMessage(Utils.color(plugin.getConfig().getString("prefix") +
                        " &7Type: &e/friend msg " + fname + " <message>"));
                }
            }
        }
    }

    private ItemStack makeItem(Material mat, String name, List<String> lore) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        // Without meta the item is returned bare, with no name or lore.
        if (meta == null) return item;
        meta.setDisplayName(Utils.color(name));
        if (lore != null) { List<String> colored = new ArrayList<>(); lore.forEach(l -> colored.add(Utils.color(l))); meta.setLore(colored); }
        item.setItemMeta(meta); return item;
    }
}
