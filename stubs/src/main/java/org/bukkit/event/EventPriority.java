// Stand-in for the Paper server API (org.bukkit), written for DrateTec's console server.
package org.bukkit.event;

/** Handlers run in this order. */
public enum EventPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }
