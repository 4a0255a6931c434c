// Stand-in for the Paper server API (org.bukkit), written for DrateTec's console server.
package org.bukkit.event.entity;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerDeathEvent extends Event {

    private final Player player;
    private String deathMessage;

    public PlayerDeathEvent(Player player, String deathMessage) {
        this.player = player;
        this.deathMessage = deathMessage;
    }

    public Player getEntity() { return player; }
    public String getDeathMessage() { return deathMessage; }
    /** Null: nobody is told. */
    public void setDeathMessage(String deathMessage) { this.deathMessage = deathMessage; }
}
