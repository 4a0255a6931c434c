/*
 * Tests teleport commands on a scripted TestServer: /tpa and /tpahere with their send, accept and
 * deny confirm menus, delay, expiry, cancellation and auto-accept. It also covers refusals and
 * cooldowns, random teleport, /back, spawn, homes and warps, several of them across a restart. A
 * teleport shows in the output as "Name -> world x y z". Messages whose remaining seconds can vary
 * are checked with regular expressions.
 */
package me.dratetec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TeleportTest {

    @TempDir File dir;

    /**
     * String.matches must match the whole line, so patterns escape brackets and dots. The result
     * is true if any line matches.
     */
    private static boolean has(List<String> out, String regex) {
        return out.stream().anyMatch(l -> l.matches(regex));
    }

    /**
     * Sending and accepting each go through a confirm menu clicked at slot 11. With a 1-second
     * delay nothing moves on accept. After 1.1 seconds Alice lands on Bob at 7 65 7, and /back
     * returns her to her start.
     */
    @Test
    void tpaSendAcceptTeleportsAfterTheDelay() throws Exception {
        TestServer server = new TestServer(dir).config("tpa.teleport-delay-seconds", 1).start();
        List<String> out = server.run("join Alice", "join Bob", "move Bob 7 65 7", "Alice /tpa Bob", "click Alice 11");
        assertTrue(out.contains("11: Send Request | Type: TPA | Target: Bob | Action: Teleport to | Click to send"));
        assertTrue(out.contains("[Alice] [DrateTec] Teleport request sent to Bob."));
        assertTrue(out.contains("[Bob] [DrateTec] Alice sent you a teleport request."));
        assertTrue(out.contains("[Bob] DrateTec » Alice wants to teleport to you. [ACCEPT] [DENY]"));
        out = server.run("Bob /tpaccept", "click Bob 11");
        assertTrue(out.contains("11: Confirm Accept | Request from: Alice | Type: TPA | Click to accept"));
        assertTrue(out.contains("[Alice] [DrateTec] Request accepted. Teleporting in 1s, don't move."));
        assertTrue(out.contains("[Bob] [DrateTec] Alice is teleporting."));
        assertFalse(has(out, "Alice -> .*"));
        out = server.run("wait 1.1", "Alice /back");
        assertEquals(List.of("[Alice] [DrateTec] Teleporting...", "Alice -> world 7.0 65.0 7.0",
                "[Alice] [DrateTec] Teleported to your last location.", "Alice -> world 0.5 65.0 0.5"), out);
    }

    /**
     * With a 1-second timeout Carol's request to Alice expires. Alice's /tpahere asks Bob to come
     * to her, and Bob accepts with /tpconfirm, but his move cancels the delayed teleport. Alice's
     * /tpaccept then finds nothing pending.
     */
    @Test
    void tpaExpiresMoveCancelsDenyTellsSenderAndTpautoAcceptsAtOnce() throws Exception {
        TestServer server = new TestServer(dir).config("tpa.teleport-delay-seconds", 1).config("tpa.cooldown-seconds", 0)
                .config("tpa.timeout-seconds", 1).start();
        List<String> out = server.run("join Alice", "join Bob", "join Carol", "Carol /tpa Alice", "click Carol 11",
                "Alice /tpahere Bob", "click Alice 11", "Bob /tpconfirm", "click Bob 11", "move Bob 3 65 3", "wait 1.1",
                "Alice /tpaccept");
        assertTrue(out.contains("[Bob] [DrateTec] Request accepted. Teleporting in 1s, don't move."));
        assertTrue(out.contains("[Bob] [DrateTec] Teleport cancelled because you moved."));
        assertFalse(has(out, "Bob -> .*"));
        assertTrue(out.contains("[Carol] [DrateTec] Your teleport request expired."));
        assertTrue(out.contains("[Alice] [DrateTec] You have no pending teleport request."));

        // Slot 15 of the send menu cancels, so Bob has nothing to accept. A cooldown of 0 lets
        // Alice send again. In the deny menu, slot 15 confirms the denial and Alice is told.
        out = server.run("Alice /tpa Bob", "click Alice 15", "Bob /tpaccept", "Alice /tpa Bob", "click Alice 11", "Bob /tpdeny",
                "click Bob 15");
        assertTrue(out.contains("[Alice] [DrateTec] Teleport request cancelled."));
        assertTrue(out.contains("[Bob] [DrateTec] You have no pending teleport request."));
        assertTrue(out.contains("[Bob] [DrateTec] Teleport request denied."));
        assertTrue(out.contains("[Alice] [DrateTec] Bob denied your teleport request."));

        // With /tpauto on, the next request is accepted as soon as it is sent, so no "request
        // sent" line appears.
        out = server.run("Bob /tpauto", "wait 0.1", "Alice /tpa Bob", "click Alice 11");
        assertTrue(out.contains("[Bob] [DrateTec] Auto-accept teleport requests: ON"));
        assertTrue(out.contains("[Alice] [DrateTec] Request accepted. Teleporting in 1s, don't move."));
        assertFalse(out.contains("[Alice] [DrateTec] Teleport request sent to Bob."));
    }

    /**
     * Refusals: no name, oneself, and an offline name. Bob turns TPA off in settings slot 13,
     * which blocks /tpahere, then turns it back on. The first /tpa goes out, and the second falls
     * inside the cooldown.
     */
    @Test
    void tpaRefusesNoNameSelfOfflineDisabledTargetCooldownAndCombat() throws Exception {
        TestServer server = new TestServer(dir).start();
        List<String> out = server.run("join Alice", "join Bob", "Alice /tpa", "Alice /tpa Alice", "Alice /tpa Nobody",
                "Bob /settings", "click Bob 13", "Alice /tpahere Bob", "Bob /settings", "click Bob 13",
                "Alice /tpa Bob", "click Alice 11", "Alice /tpa Bob",
                "hit Alice Bob", "Alice /tpa Bob", "Bob /rtp world", "Bob /spawn", "Bob /back", "Bob /home home");
        assertTrue(out.contains("[Alice] Usage: /tpa <player>"));
        assertTrue(out.contains("[Alice] You can't send a teleport request to yourself."));
        assertTrue(out.contains("[Alice] [DrateTec] Nobody is not online."));
        assertTrue(out.contains("[Alice] That player has TPA requests disabled."));
        assertTrue(out.contains("[Bob] [DrateTec] Alice sent you a teleport request."));
        // The remaining cooldown may read 9 or 10 seconds depending on elapsed time and rounding.
        assertTrue(has(out, "\\[Alice\\] \\[DrateTec\\] Wait (9|10)s before teleporting again\\."));
        assertTrue(has(out, "\\[Alice\\] \\[DrateTec\\] You can't teleport in combat\\. Wait 1[45]s\\."));
        // After the hit both players are tagged, so Bob's /rtp, /spawn, /back and /home are each
        // refused.
        assertEquals(4, out.stream().filter(l -> l.matches("\\[Bob\\] \\[DrateTec\\] You can't teleport in combat\\. Wait 1[45]s\\.")).count());
    }

    /**
     * With no delay Alice's accepted request completes at once. Carol's later request to the same
     * target expires after 1 second, and only Carol is told.
     */
    @Test
    void tpaExpiryLeavesANewerRequestToTheSameTargetAlone() throws Exception {
        TestServer server = new TestServer(dir).config("tpa.teleport-delay-seconds", 0).config("tpa.timeout-seconds", 1).start();
        List<String> out = server.run("join Alice", "join Bob", "join Carol", "Alice /tpa Bob", "click Alice 11", "Bob /tpaccept",
                "click Bob 11", "Carol /tpa Bob", "click Carol 11", "wait 1.5");
        assertFalse(out.contains("[Alice] [DrateTec] Your teleport request expired."));
        assertTrue(out.contains("[Carol] [DrateTec] Your teleport request expired."));
    }

    /**
     * An unknown world is refused, and slot 10 of the menu lists the overworld. The landing has y
     * 65, and x and z each have an absolute value from 500 up to 5000. x and z are floored to
     * match the whole-number coordinates in the message.
     */
    @Test
    void rtpMenuLandsOnASafeSpotThenCoolsDown() throws Exception {
        TestServer server = new TestServer(dir).start();
        List<String> out = server.run("join Alice", "Alice /rtp nope", "Alice /rtp", "click Alice 10");
        assertTrue(out.contains("[Alice] World not found: nope"));
        assertTrue(out.contains("10: world | Environment: NORMAL | Click to random teleport"));
        assertTrue(out.contains("[Alice] [DrateTec] Searching for a safe spot..."));
        String[] at = out.stream().filter(l -> l.startsWith("Alice -> world ")).findFirst().orElseThrow().split(" ");
        int x = (int) Math.floor(Double.parseDouble(at[3])), z = (int) Math.floor(Double.parseDouble(at[5]));
        assertEquals("65.0", at[4]);
        assertTrue(Math.abs(x) >= 500 && Math.abs(x) < 5000 && Math.abs(z) >= 500 && Math.abs(z) < 5000, out.toString());
        assertTrue(out.contains("[Alice] [DrateTec] Teleported to " + x + ", 65, " + z + " in world."));
        // A second /rtp falls inside the 29 to 30 second cooldown. subList(1, 3) skips that
        // refusal to check that /back returns Alice to her start.
        out = server.run("Alice /rtp world", "Alice /back");
        assertTrue(has(out, "\\[Alice\\] \\[DrateTec\\] Wait (29|30)s before teleporting again\\."));
        assertEquals(List.of("[Alice] [DrateTec] Teleported to your last location.", "Alice -> world 0.5 65.0 0.5"), out.subList(1, 3));
    }

    /**
     * /back with no history is refused. After Bob dies at 5 65 5, /back goes there, and a second
     * /back swaps back to where the first one started.
     */
    @Test
    void backReturnsToTheDeathSpotThenSwaps() throws Exception {
        TestServer server = new TestServer(dir).start();
        List<String> out = server.run("join Bob", "Bob /back", "move Bob 5 65 5", "die Bob", "Bob /back", "Bob /back");
        assertTrue(out.contains("[Bob] [DrateTec] No location to go back to."));
        assertEquals(List.of("Bob -> world 5.0 65.0 5.0", "Bob -> world 0.5 65.0 0.5"), out.stream().filter(l -> l.startsWith("Bob -> ")).toList());
    }

    /**
     * Only an operator may set spawn, and /spawn first goes to 0.5 65 0.5. Alice sets it at 10 65
     * -3, and Bob lands there after the restart.
     */
    @Test
    void setspawnIsForOperatorsAndSurvivesRestart() throws Exception {
        TestServer server = new TestServer(dir).start();
        List<String> out = server.run("join Alice op", "join Bob", "Bob /setspawn", "move Bob 2 65 2", "Bob /spawn",
                "move Alice 10 65 -3", "Alice /setspawn");
        assertTrue(out.contains("[Bob] [DrateTec] You don't have permission to do that."));
        assertTrue(out.contains("[Bob] [DrateTec] Teleported to spawn."));
        assertTrue(out.contains("Bob -> world 0.5 65.0 0.5"));
        assertTrue(out.contains("[Alice] [DrateTec] Spawn set."));
        server.restart();
        assertTrue(server.run("join Bob", "Bob /spawn").contains("Bob -> world 10.0 65.0 -3.0"));
    }

    /**
     * The empty homes menu shows slot 22. The emerald in slot 49 saves the current spot as "home".
     * A left click on slot 10 teleports there, and a right click deletes the home.
     */
    @Test
    void homesMenuSetsTeleportsAndDeletes() throws Exception {
        TestServer server = new TestServer(dir).start();
        List<String> out = server.run("join Bob", "Bob /homes", "move Bob 4 65 4", "click Bob 49", "move Bob 9 65 9", "click Bob 10");
        assertTrue(out.contains("22: No Homes Set | Click the emerald below to set one."));
        assertTrue(out.contains("[Bob] [DrateTec] Home home set."));
        assertTrue(out.contains("10: home | World: world | XYZ: 4, 65, 4 |  | Left click to teleport | Right click to delete"));
        assertTrue(out.contains("Bob -> world 4.0 65.0 4.0"));
        out = server.run("Bob /homes", "click Bob 10 right");
        assertTrue(out.contains("[Bob] [DrateTec] Home home deleted."));
        assertTrue(out.contains("22: No Homes Set | Click the emerald below to set one."));
    }

    /**
     * Bob, not an operator, may keep one home. /sethome with no name makes "home", "base" is
     * refused, and setting "home" again moves it to 3 65 3, hence two "set" lines. Alice as an
     * operator has no limit. /home c after deletion gives the same not-found message as the second
     * /delhome.
     */
    @Test
    void homeLimitHoldsForPlayersNotOperatorsAndHomesSurviveRestart() throws Exception {
        TestServer server = new TestServer(dir).start();
        List<String> out = server.run("join Alice op", "join Bob", "Bob /sethome", "Bob /sethome base", "move Bob 3 65 3",
                "Bob /sethome home", "Alice /sethome a", "Alice /sethome b", "Alice /sethome c", "Alice /delhome c",
                "Alice /delhome c", "Alice /home c");
        assertTrue(out.contains("[Bob] [DrateTec] You can only set 1 home(s)."));
        assertEquals(2, out.stream().filter("[Bob] [DrateTec] Home home set."::equals).count());
        assertTrue(out.contains("[Alice] [DrateTec] Home c set."));
        assertTrue(out.contains("[Alice] [DrateTec] Home c deleted."));
        assertEquals(2, out.stream().filter("[Alice] [DrateTec] Home c not found."::equals).count());
        // After the restart Alice's menu counts her two homes a and b against an unlimited cap,
        // and Bob's home is at its last spot.
        server.restart();
        out = server.run("join Alice op", "join Bob", "Alice /homes", "Bob /home home");
        assertTrue(out.contains("49: Set Home Here | Homes: 2/unlimited | Default players can set 1 home. | Click to save your current location."));
        assertTrue(out.contains("Bob -> world 3.0 65.0 3.0"));
    }

    /**
     * /warps with no warps gives its own message. /setwarp needs a name and operator rights, but
     * any player may /warp. The list shows shop and mine in the order they were set, and after the
     * restart only shop remains.
     */
    @Test
    void warpsSetListTeleportDeleteAndSurviveRestart() throws Exception {
        TestServer server = new TestServer(dir).start();
        List<String> out = server.run("join Alice op", "join Bob", "Alice /warps", "move Alice 6 65 6", "Alice /setwarp shop",
                "Alice /setwarp mine", "Alice /setwarp", "Bob /setwarp x", "Bob /warp shop", "Bob /warp nope", "Alice /warps",
                "Alice /delwarp mine", "Alice /delwarp mine");
        assertTrue(out.contains("[Alice] [DrateTec] No warps have been set."));
        assertTrue(out.contains("[Alice] Usage: /setwarp <name>"));
        assertTrue(out.contains("[Bob] [DrateTec] You don't have permission to do that."));
        assertTrue(out.contains("[Bob] [DrateTec] Teleported to warp shop."));
        assertTrue(out.contains("Bob -> world 6.0 65.0 6.0"));
        assertTrue(out.contains("[Bob] [DrateTec] Warp nope not found."));
        assertTrue(out.contains("[Alice] [DrateTec] Warps: shop, mine"));
        assertTrue(out.contains("[Alice] [DrateTec] Warp mine deleted."));
        assertTrue(out.contains("[Alice] [DrateTec] Warp mine not found."));
        server.restart();
        out = server.run("join Bob", "Bob /warp shop", "Bob /warps");
        assertTrue(out.contains("Bob -> world 6.0 65.0 6.0"));
        assertTrue(out.contains("[Bob] [DrateTec] Warps: shop"));
    }
}
