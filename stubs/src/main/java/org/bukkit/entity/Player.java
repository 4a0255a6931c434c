// Stand-in for the Paper server API (org.bukkit), written for DrateTec's console server.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import host.ConsoleServer;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/** One stay on the server: a player who quits and joins again is a new Player. */
public class Player implements HumanEntity, OfflinePlayer, CommandSender {

    private final ConsoleServer server;
    private final String name;
    private final UUID uuid;
    private final boolean op;
    private Location location;
    private Player killer;
    private double health = 20;
    private int foodLevel = 20;
    private float saturation = 5;
    private boolean allowFlight;
    private boolean flying;
    private boolean invulnerable;
    private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    private final PlayerInventory inventory = new PlayerInventory();
    private final Inventory enderChest = new Inventory(27, "Ender Chest");
    private InventoryView openView;

    public Player(ConsoleServer server, String name, UUID uuid, boolean op, Location location) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
        this.op = op;
        this.location = location;
    }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return uuid; }
    @Override public boolean isOnline() { return server.getPlayer(uuid) == this; }
    @Override public Player getPlayer() { return isOnline() ? this : null; }
    @Override public void sendMessage(String message) { server.tell(name, message); }
    @Override public boolean hasPermission(String permission) { return server.permits(op, permission); }
    @Override public EntityType getType() { return EntityType.PLAYER; }
    @Override public Location getLocation() { return location.clone(); }
    @Override public World getWorld() { return location.getWorld(); }

    /** Host side: a walk, which is no teleport. */
    public void setLocation(Location location) { this.location = location.clone(); }

    /**
     * Always succeeds and prints the move; Paper's teleport can fail and return false.
     */
    public boolean teleport(Location to) {
        server.print(name + " -> " + to.getWorld().getName() + " " + to.getX() + " " + to.getY() + " " + to.getZ());
        location = to.clone();
        return true;
    }

    public void kickPlayer(String reason) { server.kick(this, reason); }
    public boolean performCommand(String command) { return server.dispatchCommand(this, command); }

    public InventoryView openInventory(Inventory inventory) {
        openView = new InventoryView(inventory, this);
        server.show(openView);
        return openView;
    }

    /**
     * Opens a plain 10-slot inventory and ignores both arguments, where Paper opens a crafting
     * table view.
     */
    public InventoryView openWorkbench(Location location, boolean force) { return openInventory(new Inventory(10, "Crafting")); }
    /** Null while no inventory is open. */
    public InventoryView getOpenInventory() { return openView; }
    public void closeInventory() { openView = null; }
    public PlayerInventory getInventory() { return inventory; }
    public Inventory getEnderChest() { return enderChest; }

    public Player getKiller() { return killer; }
    public void setKiller(Player killer) { this.killer = killer; }
    public double getHealth() { return health; }

    /** Health falling to 0 is a death. */
    public void setHealth(double health) {
        // Any value is accepted here; Paper throws for health below 0 or above the maximum.
        boolean dies = this.health > 0 && health <= 0;
        this.health = health;
        if (dies) server.die(this);
    }

    /**
     * Always a new instance holding 20, whatever attribute is asked for; Paper returns the
     * player's own attribute.
     */
    public AttributeInstance getAttribute(Attribute attribute) { return new AttributeInstance(20); }
    public void setFoodLevel(int foodLevel) { this.foodLevel = foodLevel; }
    public void setSaturation(float saturation) { this.saturation = saturation; }
    public boolean getAllowFlight() { return allowFlight; }
    public void setAllowFlight(boolean allowFlight) { this.allowFlight = allowFlight; }
    public void setFlying(boolean flying) { this.flying = flying; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }
    public Collection<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects.values()); }

    /**
     * The same account counts as equal here even across rejoins; Paper's player also compares
     * entity IDs.
     */
    @Override
    public boolean equals(Object o) { return o instanceof OfflinePlayer p && uuid.equals(p.getUniqueId()); }

    @Override
    public int hashCode() { return uuid.hashCode(); }
}
