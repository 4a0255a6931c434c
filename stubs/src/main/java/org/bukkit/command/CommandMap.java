// Stand-in for the Paper server API (org.bukkit), written for DrateTec's console server.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Every label the server knows; a label removed from knownCommands is an unknown command. */
public class CommandMap {

    private final Map<String, Command> knownCommands = new HashMap<>();

    /** Enters the name and each alias, plain (if free) and as prefix:label. */
    public void register(String fallbackPrefix, Command command) {
        List<String> labels = new ArrayList<>(command.getAliases());
        labels.add(0, command.getName());
        for (String label : labels) {
            label = label.toLowerCase(Locale.ROOT);
            knownCommands.putIfAbsent(label, command);
            knownCommands.put(fallbackPrefix + ":" + label, command);
        }
    }

    public Command getCommand(String label) { return knownCommands.get(label.toLowerCase(Locale.ROOT)); }

    /** False when no command has the line's label. */
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        Command command = getCommand(parts[0]);
        if (command == null) return false;
        command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        return true;
    }
}
