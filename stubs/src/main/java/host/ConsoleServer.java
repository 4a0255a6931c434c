// Stand-in for a Paper server run from a text console, written for DrateTec's tests and manual runs.
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import me.clip.placeholderapi.PlaceholderAPI;
import me.clip.placeholderapi.PlaceholderAPIPlugin;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Loads plug-in jars as a server does, then takes the lines of shared/HOST.md one at a time, each
 * followed by one tick. Everything players, the console and the plug-in loggers receive goes to
 * out, one line per call.
 */
public class ConsoleServer implements Server {

    private static final Set<EntityType> HOSTILE = EnumSet.of(EntityType.ZOMBIE, EntityType.SKELETON, EntityType.CREEPER, EntityType.SPIDER);

    /**
     * FeatureManager reads this field and its knownCommands by reflection. A subclass, as a real
     * server's map is, so knownCommands is declared on its superclass.
     */
    private final CommandMap commandMap = new CommandMap() { };
    private final File workDir;
    private final Consumer<String> out;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager(plugins);
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<UUID, Player> online = new LinkedHashMap<>();
    /** Permission name to its plugin.yml default. */
    private final Map<String, String> permissionDefaults = new HashMap<>();
    /** UUID to the last name it joined with, kept across restarts like a real server's user cache. */
    private final File userCacheFile;
    private final YamlConfiguration userCache;
    private final Logger logger = Logger.getAnonymousLogger();
    private final CommandSender console = new CommandSender() {
        @Override public void sendMessage(String message) { tell("Console", message); }
        @Override public String getName() { return "CONSOLE"; }
        @Override public boolean hasPermission(String permission) { return true; }
    };
    private boolean stopped;

    public ConsoleServer(File workDir, Consumer<String> out, boolean withVault, boolean withPapi) {
        this.workDir = workDir;
        this.out = out;
        Bukkit.setServer(this);
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                Throwable thrown = record.getThrown();
                print(record.getMessage() + (thrown == null ? "" : ": " + thrown));
                if (thrown != null) thrown.printStackTrace();
            }

