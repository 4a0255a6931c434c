// Stand-in for the Paper server API (org.bukkit), written for DrateTec's console server.
package org.bukkit.event;

public abstract class Event {}
