// Stand-in for the Paper server API (org.bukkit), written for DrateTec's console server.
package org.bukkit.command;

import java.util.List;

public abstract class Command {

    private final String name;
    private final List<String> aliases;

    protected Command(String name, List<String> aliases) {
        this.name = name;
        this.aliases = aliases;
    }

    /** The declared name, whichever label was typed. */
    public String getName() { return name; }
    public List<String> getAliases() { return aliases; }

    /** Whoever removes the labels from the map's knownCommands does the real work. */
    public boolean unregister(CommandMap commandMap) { return true; }

    public abstract boolean execute(CommandSender sender, String label, String[] args);
}
