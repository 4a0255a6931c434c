/*
 * Bukkit plugin entry point that wires together the server features and exposes them to the rest
 * of the code. On enable it writes the default config, builds every manager, picks a Vault
 * economy, binds command executors and event listeners, hooks PlaceholderAPI when present, and
 * starts a repeating task. The plugin object, reachable through the static getInstance, holds one
 * instance of each manager for other code to reach through the getters. On disable it persists the
 * manager state that has a save step, plus the internal economy if this plugin created it.
 */
package me.dratetec;

import me.dratetec.commands.AfkCommand;
import me.dratetec.commands.AuthCommand;
import me.dratetec.commands.BackCommand;
import me.dratetec.commands.ChatCommand;
import me.dratetec.commands.EnderchestCommand;
import me.dratetec.commands.FeaturesCommand;
import me.dratetec.commands.FeedCommand;
import me.dratetec.commands.FlyCommand;
import me.dratetec.commands.FriendCommand;
import me.dratetec.commands.GlobalChatCommand;
import me.dratetec.commands.HatCommand;
import me.dratetec.commands.HealCommand;
import me.dratetec.commands.HomeCommand;
import me.dratetec.commands.IgnoreCommand;
import me.dratetec.commands.MsgCommand;
import me.dratetec.commands.PayCommand;
import me.dratetec.commands.RtpCommand;
import me.dratetec.commands.SettingsCommand;
import me.dratetec.commands.SocialSpyCommand;
import me.dratetec.commands.SpawnCommand;
import me.dratetec.commands.StaffChatCommand;
import me.dratetec.commands.TeamCommand;
import me.dratetec.commands.TpaCommand;
import me.dratetec.commands.TrashCommand;
import me.dratetec.commands.WarpCommand;
import me.dratetec.commands.WorkbenchCommand;
import me.dratetec.hooks.SMPCoreExpansion;
import me.dratetec.listeners.AfkListener;
import me.dratetec.listeners.AuthListener;
import me.dratetec.listeners.ChatListener;
import me.dratetec.listeners.CombatListener;
import me.dratetec.listeners.FeatureCommandListener;
import me.dratetec.listeners.FriendListener;
import me.dratetec.listeners.MobSpawnSettingsListener;
import me.dratetec.listeners.PlayerListener;
import me.dratetec.managers.AfkManager;
import me.dratetec.managers.AfkZoneManager;
import me.dratetec.managers.AuthManager;
import me.dratetec.managers.BackManager;
import me.dratetec.managers.ChatModeManager;
import me.dratetec.managers.CombatManager;
import me.dratetec.managers.CooldownManager;
import me.dratetec.managers.FeatureManager;
import me.dratetec.managers.FriendManager;
import me.dratetec.managers.HomeManager;
import me.dratetec.managers.IgnoreManager;
import me.dratetec.managers.InternalEconomyProvider;
import me.dratetec.managers.MsgManager;
import me.dratetec.managers.PayHistoryManager;
import me.dratetec.managers.SettingsManager;
import me.dratetec.managers.SpawnManager;
import me.dratetec.managers.TeamManager;
import me.dratetec.managers.TpaManager;
import me.dratetec.managers.WarpManager;
import me.dratetec.tasks.AfkTask;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public class DrateTec extends JavaPlugin {

    /**
     * Static handle assigned in onEnable; it stays null until the server enables the plugin.
     */
    private static DrateTec instance;
    /**
     * Active economy used by the plugin; it stays null when Vault is not installed, so callers
     * must expect null.
     */
    private Economy economy;
    /**
     * Non-null only when setupEconomy created and registered the built-in provider, which is why
     * onDisable checks it before saving.
     */
    private InternalEconomyProvider internalEconomy;

    private HomeManager homeManager;
    private WarpManager warpManager;
    private TpaManager tpaManager;
    private MsgManager msgManager;
    private SpawnManager spawnManager;
    private AfkManager afkManager;
    private CombatManager combatManager;
    private BackManager backManager;
    private IgnoreManager ignoreManager;
    private CooldownManager cooldownManager;
    private ChatModeManager chatModeManager;
    private FriendManager friendManager;
    private FeatureManager featureManager;
    private SettingsManager settingsManager;
    private PayHistoryManager payHistoryManager;
    private AfkZoneManager afkZoneManager;
    private TeamManager teamManager;
    private AuthManager authManager;

    @Override
    public void onEnable() {
        // Assigned before any manager is built, so getInstance already returns this plugin while
        // the rest of onEnable runs.
        instance = this;

        // Copies the bundled config.yml to the data folder only when no file exists yet. This must
        // happen before setupEconomy reads economy.use-internal-provider.
        saveDefaultConfig();

        // All managers are built before the economy lookup and before commands and listeners are
        // registered. As a result, their getters return non-null objects by the time any command
        // or event reaches this plugin.
        homeManager = new HomeManager(this);
        warpManager = new WarpManager(this);
        tpaManager = new TpaManager(this);
        msgManager = new MsgManager();
        spawnManager = new SpawnManager(this);
        afkManager = new AfkManager(this);
        combatManager = new CombatManager(this);
        backManager = new BackManager();
        ignoreManager = new IgnoreManager(this);
        cooldownManager = new CooldownManager();
        chatModeManager = new ChatModeManager();
        friendManager = new FriendManager(this);
        featureManager = new FeatureManager(this);
        settingsManager = new SettingsManager(this);
        payHistoryManager = new PayHistoryManager(this);
        afkZoneManager = new AfkZoneManager(this);
        teamManager = new TeamManager(this);
        authManager = new AuthManager(this);

        setupEconomy();

        registerCommands();
        registerListeners();
        registerPlaceholders();

        // Runs only after all commands and listeners have been registered, so it sees the full set
        // of bound commands.
        featureManager.unregisterDisabledPluginCommands();

        // First run after 20 ticks, then every 20 ticks on the main thread. At the nominal 20
        // ticks per second, that is once a second.
        new AfkTask(this).runTaskTimer(this, 20L, 20L);

        getLogger().info("DrateTec v" + getDescription().getVersion() + " enabled!");
    }

    @Override
    public void onDisable() {
        // Only these five managers and the internal economy are written out here; the other
        // managers have no save call in this method.
        homeManager.save();
        warpManager.save();
        ignoreManager.save();
        friendManager.save();
        teamManager.save();
        // Null when Vault is missing or another plugin's economy was chosen; in those cases there
        // is nothing of ours to persist.
        if (internalEconomy != null) {
            internalEconomy.save();
        }
        getLogger().info("DrateTec disabled.");
    }

    /**
     * Decides which economy to use. Without Vault it returns early and economy stays null. With
     * Vault and the config flag true, it always uses the internal provider. Otherwise it takes the
     * registered provider, or registers the internal one if none exists. Example: Vault installed
     * and the key absent from config, so the default true applies and the internal provider is
     * registered at Highest.
     */
    private void setupEconomy() {
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            getLogger().warning("Vault not found - economy commands require Vault.");
            return;
        }

        // The default of true means a config without this key still uses the built-in provider.
        if (getConfig().getBoolean("economy.use-internal-provider", true)) {
            internalEconomy = new InternalEconomyProvider(this);
            // Registering at Highest priority makes Vault hand this provider to plugins that look
            // up Economy, ahead of providers registered at lower priorities.
            getServer().getServicesManager().register(
                    Economy.class, internalEconomy, this, ServicePriority.Highest
            );
            economy = internalEconomy;
            getLogger().info("Registered DrateTec internal Vault economy.");
            return;
        }

        // getRegistration returns the highest-priority registration for Economy, or null when
        // nobody has registered one.
        RegisteredServiceProvider<Economy> rsp =
                getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp != null) {
            economy = rsp.getProvider();
        }

        // Fall back to the built-in provider when no other economy is registered
        if (economy == null) {
            // In the fallback the internal provider is registered at Normal priority, unlike the
            // Highest used when the config opts in.
            internalEconomy = new InternalEconomyProvider(this);
            getServer().getServicesManager().register(
                    Economy.class, internalEconomy, this, ServicePriority.Normal
            );
            economy = internalEconomy;
            getLogger().info("No economy provider found; registered DrateTec internal Vault economy.");
        }
    }

    private void registerCommands() {
        // One executor instance serves all six tpa names, so any state it keeps is shared across
        // them. Each name must be declared in plugin.yml: getCommand returns null otherwise, and
        // setExecutor would then throw and stop onEnable.
        TpaCommand tpa = new TpaCommand(this);
        getCommand("tpa").setExecutor(tpa);
        getCommand("tpahere").setExecutor(tpa);
        getCommand("tpaccept").setExecutor(tpa);
        getCommand("tpdeny").setExecutor(tpa);
        getCommand("tpconfirm").setExecutor(tpa);
        getCommand("tpauto").setExecutor(tpa);

        // msg and reply share one executor, so both names see the same instance.
        MsgCommand msg = new MsgCommand(this);
        getCommand("msg").setExecutor(msg);
        getCommand("reply").setExecutor(msg);

        getCommand("ignore").setExecutor(new IgnoreCommand(this));
        getCommand("socialspy").setExecutor(new SocialSpyCommand(this));
        ChatCommand chatCmd = new ChatCommand(this);
        getCommand("chat").setExecutor(chatCmd);
        FriendCommand friendCmd = new FriendCommand(this);
        getCommand("friend").setExecutor(friendCmd);
        getCommand("friends").setExecutor(friendCmd);
        TeamCommand teamCmd = new TeamCommand(this);
        getCommand("team").setExecutor(teamCmd);
        getCommand("teams").setExecutor(teamCmd);
        getCommand("features").setExecutor(new FeaturesCommand(this));
        // A single SettingsCommand handles the settings menu and five toggle-style command names.
        SettingsCommand settings = new SettingsCommand(this);
        getCommand("settings").setExecutor(settings);
        getCommand("phantom").setExecutor(settings);
        getCommand("disablemobspawning").setExecutor(settings);
        getCommand("payments").setExecutor(settings);
        getCommand("servermessages").setExecutor(settings);
        getCommand("scoreboardtoggle").setExecutor(settings);
        getCommand("staffchat").setExecutor(new StaffChatCommand(this));
        getCommand("globalchat").setExecutor(new GlobalChatCommand(this));
        getCommand("rtp").setExecutor(new RtpCommand(this));
        getCommand("back").setExecutor(new BackCommand(this));

        // Spawn, home and warp each share one executor across their get, set and delete names.
        SpawnCommand spawn = new SpawnCommand(this);
        getCommand("spawn").setExecutor(spawn);
        getCommand("setspawn").setExecutor(spawn);

        HomeCommand home = new HomeCommand(this);
        getCommand("home").setExecutor(home);
        getCommand("sethome").setExecutor(home);
        getCommand("delhome").setExecutor(home);
        getCommand("homes").setExecutor(home);

        WarpCommand warp = new WarpCommand(this);
        getCommand("warp").setExecutor(warp);
        getCommand("setwarp").setExecutor(warp);
        getCommand("delwarp").setExecutor(warp);
        getCommand("warps").setExecutor(warp);

        getCommand("heal").setExecutor(new HealCommand(this));
        getCommand("feed").setExecutor(new FeedCommand(this));
        getCommand("fly").setExecutor(new FlyCommand(this));
        getCommand("hat").setExecutor(new HatCommand(this));
        getCommand("trash").setExecutor(new TrashCommand(this));
        getCommand("workbench").setExecutor(new WorkbenchCommand(this));
        getCommand("enderchest").setExecutor(new EnderchestCommand(this));
        // The same AfkCommand instance handles afk and both afk-zone commands.
        AfkCommand afk = new AfkCommand(this);
        getCommand("afk").setExecutor(afk);
        getCommand("setafkzone").setExecutor(afk);
        getCommand("delafkzone").setExecutor(afk);

        // Five economy command names share one PayCommand. Whether they work depends on economy
        // being non-null after setupEconomy.
        PayCommand pay = new PayCommand(this);
        getCommand("pay").setExecutor(pay);
        getCommand("bal").setExecutor(pay);
        getCommand("balance").setExecutor(pay);
        getCommand("baltop").setExecutor(pay);
        getCommand("payhistory").setExecutor(pay);
        // Register, login, logout and changepassword share one AuthCommand instance.
        AuthCommand auth = new AuthCommand(this);
        getCommand("register").setExecutor(auth);
        getCommand("login").setExecutor(auth);
        getCommand("logout").setExecutor(auth);
        getCommand("changepassword").setExecutor(auth);
    }

    /**
     * Each listener gets the plugin so it can reach the managers through the getters; all are
     * registered in this one pass during onEnable.
     */
    private void registerListeners() {
        Bukkit.getPluginManager().registerEvents(new ChatListener(this), this);
        Bukkit.getPluginManager().registerEvents(new PlayerListener(this), this);
        Bukkit.getPluginManager().registerEvents(new CombatListener(this), this);
        Bukkit.getPluginManager().registerEvents(new AfkListener(this), this);
        Bukkit.getPluginManager().registerEvents(new FriendListener(this), this);
        Bukkit.getPluginManager().registerEvents(new FeatureCommandListener(this), this);
        Bukkit.getPluginManager().registerEvents(new AuthListener(this), this);
        Bukkit.getPluginManager().registerEvents(new MobSpawnSettingsListener(this), this);
    }

    /**
     * PlaceholderAPI is optional, so when it is absent the method returns before SMPCoreExpansion
     * is ever constructed.
     */
    private void registerPlaceholders() {
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") == null) {
            return;
        }

        new SMPCoreExpansion(this).register();
        getLogger().info("PlaceholderAPI placeholders registered.");
    }

    /**
     * Returns null if called before onEnable has run.
     */
    public static DrateTec getInstance() { return instance; }
    /**
     * May return either the internal provider or another plugin's provider, and null when Vault
     * was not found.
     */
    public Economy getEconomy() { return economy; }
    /**
     * Non-null only when this plugin registered its own provider; equal to getEconomy in that
     * case.
     */
    public InternalEconomyProvider getInternalEconomy() { return internalEconomy; }
    public HomeManager getHomeManager() { return homeManager; }
    public WarpManager getWarpManager() { return warpManager; }
    public TpaManager getTpaManager() { return tpaManager; }
    public MsgManager getMsgManager() { return msgManager; }
    public SpawnManager getSpawnManager() { return spawnManager; }
    public AfkManager getAfkManager() { return afkManager; }
    public CombatManager getCombatManager() { return combatManager; }
    public BackManager getBackManager() { return backManager; }
    public IgnoreManager getIgnoreManager() { return ignoreManager; }
    public CooldownManager getCooldownManager() { return cooldownManager; }
    public ChatModeManager getChatModeManager() { return chatModeManager; }
    public FriendManager getFriendManager() { return friendManager; }
    public FeatureManager getFeatureManager() { return featureManager; }
    public SettingsManager getSettingsManager() { return settingsManager; }
    public PayHistoryManager getPayHistoryManager() { return payHistoryManager; }
    public AfkZoneManager getAfkZoneManager() { return afkZoneManager; }
    public TeamManager getTeamManager() { return teamManager; }
    public AuthManager getAuthManager() { return authManager; }
}
