// Stand-in for the PlaceholderAPI plug-in (me.clip.placeholderapi), written for DrateTec's console server.
package me.clip.placeholderapi;

import java.util.HashMap;
import java.util.Map;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.plugin.java.JavaPlugin;

/** The "PlaceholderAPI" plug-in; it holds the expansions registered on its server. */
public class PlaceholderAPIPlugin extends JavaPlugin {

    final Map<String, PlaceholderExpansion> expansions = new HashMap<>();
}
