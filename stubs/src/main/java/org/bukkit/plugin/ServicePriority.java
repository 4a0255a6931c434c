// Stand-in for the Paper server API (org.bukkit), written for DrateTec's console server.
package org.bukkit.plugin;

public enum ServicePriority { Lowest, Low, Normal, High, Highest }
