// Stand-in for the Paper server API (org.bukkit), written for DrateTec's console server.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/** A flat world: solid ground up to y 64, air above, spawn at 0.5 65 0.5. */
public class World {

    public enum Environment { NORMAL, NETHER, THE_END }

    private static final int GROUND = 64;

    private final String name;
    private final Environment environment;

    public World(String name, Environment environment) {
        this.name = name;
        this.environment = environment;
    }

    public String getName() { return name; }
    public Environment getEnvironment() { return environment; }
    public Location getSpawnLocation() { return new Location(this, 0.5, GROUND + 1, 0.5); }
    /**
     * Height range and highest block are fixed here for every environment and column, while on
     * Paper a nether or end world has its own range and terrain.
     */
    public int getMinHeight() { return -64; }
    public int getMaxHeight() { return 320; }
    public int getHighestBlockYAt(int x, int z) { return GROUND; }

    public Block getBlockAt(int x, int y, int z) {
        if (y < getMinHeight() || y > GROUND) return new Block(Material.AIR);
        return new Block(switch (environment) {
            case NETHER -> Material.NETHERRACK;
            case THE_END -> Material.END_STONE;
            default -> Material.GRASS_BLOCK;
        });
    }

    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (Player p : Bukkit.getOnlinePlayers()) if (p.getWorld() == this) players.add(p);
        return players;
    }

    /** Only a client would draw it. */
    public void spawnParticle(Particle particle, double x, double y, double z, int count,
                              double offsetX, double offsetY, double offsetZ, double extra) {}
}
