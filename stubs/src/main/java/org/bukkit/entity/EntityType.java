// Stand-in for the Paper server API (org.bukkit), written for DrateTec's console server.
package org.bukkit.entity;

public enum EntityType { PLAYER, ZOMBIE, SKELETON, CREEPER, SPIDER, PHANTOM, COW, PIG }
