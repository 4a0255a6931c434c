/*
 * Tests the chat features end to end: each test starts a TestServer, feeds it scripted lines, and
 * checks the output lines it returns. The scripted lines include joins, moves, deaths, clicks on
 * menu slots and commands typed by players. A line sent to a player starts with that player's name
 * in brackets, so one player's view can be filtered out with a prefix such as "[Bob]". The tests
 * cover join, death and quit notices, private messages with social spy, ignore lists, chat modes,
 * staff chat, friends and teams. Some tests restart the server to check that settings and
 * relations were saved.
 */
package me.dratetec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChatTest {

    /**
     * JUnit injects a new empty directory for each test, so no saved data carries over from one
     * test into another.
     */
    @TempDir File dir;

    /**
     * Keeps, in order, the output lines that contain part; an empty list means nothing matched. It
     * serves both to assert exactly what one player saw and to count how often one message
     * appeared.
     */
    private static List<String> lines(List<String> out, String part) {
        return out.stream().filter(l -> l.contains(part)).toList();
    }

    /**
     * Bob turns server messages off before Carol arrives. Alice still sees Carol join, die, kill
     * Alice and leave. Carol's /back after dying takes her to her death spot at 10 65 -3, not to
     * where she joined.
     */
    @Test
    void noticesReachOnlyPlayersWithServerMessagesOnAndDeathIsKeptForBack() {
        TestServer server = new TestServer(dir).start();
        server.run("join Alice", "join Bob");
        List<String> out = server.run("Bob /servermessages off", "join Carol",
                "move Carol 10 65 -3", "die Carol", "die Alice Carol", "Carol /back", "quit Carol");
        assertTrue(out.containsAll(List.of("[Alice] [+] [MEMBER] Carol joined", "[Alice] » Carol died",
                "[Alice] » Alice was slain by Carol", "Carol -> world 10.0 65.0 -3.0", "[Alice] [-] [MEMBER] Carol left")));
        // Comparing Bob's whole view with a list, rather than using contains, proves that none of
        // Carol's join, death or quit notices reached him.
        assertEquals(List.of("[Bob] [DrateTec] Server Messages is now OFF."), lines(out, "[Bob]"));
    }

    /**
     * Exercises /msg and its aliases /tell, /w and /pm, and /r answering the last sender. Spy
     * joins as an operator with /socialspy on, so Spy gets a [SPY] copy of private messages
     * between other players.
     */
    @Test
    void privateMessagesThroughEveryAliasReplyAndSpy() {
        TestServer server = new TestServer(dir).start();
        List<String> out = server.run("join Alice", "join Bob", "join Spy op", "Spy /socialspy", "Alice /msg Bob hi there",
                "Bob /r back", "Alice /tell Bob t", "Alice /w Bob w", "Alice /pm Bob p", "Spy /msg Bob s");
        assertTrue(out.containsAll(List.of("[Alice] [✉] You → Bob: hi there", "[Bob] [✉] Alice → You: hi there",
                "[Spy] [SPY] Alice → Bob: hi there", "[Alice] [✉] Bob → You: back", "[Spy] [SPY] Bob → Alice: back",
                "[Bob] [✉] Alice → You: t", "[Bob] [✉] Alice → You: w", "[Bob] [✉] Alice → You: p", "[Bob] [✉] Spy → You: s")));
        // The spy gets no [SPY] copy of a message it sent itself: a copy of "Spy /msg Bob s" would
        // read "[Spy] [SPY] Spy → Bob: s".
        assertEquals(List.of(), lines(out, "[SPY] Spy"));
    }

    /**
     * Runs the refusals in turn: /r with no earlier contact, /msg with no text, messaging oneself,
     * and ignoring oneself. Bob then turns private messages off in settings slot 10. Bob can still
     * send to Alice while his own messages are off. After Bob ignores Alice, her /r is refused,
     * and once she quits, Bob's /r finds his last contact offline.
     */
    @Test
    void privateMessageRefusalsAndIgnoreKeptOverRestart() {
        TestServer server = new TestServer(dir).start();
        List<String> out = server.run("join Alice", "join Bob", "Alice /r hi", "Alice /msg Bob", "Alice /msg Alice hi",
                "Bob /ignore Bob", "Bob /settings", "click Bob 10", "Alice /msg Bob a", "Bob /msg Alice b",
                "Bob /ignore Alice", "Alice /r c", "quit Alice", "Bob /r d");
        assertTrue(out.containsAll(List.of("[Alice] [DrateTec] You have nobody to reply to.", "[Alice] Usage: /msg <player> <message>",
                "[Alice] You can't message yourself.", "[Bob] [DrateTec] You can't ignore yourself.",
                "[Alice] That player has private messages disabled.", "[Alice] [✉] Bob → You: b",
                "[Bob] [DrateTec] You are now ignoring Alice.", "[Alice] [DrateTec] That player is ignoring you.",
                "[Bob] [DrateTec] your last contact is not online.")));
        // Each refusal must appear exactly once more after the restart, so the two messages there
        // get different refusals on either side of Bob's second /ignore. Either way the ignore
        // check comes before the private-message setting, and no message from Alice ever reaches
        // Bob.
        server.restart();
        out.addAll(server.run("join Alice", "join Bob", "Alice /msg Bob e", "Bob /ignore Alice", "Alice /msg Bob f"));
        assertEquals(2, lines(out, "[Alice] [DrateTec] That player is ignoring you.").size());
        assertEquals(2, lines(out, "[Alice] That player has private messages disabled.").size());
        assertEquals(List.of(), lines(out, "[Bob] [✉] Alice"));
    }

    /**
     * Bob picks Local chat in /chat slot 13. Alice at x 256.5 is exactly 256 blocks from the x 0.5
     * where players start, and she hears "near" but not "far" from x 257, so a distance equal to
     * the limit counts as in range. After /globalchat, Carol hears "all" even in the nether. Her
     * pick in slot 15 then keeps Alice's public lines from her. /staffchat toggles staff mode on
     * and off, while /sc sends one staff line and leaves "again" public.
     */
    @Test
    void chatModesFromTheMenuGlobalChatAndStaffChat() {
        TestServer server = new TestServer(dir).start();
        List<String> out = server.run("join Alice op", "join Bob", "join Carol", "Bob /chat", "click Bob 13",
                "move Alice 256.5 65 0.5", "move Carol 0 65 0 world_nether", "Bob near", "move Alice 257 65 0.5", "Bob far",
                "Bob /globalchat", "Bob all", "Carol /chat", "click Carol 15", "Alice hi", "Alice /staffchat", "Alice secret",
                "Alice /staffchat", "Bob /sc x", "Alice /sc one", "Alice again");
        assertTrue(out.containsAll(List.of("[Bob] [DrateTec] Chat mode set to Local (256 blocks).",
                "13: Local Chat | Only players within 256 blocks | can see your messages. |  | » Currently selected",
                "[Alice] [STAFF] Alice: secret", "[Bob] [DrateTec] You don't have permission to do that.", "[Alice] [STAFF] Alice: one")));
        // The exact list of public lines ("] <") fixes who heard each message, and shows that no
        // staff line ever appears as public chat.
        assertEquals(List.of("[Alice] <Bob> near", "[Bob] <Bob> near", "[Bob] <Bob> far", "[Alice] <Bob> all", "[Bob] <Bob> all",
                "[Carol] <Bob> all", "[Alice] <Alice> hi", "[Bob] <Alice> hi", "[Alice] <Alice> again", "[Bob] <Alice> again"),
                lines(out, "] <"));
    }

    /**
     * Carol ignores Alice, so "hi" reaches only Alice and Bob. Bob then turns public chat off in
     * settings slot 11, and his own "hey" is refused instead of sent.
     */
    @Test
    void publicChatSettingAndIgnoredSendersHidden() {
        TestServer server = new TestServer(dir).start();
        List<String> out = server.run("join Alice", "join Bob", "join Carol", "Carol /ignore Alice", "Alice hi",
                "Bob /settings", "click Bob 11", "Bob hey");
        assertEquals(List.of("[Alice] <Alice> hi", "[Bob] <Alice> hi"), lines(out, "] <"));
        assertTrue(out.contains("[Bob] [DrateTec] You have public chat turned off. Use /settings."));
    }

    /**
     * Bob's /friend accept with no name takes the one pending request. In the friend menu, a left
     * click on Bob's head in slot 0 prompts the /friend msg command, and a right click removes
     * him. The menu then shows the empty-state item in slot 22. Alice is told when her friend Bob
     * leaves and rejoins.
     */
    @Test
    void friendsAddAcceptMessageMenuAndJoinQuitNotices() {
        TestServer server = new TestServer(dir).start();
        List<String> out = server.run("join Alice", "join Bob", "Alice /friend add Bob", "Bob /friend accept",
                "Alice /friend msg Bob hi there", "Alice /friend", "click Alice 0", "quit Bob", "join Bob", "Alice /f list",
                "click Alice 0 right");
        assertTrue(out.containsAll(List.of("[Bob] [Friend Request] Alice wants to be your friend! /friend accept or /friend deny",
                "[Bob] Friend Added! You and Alice are now friends!", "[Alice] Friend Added! Bob accepted your request!",
                "[Bob] [Friend] Alice → Bob: hi there",
                "0: Bob | Online | Last seen: Online now |  | Left click to send message | Right click to remove friend",
                "[Alice] [DrateTec] Type: /friend msg Bob <message>", "[Alice] [DrateTec] Your friend Bob left.",
                "[Alice] [DrateTec] Your friend Bob joined.", "[Alice] Removed Bob from friends.",
                "22: No friends yet! | Use /friend add <player> | to add friends.")));
    }

    /**
     * Walks the friend refusals: adding oneself, adding an offline name, accepting or denying with
     * nothing pending, and messaging someone who is not a friend. When Bob sends /friend add Alice
     * while her request to him is pending, they become friends at once. Bob then turns friend
     * messages off in settings slot 12, and after he quits, Alice's message is refused as offline.
     */
    @Test
    void friendRefusalsAutoAcceptAndKeptOverRestart() {
        TestServer server = new TestServer(dir).start();
        List<String> out = server.run("join Alice", "join Bob", "Alice /friend add Alice", "Alice /friend add Nobody",
                "Bob /friend accept", "Alice /friend add Bob", "Bob /friend deny", "Alice /friend msg Bob x",
                "Alice /friend add Bob", "Bob /friend add Alice", "Alice /friend add Bob", "Bob /settings", "click Bob 12",
                "Alice /friend msg Bob y", "quit Bob", "Alice /friend msg Bob z");
        assertTrue(out.containsAll(List.of("[Alice] You can't add yourself.", "[Alice] [DrateTec] Nobody is not online.",
                "[Bob] No pending friend request.", "[Bob] Friend request denied.", "[Alice] Bob denied your friend request.",
                "[Alice] Bob is not your friend.", "[Alice] Friend Added! Bob accepted your friend request!",
                "[Alice] Bob is already your friend.", "[Alice] That player has friend messages disabled.", "[Alice] Bob is not online.")));
        // Only Alice joins after the restart, so Bob's row comes from saved data: Offline, with a
        // last-seen time. Removing him twice gives the removal message and then the not-a-friend
        // message.
        server.restart();
        out = server.run("join Alice", "Alice /friend", "Alice /friend remove Bob", "Alice /friend remove Bob");
        assertTrue(out.stream().anyMatch(l -> l.startsWith("0: Bob | Offline | Last seen: Left ")));
        assertTrue(out.containsAll(List.of("[Alice] Removed Bob from friends.", "[Alice] Bob is not your friend.")));
    }

    /**
     * With 46 friends the menu needs two pages: the header in slot 49 reads Total 46, Page 1/2,
     * and slot 53 goes to the next page.
     */
    @Test
    void friendMenuPagesAndRightClickRemovesTheFriendShown() {
        TestServer server = new TestServer(dir).start();
        List<String> in = new ArrayList<>(List.of("join Alice"));
        // Each new player sends a request and Alice accepts at once, so her accept with no name
        // always takes the single request just sent.
        for (int i = 1; i <= 46; i++) in.addAll(List.of("join P" + i, "P" + i + " /friend add Alice", "Alice /friend accept"));
        server.run(in.toArray(String[]::new));
        List<String> out = server.run("Alice /friend", "click Alice 53", "click Alice 0 right");
        assertTrue(out.containsAll(List.of("49: Your Friends | Total: 46 | Page: 1/2", "53: Next Page →",
                "Alice opened: Friends — Page 2/2", "45: ← Previous Page", "49: Your Friends | Total: 45 | Page: 1/1")));
        // The line right after the page-2 header is the first head on that page, in the form "0:
        // name | ...". The name runs from index 3 to the next space, which works for the one-digit
        // slots used here.
        String shown = out.get(out.indexOf("Alice opened: Friends — Page 2/2") + 1);
        // A right click on slot 0 of page 2 must remove the player shown there, not the first
        // friend of the whole list.
        assertTrue(out.contains("[Alice] Removed " + shown.substring(3, shown.indexOf(' ', 3)) + " from friends."), shown);
        // A friend leaving while the menu is open does not shift the heads under the cursor.
        List<String> menu = server.run("Alice /friend");
        // The first two lines after the "opened" line are the heads in slots 0 and 1.
        String first = menu.get(1).substring(3, menu.get(1).indexOf(' ', 3)), second = menu.get(2).substring(3, menu.get(2).indexOf(' ', 3));
        // The first friend drops Alice from their side while her menu is still open. A right click
        // on slot 1 must still remove the second name shown, not whoever has moved into that
        // position.
        assertTrue(server.run(first + " /friend remove Alice", "click Alice 1 right").contains("[Alice] Removed " + second + " from friends."));
    }

    /**
     * Bob joins Reds through Alice's invite, sees himself as a member in slot 10 of the /teams
     * view, and leaves with slot 50. Alice's /team menu then shows a one-member team and offers
     * Disband in slot 49. After disbanding, /team shows the create-a-team prompt in slot 22.
     */
    @Test
    void teamsCreateInviteAcceptAndMenuLeaveAndDisband() {
        TestServer server = new TestServer(dir).start();
        List<String> out = server.run("join Alice", "join Bob", "Alice /team create Reds", "Alice /team invite Bob",
                "Bob /team accept", "Bob /teams", "click Bob 50", "Alice /team", "click Alice 49", "Alice /team");
        assertTrue(out.containsAll(List.of("[Alice] Team Reds created.",
                "[Bob] Team Invite » Alice invited you to Reds. Use /team accept.", "[Bob] Joined team Reds.",
                "10: Bob | Member | Online", "[Bob] You left your team.", "4: Reds | Members: 1 | Owner: Alice",
                "49: Disband Team | Click to permanently disband.", "[Alice] Your team was disbanded.",
                "22: Create a Team | Use /team create <name> | Then invite players with /team invite <player>")));
    }

    /**
     * While Alice owns Reds, Bob's "reds!" is refused with the combined have-a-team-or-name-taken
     * message. A non-owner cannot invite or disband. When the owner Alice leaves, Bob becomes
     * owner of the one-member team. Once Bob leaves as well, the name Reds is free and Carol can
     * use it.
     */
    @Test
    void teamRefusalsAndOwnerLeavingPassesTheTeamOn() {
        TestServer server = new TestServer(dir).start();
        List<String> out = server.run("join Alice", "join Bob", "join Carol", "Alice /team create Reds", "Bob /team create reds!",
                "Bob /team invite Carol", "Bob /team accept", "Alice /team invite Bob", "Bob /team accept", "Bob /team disband",
                "Alice /team leave", "Bob /team", "Bob /team leave", "Bob /team leave", "Carol /team create Reds");
        assertTrue(out.containsAll(List.of("[Bob] You already have a team or that name is taken.", "[Bob] Only team owners can invite.",
                "[Bob] No pending team invite.", "[Bob] Only the owner can disband the team.", "[Alice] You left your team.",
                "4: Reds | Members: 1 | Owner: Bob", "[Bob] You left your team.", "[Bob] You are not in a team.",
                "[Carol] Team Reds created.")));
    }
}
