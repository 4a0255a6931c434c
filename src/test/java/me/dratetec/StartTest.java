/*
 * Starts the plugin with auth on and checks that each command declared in the built plugin.yml has
 * an executor. It then stores a home, a warp, money, an ignore, a friendship, a team and two
 * passwords. After a restart it checks that each of them is still in effect.
 */
package me.dratetec;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

class StartTest {

    @TempDir File dir;

    @Test
    void enablesWithEveryCommandBoundAndKeepsDataOverRestart() throws IOException {
        // With auth on, no feature is off, so no command is removed from the map.
        TestServer server = new TestServer(dir).config("features.auth.enabled", true).start();
        Map<String, Object> commands;
        try (Reader reader = new FileReader("target/classes/plugin.yml")) {
            // Reads the commands section of the plugin.yml in the build output, so the check
            // follows whatever the build declares.
            commands = (Map<String, Object>) new Yaml().<Map<String, Object>>load(reader).get("commands");
        }
        JavaPlugin plugin = (JavaPlugin) Bukkit.getPluginManager().getPlugin("DrateTec");
        // Each declared name must have an executor, so a command that is declared but never bound
        // fails here with its name as the message.
        for (String name : commands.keySet()) {
            PluginCommand command = plugin.getCommand(name);
            assertNotNull(command.getExecutor(), name);
        }
        assertTrue(server.file("config.yml").exists());

        server.run("join Alice op", "Alice /register pw pw", "join Bob", "Bob /register pw pw",
                "Alice /sethome base", "Alice /setwarp shop", "eco Alice 50", "Bob /ignore Alice",
                "Alice /friend add Bob", "Bob /friend accept", "Alice /team create Reds");

        server.restart();
        List<String> out = server.run("join Alice op", "Alice /login pw", "join Bob", "Bob /login pw", "move Alice 9 65 9",
                "Alice /home base", "Alice /warp shop", "Alice /bal", "Alice /msg Bob hi", "Alice /friend", "Alice /team");
        // Alice moves to 9 65 9 first, so the teleport to 0.5 65 0.5, where she set "base" right
        // after joining, shows the home was read back.
        assertTrue(out.contains("Alice -> world 0.5 65.0 0.5"), out::toString);
        assertTrue(out.contains("[Alice] [DrateTec] Teleported to warp shop."));
        assertTrue(out.contains("[Alice] [DrateTec] Balance of Alice: $50.00"));
        // Bob's ignore of Alice is still in force after the restart.
        assertTrue(out.contains("[Alice] [DrateTec] That player is ignoring you."));
        assertTrue(out.contains("0: Bob | Online | Last seen: Online now |  | Left click to send message | Right click to remove friend"), out::toString);
        assertTrue(out.contains("9: Alice | Owner | Online"));
    }
}
