/*
 * Keeps each player's chat mode in a map, where a player with no entry reads as GLOBAL. Nothing is
 * saved, so modes reset on restart.
 */
package me.dratetec.managers;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Chat mode per player, kept only in memory. */
public class ChatModeManager {

    public enum ChatMode { GLOBAL, LOCAL, NONE }

    private final Map<UUID, ChatMode> modes = new HashMap<>();

    public ChatMode getMode(UUID uuid) { return modes.getOrDefault(uuid, ChatMode.GLOBAL); }

    public void setMode(UUID uuid, ChatMode mode) { modes.put(uuid, mode); }
}
