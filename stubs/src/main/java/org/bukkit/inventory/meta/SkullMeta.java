// Stand-in for the Paper server API (org.bukkit), written for DrateTec's console server.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

public class SkullMeta extends ItemMeta {

    /** Only the skin drawn on the head follows it. */
    public boolean setOwningPlayer(OfflinePlayer owner) { return true; }
}
