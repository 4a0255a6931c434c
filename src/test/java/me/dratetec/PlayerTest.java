/*
 * Tests player features through a scripted TestServer. These include the /features menu that turns
 * a feature group off and on, the settings menu, toggle commands and their configured command
 * hooks, and phantom and hostile-mob spawn blocking. They also include utility commands, AFK
 * detection with shield, rewards and kick, AFK zones, and combat tagging. "wait" lines let timed
 * behaviour happen, and restarts check that toggles were saved. Expected output is matched exactly
 * or by prefix where a line ends in varying text.
 */
package me.dratetec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlayerTest {

    @TempDir File dir;

    /**
     * Disabling Utilities in slot 23 blocks its commands for players at once, for both /heal and
     * the namespaced /dratetec:ec. The console can still heal.
     */
    @Test
    void featuresMenuBlocksAtOnceAndRemovesCommandsAtRestart() {
        TestServer server = new TestServer(dir).start();
        List<String> out = server.run("join Alice op", "join Bob", "Bob /features", "Alice /features", "click Alice 23",
                "Alice /heal", "Alice /dratetec:ec", "console heal Alice");
        assertTrue(out.containsAll(List.of("[Bob] [DrateTec] You don't have permission to do that.",
                "[Alice] [DrateTec] Feature Utilities is now disabled.", "[Console] [DrateTec] Healed Alice.")));
        assertTrue(out.stream().anyMatch(l -> l.startsWith("23: Utilities | Disabled | Commands: /heal, /feed")));
        assertEquals(2, out.stream().filter("[Alice] [DrateTec] That feature is disabled."::equals).count());

        // After this restart the disabled feature's commands are gone: heal from the console and
        // /wb and /heal from Alice give Unknown command. Turning the feature back on does not
        // bring them back until the next restart.
        server.restart();
        out = server.run("join Alice op", "console heal Alice", "Alice /wb", "Alice /features", "click Alice 23", "Alice /heal");
        assertTrue(out.containsAll(List.of("[Console] Unknown command", "[Alice] [DrateTec] Feature Utilities is now enabled.")));
        assertEquals(2, out.stream().filter("[Alice] Unknown command"::equals).count());

        server.restart();
        assertTrue(server.run("join Alice op", "Alice /heal").contains("[Alice] [DrateTec] You have been healed."));
    }

    /**
     * The scoreboard "on" hook lists a console command, a player command and one with no prefix.
     * The output shows the unprefixed hat command running as Alice.
     */
    @Test
    void settingsMenuAndCommandsToggleRunHooksAndBlockSpawnsOverRestart() throws IOException {
        TestServer server = new TestServer(dir)
                .config("settings.command-hooks.scoreboard.on", List.of("console: feed {player}", "player: fly", "hat")).start();
        List<String> out = server.run("join Alice op", "Alice /settings", "click Alice 10", "click Alice 16",
                "Alice /scoreboardtoggle on", "Alice /payments off");
        assertTrue(out.containsAll(List.of("[Alice] [DrateTec] Private Messages is now OFF.",
                "10: Private Messages | Disabled | Allow players to send you /msg. | Command: /settings |  | Click to toggle",
                "[Alice] [DrateTec] Scoreboard is now OFF.", "[Console] [DrateTec] Fed Alice.",
                "[Alice] [DrateTec] Flight enabled.", "[Alice] [DrateTec] Hold an item to wear it as a hat.",
                "[Alice] [DrateTec] Scoreboard is now ON.", "[Alice] [DrateTec] Payments is now OFF.")));
        // The "toggle saved, add commands" hint appears only once across the two scoreboard
        // toggles, the menu click and the command.
        assertEquals(1, out.stream().filter(l -> l.startsWith("[Alice] [DrateTec] Scoreboard toggle saved. Add commands")).count());

        // Phantom spawning and the hostile-mob blocker are separate switches. Turning phantoms off
        // leaves zombies alone.
        assertEquals(List.of("spawn allowed"), server.run("mob PHANTOM 10 65 10"));
        assertEquals(List.of("[Alice] [DrateTec] Phantom Spawning is now OFF."), server.run("Alice /phantom off"));
        assertEquals(List.of("spawn cancelled"), server.run("mob PHANTOM 10 65 10"));
        assertEquals(List.of("spawn allowed"), server.run("mob ZOMBIE 10 65 10"));
        // The blocker cancels a zombie at 10 65 10 but not one at 200 65 10, and it never stops a
        // cow. This test reaches the same toggle by both spellings, /disbalemodspawing here and
        // /disablemobspawning later.
        assertEquals(List.of("[Alice] [DrateTec] Hostile Mob Blocker is now ON."), server.run("Alice /disbalemodspawing ON"));
        assertEquals(List.of("spawn cancelled"), server.run("mob ZOMBIE 10 65 10"));
        assertEquals(List.of("spawn allowed"), server.run("mob ZOMBIE 200 65 10"));
        assertEquals(List.of("spawn allowed"), server.run("mob COW 10 65 10"));

        // After the restart both blocks still apply, so the saved switches are read back.
        server.restart();
        server.run("join Alice op");
        assertEquals(List.of("spawn cancelled"), server.run("mob SKELETON 10 65 10"));
        assertEquals(List.of("spawn cancelled"), server.run("mob PHANTOM 10 65 10"));
        // An argument other than on or off still toggles the switch, with a warning.
        assertEquals(List.of("[Alice] Use on/off next time. Toggled for now.", "[Alice] [DrateTec] Hostile Mob Blocker is now OFF."),
                server.run("Alice /disablemobspawning maybe"));
        assertEquals(List.of("spawn allowed"), server.run("mob ZOMBIE 10 65 10"));
        assertEquals(List.of("[Alice] [DrateTec] Phantom Spawning is now ON."), server.run("Alice /phantom"));
        assertEquals(List.of("spawn allowed"), server.run("mob PHANTOM 10 65 10"));
    }

    /**
     * subList(3, ...) skips the lines printed by the two joins. "/fly alice" in lower case toggles
     * Alice's own flight. A non-operator is denied /heal and /fly on others, but may use /trash,
     * /craft and /ec. The console needs a name for heal. The second /hat finds the hand empty
     * because the helmet went to Alice's head.
     */
    @Test
    void utilitiesForSelfAndOthers() {
        TestServer server = new TestServer(dir).start();
        List<String> out = server.run("join Alice op", "join Bob", "Alice /heal", "Alice /heal Bob", "Alice /feed", "Alice /feed Bob",
                "Alice /fly", "Alice /fly", "Alice /fly Bob", "Alice /fly alice", "Alice /heal Nobody", "Alice /feed Nobody",
                "Alice /fly Nobody", "Bob /heal", "Bob /fly Alice", "console heal", "Alice /hat", "give Alice DIAMOND_HELMET",
                "Alice /hat", "Alice /hat", "Bob /trash", "Bob /craft", "Bob /ec");
        String none = "[Alice] [DrateTec] Nobody is not online.", denied = "[Bob] [DrateTec] You don't have permission to do that.",
                empty = "[Alice] [DrateTec] Hold an item to wear it as a hat.";
        assertEquals(List.of("[Alice] [DrateTec] You have been healed.", "[Alice] [DrateTec] Healed Bob.",
                "[Alice] [DrateTec] You have been fed.", "[Alice] [DrateTec] Fed Bob.",
                "[Alice] [DrateTec] Flight enabled.", "[Alice] [DrateTec] Flight disabled.",
                "[Alice] [DrateTec] Flight enabled for Bob.", "[Bob] [DrateTec] Flight enabled.", "[Alice] [DrateTec] Flight enabled.",
                none, none, none, denied, denied, "[Console] [DrateTec] Only players can use this command.",
                empty, "[Alice] [DrateTec] Enjoy your new hat!", empty,
                "Bob opened: [Trash] Items are deleted on close", "[Bob] [DrateTec] Put anything you want to throw away in the trash.",
                "Bob opened: Crafting", "[Bob] [DrateTec] Opened a workbench.",
                "Bob opened: Ender Chest", "[Bob] [DrateTec] Opened your ender chest."), out.subList(3, out.size()));
    }

    /**
     * The idle timer starts AFK after 1 second, the shield comes on after 2 seconds of AFK, the
     * kick follows at 4 seconds, and the reward tier pays every second without needing movement.
     * After 2.3 seconds both players are AFK. Bob's move clears his AFK before his shield ever
     * came on, so he gets no "shield off" line.
     */
    @Test
    void afkAfterIdleShieldRewardAndKick() throws IOException {
        TestServer server = new TestServer(dir).config("afk.auto-afk-seconds", 1).config("afk.shield-enabled", true)
                .config("afk.shield-delay-seconds", 2).config("afk.kick-afk-seconds", 4)
                .config("afk.rewards.require-movement", false)
                .config("afk.rewards.tiers", List.of(Map.of("id", "t1", "interval-seconds", 1,
                        "commands", List.of("feed {player}"), "notify", "&aReward {player}!"))).start();
        List<String> out = server.run("join Alice", "join Bob", "wait 2.3", "move Bob 3 65 3");
        assertTrue(out.containsAll(List.of("[Bob] [MEMBER] Alice is now AFK.", "[Console] [MEMBER] Bob is now AFK.",
                "[Alice] [MEMBER] Bob is no longer AFK.")));
        assertFalse(out.contains("[Bob] [DrateTec] AFK shield off."));
        // At 3.1 seconds Alice's shield is on and Bob's hit on her is cancelled. By 5.3 seconds
        // she has been fed and rewarded and then kicked, while Bob, who moved, stays.
        assertEquals(List.of("[Alice] [DrateTec] AFK shield on: you take no damage while AFK.", "hit cancelled"),
                server.run("wait 0.8", "hit Bob Alice"));
        out = server.run("wait 2.2");
        assertTrue(out.containsAll(List.of("[Console] [DrateTec] Fed Alice.", "[Alice] [DrateTec] Reward Alice!",
                "Alice kicked: You were kicked for being AFK.")));
        assertFalse(out.contains("Bob kicked: You were kicked for being AFK."));
    }

    /**
     * Only operators may set or delete zones. The zone saved as "Pool" is listed and used as
     * "pool". /delafkzone needs a name and reports an unknown one. A plain player may left-click a
     * zone in the /afk menu to teleport.
     */
    @Test
    void afkZonesSetTeleportAndDelete() {
        TestServer server = new TestServer(dir).start();
        List<String> out = server.run("join Alice op", "join Bob", "Bob /setafkzone x", "move Alice 20 65 -7", "Alice /setafkzone Pool",
                "Alice /delafkzone", "Alice /delafkzone nope", "Bob /afk", "click Bob 10");
        assertTrue(out.containsAll(List.of("[Bob] [DrateTec] You don't have permission to do that.",
                "[Alice] [DrateTec] AFK zone Pool saved.", "[Alice] Usage: /delafkzone <name>", "[Alice] [DrateTec] AFK zone nope not found.",
                "10: pool | World: world | XYZ: 20, 65, -7 |  | Left click to teleport | Right click to delete",
                "Bob -> world 20.0 65.0 -7.0", "[Bob] [DrateTec] Teleported to AFK zone pool.")));
        // Bob's /back returns him to spawn from the zone. His right-click delete is refused, but
        // Alice's works and leaves the empty-zone item in slot 22.
        out = server.run("Bob /back", "Bob /afk", "click Bob 10 right", "Alice /afk", "click Alice 10 right");
        assertTrue(out.containsAll(List.of("Bob -> world 0.5 65.0 0.5", "[Bob] [DrateTec] You don't have permission to do that.",
                "[Alice] [DrateTec] AFK zone pool deleted.", "22: No AFK Zones Set | Admins can create one with: | /setafkzone zone1")));
    }

    /**
     * One hit tags both the attacker Bob and the victim Alice, and Bob's /spawn is refused.
     * Alice's quit during combat is announced to Carol and the console, and she is not killed.
     * After the 1-second tag runs out, Bob's /spawn works and his quit is not announced.
     */
    @Test
    void combatTagsBothRefusesTeleportExpiresAndLogoutIsTold() throws IOException {
        TestServer server = new TestServer(dir).config("combat.tag-duration-seconds", 1).start();
        List<String> out = server.run("join Alice", "join Bob", "join Carol", "hit Alice Bob", "Bob /spawn", "quit Alice");
        assertTrue(out.containsAll(List.of("[Bob] [DrateTec] You are in combat with Alice. Don't log out!",
                "[Alice] [DrateTec] You are in combat with Bob. Don't log out!", "[Carol] Alice logged out during combat!",
                "[Console] Alice logged out during combat!")));
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[Bob] [DrateTec] You can't teleport in combat. Wait ")));
        assertFalse(out.stream().anyMatch(l -> l.contains("Alice died") || l.startsWith("Bob ->")));
        out = server.run("wait 1.1", "Bob /spawn", "quit Bob");
        assertTrue(out.containsAll(List.of("[Bob] [DrateTec] You are no longer in combat.", "Bob -> world 0.5 65.0 0.5")));
        assertFalse(out.contains("[Carol] Bob logged out during combat!"));

        // The config is changed before the restart, and with kill-on-logout on, Bob quitting while
        // tagged dies at Alice's hand.
        server.config("combat.kill-on-logout", true).restart();
        out = server.run("join Alice", "join Bob", "hit Alice Bob", "quit Bob");
        assertTrue(out.containsAll(List.of("[Alice] Bob logged out during combat!", "[Alice] » Bob was slain by Alice")));
    }

    /**
     * With a 1-second tag, hits at 0 and 0.6 seconds mean Bob is still tagged at 1.2 seconds. The
     * second hit restarted the full second instead of keeping the first expiry.
     */
    @Test
    void aSecondHitKeepsTheTagItsFullTime() throws IOException {
        TestServer server = new TestServer(dir).config("combat.tag-duration-seconds", 1).start();
        List<String> out = server.run("join Alice", "join Bob", "hit Alice Bob", "wait 0.6", "hit Alice Bob", "wait 0.6", "Bob /spawn");
        assertFalse(out.contains("[Bob] [DrateTec] You are no longer in combat."));
        assertTrue(out.get(out.size() - 1).startsWith("[Bob] [DrateTec] You can't teleport in combat."));
    }
}
