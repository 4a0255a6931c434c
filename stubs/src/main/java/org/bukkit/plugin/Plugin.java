// Stand-in for the Paper server API (org.bukkit), written for DrateTec's console server.
package org.bukkit.plugin;

import java.util.logging.Logger;

public interface Plugin {
    String getName();
    Logger getLogger();
}
