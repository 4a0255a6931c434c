// Stand-in for the Paper server API (org.bukkit), written for DrateTec's console server.
package org.bukkit;

public enum Material {
    AIR, ARROW, BARRIER(true), BELL(true), BLACK_STAINED_GLASS_PANE, BONE, BOOK, COMPARATOR, COMPASS,
    DIAMOND, DIAMOND_HELMET, DIRT(true), EMERALD, END_STONE(true), ENDER_PEARL, GOLD_INGOT,
    GRASS_BLOCK(true), GRAY_BED, GRAY_STAINED_GLASS_PANE, LIME_CONCRETE(true), LIME_DYE,
    LIME_STAINED_GLASS_PANE, MAP, NETHER_STAR, NETHERRACK(true), OAK_SIGN, PAPER, PHANTOM_MEMBRANE,
    PLAYER_HEAD, RED_BED, RED_CONCRETE(true), RED_DYE, RED_STAINED_GLASS_PANE, SKELETON_SKULL,
    STONE(true), TNT(true), WRITABLE_BOOK, YELLOW_STAINED_GLASS_PANE;

    private final boolean solid;

    /**
     * Solidity here is only the flag in the list above; constants without it are never solid.
     */
    Material() { this(false); }
    Material(boolean solid) { this.solid = solid; }

    public boolean isSolid() { return solid; }
    public boolean isAir() { return this == AIR; }
}
