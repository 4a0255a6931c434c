// Stand-in for the Paper server API (org.bukkit), written for DrateTec's console server.
package org.bukkit.attribute;

public enum Attribute { MAX_HEALTH }