            @Override public void flush() {}
            @Override public void close() {}
        });
        worlds.put("world", new World("world", World.Environment.NORMAL));
        worlds.put("world_nether", new World("world_nether", World.Environment.NETHER));
        worlds.put("world_the_end", new World("world_the_end", World.Environment.THE_END));
        userCacheFile = new File(workDir, "usercache.yml");
        userCache = YamlConfiguration.loadConfiguration(userCacheFile);
        if (withVault) add(new JavaPlugin() {}, new PluginDescriptionFile(Map.of("name", "Vault", "version", "1.7")), null);
        if (withPapi) add(new PlaceholderAPIPlugin(), new PluginDescriptionFile(Map.of("name", "PlaceholderAPI", "version", "2.11")), null);
    }

    /** A plug-in jar or classes directory: its plugin.yml, main class, commands and permissions. */
    public void load(File pluginJarOrClassesDir) {
        try {
            URLClassLoader loader = new URLClassLoader(new URL[] {pluginJarOrClassesDir.toURI().toURL()}, getClass().getClassLoader()) {
                // The plug-in's own classes come from it first, so each server starts with fresh statics.
                @Override
                protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                    synchronized (getClassLoadingLock(name)) {
                        Class<?> c = findLoadedClass(name);
                        if (c != null) return c;
                        try {
                            return findClass(name);
                        } catch (ClassNotFoundException e) {
                            return super.loadClass(name, resolve);
                        }
                    }
                }
            };
            Map<?, ?> yml;
            try (InputStream in = loader.findResource("plugin.yml").openStream()) {
                yml = new Yaml().load(in);
            }
            PluginDescriptionFile description = new PluginDescriptionFile(yml);
            JavaPlugin plugin = (JavaPlugin) loader.loadClass(String.valueOf(yml.get("main"))).getDeclaredConstructor().newInstance();
            add(plugin, description, loader);
            if (yml.get("permissions") instanceof Map<?, ?> permissions) {
                permissions.forEach((name, p) -> permissionDefaults.put(name.toString().toLowerCase(Locale.ROOT),
                        p instanceof Map<?, ?> m && m.get("default") != null ? m.get("default").toString().toLowerCase(Locale.ROOT) : "op"));
            }
            if (yml.get("commands") instanceof Map<?, ?> commands) {
                commands.forEach((name, c) -> {
                    Object aliases = c instanceof Map<?, ?> m ? m.get("aliases") : null;
                    List<String> list = new ArrayList<>();
                    if (aliases instanceof List<?> l) l.forEach(a -> list.add(a.toString()));
                    else if (aliases != null) list.add(aliases.toString());
                    commandMap.register(description.getName().toLowerCase(Locale.ROOT), new PluginCommand(name.toString(), list, plugin));
                });
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not load " + pluginJarOrClassesDir, e);
        }
    }

    private void add(JavaPlugin plugin, PluginDescriptionFile description, ClassLoader loader) {
        plugin.init(this, description, new File(workDir, "plugins/" + description.getName()), loader);
        plugins.add(plugin);
    }

    /** In load order, so the Vault and PlaceholderAPI stand-ins come first. */
    public void enable() {
        for (JavaPlugin p : plugins) guarded("Enabling " + p.getName(), p::onEnable);
    }

    /** Disables each plug-in once, in reverse order. */
    public void shutdown() {
        if (stopped) return;
        stopped = true;
        for (int i = plugins.size() - 1; i >= 0; i--) guarded("Disabling " + plugins.get(i).getName(), plugins.get(i)::onDisable);
    }

    /** One input line, then one tick; false once the server has stopped. */
    public boolean handle(String line) {
        if (stopped) return false;
        guarded(line, () -> run(line.trim()));
        if (!stopped) scheduler.tick();
        return !stopped;
    }

    private void guarded(String what, Runnable action) {
        try {
            action.run();
        } catch (RuntimeException e) {
            logger.log(Level.SEVERE, "[Server] " + what + " failed", e);
        }
    }

    private void run(String line) {
        if (line.isEmpty()) return;
        String[] w = line.split("\\s+");
        switch (w[0]) {
            case "join" -> join(w[1], w.length > 2 && w[2].equals("op"));
            case "quit" -> quit(player(w[1]));
            case "move" -> {
                Player p = player(w[1]);
                Location from = p.getLocation();
                World world = w.length > 5 ? world(w[5]) : from.getWorld();
                PlayerMoveEvent e = new PlayerMoveEvent(p, from, new Location(world, num(w[2]), num(w[3]), num(w[4]), from.getYaw(), from.getPitch()));
                pluginManager.callEvent(e);
                if (e.isCancelled()) print("move cancelled");
                else p.setLocation(e.getTo());
            }
            case "click" -> {
                Player p = player(w[1]);
                if (p.getOpenInventory() == null) throw new IllegalStateException(p.getName() + " has no inventory open");
                pluginManager.callEvent(new InventoryClickEvent(p.getOpenInventory(), Integer.parseInt(w[2]), w.length > 3 && w[3].equals("right")));
            }
            case "interact" -> pluginManager.callEvent(new PlayerInteractEvent(player(w[1])));
            case "give" -> player(w[1]).getInventory().setItemInMainHand(
                    new ItemStack(Material.valueOf(w[2].toUpperCase(Locale.ROOT)), w.length > 3 ? Integer.parseInt(w[3]) : 1));
            case "hit" -> {
                Player attacker = player(w[1]);
                Player victim = player(w[2]);
                EntityDamageByEntityEvent e = new EntityDamageByEntityEvent(attacker, victim, 4);
                pluginManager.callEvent(e);
                if (e.isCancelled()) {
                    print("hit cancelled");
                } else {
                    victim.setKiller(attacker);
                    victim.setHealth(Math.max(0, victim.getHealth() - e.getDamage()));
                }
            }
            case "die" -> {
                Player p = player(w[1]);
                p.setKiller(w.length > 2 ? player(w[2]) : null);
                p.setHealth(0);
            }
            case "mob" -> {
                EntityType type = EntityType.valueOf(w[1].toUpperCase(Locale.ROOT));
                Location at = new Location(world(w.length > 5 ? w[5] : "world"), num(w[2]), num(w[3]), num(w[4]));
                CreatureSpawnEvent e = new CreatureSpawnEvent(HOSTILE.contains(type) ? new Hostile(type, at) : new Mob(type, at),
                        CreatureSpawnEvent.SpawnReason.NATURAL);
                pluginManager.callEvent(e);
                print(e.isCancelled() ? "spawn cancelled" : "spawn allowed");
            }
            case "eco" -> {
                RegisteredServiceProvider<Economy> economy = servicesManager.getRegistration(Economy.class);
                if (economy == null) throw new IllegalStateException("no Vault economy is registered");
                EconomyResponse r = economy.getProvider().depositPlayer(getOfflinePlayer(w[1]), num(w[2]));
                print("[Vault] " + (r.transactionSuccess() ? w[1] + " balance " + r.balance : "failed: " + r.errorMessage));
            }
            case "papi" -> print("[PlaceholderAPI] " + PlaceholderAPI.setPlaceholders(getOfflinePlayer(w[1]), rest(line, 2)));
            case "wait" -> {
                long ticks = Math.round(num(w[1]) * 20);
                long start = System.nanoTime();
                for (long i = 1; i <= ticks; i++) {
                    LockSupport.parkNanos(start + i * 50_000_000L - System.nanoTime());
                    scheduler.tick();
                }
            }
            case "console" -> dispatchCommand(console, rest(line, 1).replaceFirst("^/", ""));
            case "stop" -> shutdown();
            default -> {
                Player p = player(w[0]);
                String text = rest(line, 1);
                if (text.startsWith("/")) {
                    PlayerCommandPreprocessEvent e = new PlayerCommandPreprocessEvent(p, text);
                    pluginManager.callEvent(e);
                    if (!e.isCancelled()) dispatchCommand(p, e.getMessage().substring(1));
                } else {
                    AsyncPlayerChatEvent e = new AsyncPlayerChatEvent(p, text, new LinkedHashSet<>(online.values()));
                    pluginManager.callEvent(e);
                    // Each recipient gets "<name> message" as built here, so a format a listener
                    // sets on the event has no effect, unlike a real server, which formats the
                    // line with the event's format and the player's display name.
                    if (!e.isCancelled()) for (Player r : e.getRecipients()) r.sendMessage("<" + p.getName() + "> " + e.getMessage());
                }
            }
        }
    }

    /** The line after its first n words. */
    private static String rest(String line, int n) {
        String[] parts = line.split("\\s+", n + 1);
        return parts.length > n ? parts[n] : "";
    }

    private static double num(String text) { return Double.parseDouble(text); }

    private World world(String name) {
        if (!worlds.containsKey(name)) throw new IllegalArgumentException("no world " + name);
        return worlds.get(name);
    }

    /** The UUID a server in offline mode gives the name. */
    private static UUID uuidOf(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private Player player(String name) {
        Player p = getPlayer(name);
        if (p == null) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    private void join(String name, boolean op) {
        if (getPlayer(name) != null) throw new IllegalStateException(name + " is already online");
        UUID id = uuidOf(name);
        Player p = new Player(this, name, id, op, worlds.get("world").getSpawnLocation());
        online.put(id, p);
        userCache.set(id.toString(), name);
        try {
            userCache.save(userCacheFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        PlayerJoinEvent e = new PlayerJoinEvent(p, "\u00a7e" + name + " joined the game");
        pluginManager.callEvent(e);
        if (e.getJoinMessage() != null) broadcastMessage(e.getJoinMessage());
    }

    /** The player is still online while the quit event runs. */
    private void quit(Player p) {
        PlayerQuitEvent e = new PlayerQuitEvent(p, "\u00a7e" + p.getName() + " left the game");
        pluginManager.callEvent(e);
        online.remove(p.getUniqueId());
        if (e.getQuitMessage() != null) broadcastMessage(e.getQuitMessage());
    }

    public void kick(Player p, String reason) {
        if (!p.isOnline()) return;
        print(p.getName() + " kicked: " + ChatColor.stripColor(reason));
        // Only the quit event fires here, unlike a real server, which first fires a
        // PlayerKickEvent that listeners can cancel or change.
        quit(p);
    }

    /** The death event, its message to everyone unless cleared, then a respawn at the world spawn. */
    public void die(Player p) {
        Player killer = p.getKiller();
        PlayerDeathEvent e = new PlayerDeathEvent(p, p.getName() + (killer == null ? " died" : " was slain by " + killer.getName()));
        pluginManager.callEvent(e);
        if (e.getDeathMessage() != null) broadcastMessage(e.getDeathMessage());
        // The player is healed and moved to the world spawn at once, with no PlayerRespawnEvent,
        // unlike a real server, where a dead player respawns only when the client asks and that
        // event then fires.
        p.setHealth(20);
        p.setLocation(worlds.get("world").getSpawnLocation());
    }

    public void print(String line) { out.accept(line); }

    /** What a player or the console receives, as "[who] text" without colour codes. */
    public void tell(String who, String message) {
        for (String line : ChatColor.stripColor(message).split("\n")) print("[" + who + "] " + line);
    }

    /** plugin.yml's default for a declared permission; an undeclared one is for operators. */
    public boolean permits(boolean op, String permission) {
        String def = permissionDefaults.get(permission.toLowerCase(Locale.ROOT));
        if (def == null) return op;
        return switch (def) {
            case "true" -> true;
            case "false" -> false;
            case "not op", "!op", "notop" -> !op;
            default -> op;
        };
    }

    /** The title, then each slot with an item other than a nameless filler pane. */
    public void show(InventoryView view) {
        print(view.getPlayer().getName() + " opened: " + ChatColor.stripColor(view.getTitle()));
        Inventory top = view.getTopInventory();
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemStack item = top.getItem(slot);
            if (item == null || item.getType().isAir()) continue;
            ItemMeta meta = item.getItemMeta();
            String name = meta.getDisplayName() == null ? item.getType().name() : ChatColor.stripColor(meta.getDisplayName());
            if (item.getType().name().endsWith("_GLASS_PANE") && name.isBlank()) continue;
            StringBuilder line = new StringBuilder(slot + ": " + name);
            if (meta.getLore() != null) for (String l : meta.getLore()) line.append(" | ").append(ChatColor.stripColor(l));
            print(line.toString());
        }
    }

    @Override
    public Player getPlayer(String name) {
        // Only an exact, case-insensitive name match finds a player here, unlike Bukkit's
        // getPlayer(String), which also falls back to an online player whose name starts with the
        // given text.
        for (Player p : online.values()) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    @Override public Player getPlayer(UUID id) { return online.get(id); }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        Player p = getPlayer(name);
        if (p != null) return p;
        UUID id = uuidOf(name);
        return new Offline(id, userCache.getString(id.toString(), name));
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player p = online.get(id);
        return p != null ? p : new Offline(id, userCache.getString(id.toString()));
    }

    /** Everyone who ever joined. */
    @Override
    public OfflinePlayer[] getOfflinePlayers() {
        return userCache.getKeys(false).stream().map(k -> getOfflinePlayer(UUID.fromString(k))).toArray(OfflinePlayer[]::new);
    }

    @Override public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(online.values()); }
    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public ServicesManager getServicesManager() { return servicesManager; }
    @Override public BukkitScheduler getScheduler() { return scheduler; }
    @Override public PluginCommand getPluginCommand(String name) { return commandMap.getCommand(name) instanceof PluginCommand c ? c : null; }
    @Override public World getWorld(String name) { return worlds.get(name); }
    @Override public List<World> getWorlds() { return new ArrayList<>(worlds.values()); }
    /**
     * The holder argument is ignored here, while an inventory Bukkit creates reports that holder
     * from getHolder.
     */
    @Override public Inventory createInventory(Object holder, int size, String title) { return new Inventory(size, title); }
    @Override public CommandSender getConsoleSender() { return console; }
    @Override public Logger getLogger() { return logger; }

    /** To every online player and the console. */
    @Override
    public int broadcastMessage(String message) {
        for (Player p : getOnlinePlayers()) p.sendMessage(message);
        console.sendMessage(message);
        return online.size() + 1;
    }

    /** Through the command map; a label it lacks is an unknown command. */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        try {
            if (commandMap.dispatch(sender, commandLine)) return true;
            sender.sendMessage("Unknown command");
        } catch (RuntimeException e) {
            logger.log(Level.SEVERE, "[Server] /" + commandLine + " failed", e);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
        }
        return false;
    }

    private record Offline(UUID getUniqueId, String getName) implements OfflinePlayer {
        @Override public boolean isOnline() { return getPlayer() != null; }
        @Override public Player getPlayer() { return Bukkit.getPlayer(getUniqueId); }
    }

    private static class Mob implements Entity {
        private final EntityType type;
        private final Location at;

        Mob(EntityType type, Location at) {
            this.type = type;
            this.at = at;
        }

        @Override public EntityType getType() { return type; }
        @Override public Location getLocation() { return at.clone(); }
        @Override public World getWorld() { return at.getWorld(); }
    }

    private static class Hostile extends Mob implements Monster {
        Hostile(EntityType type, Location at) { super(type, at); }
    }

    /** [--no-vault] [--no-papi] plug-in jars or directories; reads standard input until its end or stop. */
    public static void main(String[] args) throws IOException {
        PrintStream stdout = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        List<String> options = List.of(args);
        ConsoleServer server = new ConsoleServer(new File("").getAbsoluteFile(), stdout::println,
                !options.contains("--no-vault"), !options.contains("--no-papi"));
        for (String a : args) if (!a.startsWith("--")) server.load(new File(a));
        server.enable();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && server.handle(line)) {}
        server.shutdown();
    }
}
