// Stand-in for the Paper server API (org.bukkit), written for DrateTec's console server.
package org.bukkit.entity;

/** Hostile mobs such as zombies; a phantom is not one. */
public interface Monster extends Entity {}
