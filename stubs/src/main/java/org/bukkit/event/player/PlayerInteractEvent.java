// Stand-in for the Paper server API (org.bukkit), written for DrateTec's console server.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerInteractEvent extends PlayerEvent {

    public PlayerInteractEvent(Player player) { super(player); }
}
