/*
 * Tests the economy and login features through a scripted TestServer whose output lines are
 * compared with the expected messages. The economy part covers payments, balances, the pay history
 * and balance-top menus, refused payments, and what changes when Vault is absent. The login part
 * covers the lock that holds while auth is on and a player is not logged in. A separate test
 * checks placeholder values drawn from several features. An "eco" line gives a player starting
 * money, and restarts check what is read back from disk.
 */
package me.dratetec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EconomyTest {

    /**
     * The reminder that each blocked action produces while Alice is not logged in.
     */
    static final String LOCK = "[Alice] [DrateTec] Use /login <password> or /register <password> <password>.";

    @TempDir File dir;

    @Test
    void payShowsInBalanceMenusAndSurvivesRestart() {
        TestServer server = new TestServer(dir).start();
        List<String> out = server.run("join Alice op", "join Bob", "eco Alice 500", "Alice /pay Bob 120.5",
                "Alice /bal", "Bob /balance", "Bob /bal Alice", "Alice /bal Bob", "Alice /payhistory", "Bob /payhistory", "Alice /baltop");
        assertTrue(out.containsAll(List.of("[Alice] [DrateTec] You paid $120.50 to Bob.", "[Bob] [DrateTec] You received $120.50 from Alice.",
                "[Alice] [DrateTec] Balance of Alice: $379.50", "[Alice] [DrateTec] Balance of Bob: $120.50")));
        // Bob's /balance and his /bal Alice both report Bob's own balance, so a plain player who
        // names someone else sees his own figure. Alice, an operator, sees Bob's balance instead.
        assertEquals(2, out.stream().filter("[Bob] [DrateTec] Balance of Bob: $120.50"::equals).count());
        // The line after each "opened" header is the first entry of the menu. Only the prefix is
        // compared because a time follows in brackets. 500 - 120.50 leaves Alice 379.50.
        assertTrue(out.get(out.indexOf("Alice opened: Pay History") + 1).startsWith("10: Payment 1 | - $120.50 to Bob ("));
        assertTrue(out.get(out.indexOf("Bob opened: Pay History") + 1).startsWith("10: Payment 1 | + $120.50 from Alice ("));
        int top = out.indexOf("Alice opened: Balance Top");
        // Balance top is ordered highest first: Alice with 379.50 in slot 10, Bob with 120.50 in
        // slot 11.
        assertEquals(List.of("10: #1 Alice | Balance: $379.50", "11: #2 Bob | Balance: $120.50"), out.subList(top + 1, top + 3));

        // Only Alice joins after the restart, so Bob's balance, the history and the ranking must
        // all come from saved data.
        server.restart();
        out = server.run("join Alice op", "Alice /bal", "Alice /bal Bob", "Alice /payhistory", "Alice /baltop");
        assertTrue(out.containsAll(List.of("[Alice] [DrateTec] Balance of Alice: $379.50", "[Alice] [DrateTec] Balance of Bob: $120.50",
                "10: #1 Alice | Balance: $379.50", "11: #2 Bob | Balance: $120.50")));
        assertTrue(out.get(out.indexOf("Alice opened: Pay History") + 1).startsWith("10: Payment 1 | - $120.50 to Bob ("));
    }

    /**
     * Both -5 and "abc" give the positive-amount refusal, hence the count of 2. 9999 is more than
     * Alice's 500, and Bob's /payments off blocks the 5. The final balances of 500.00 and 0.00
     * show that no refused payment moved money.
     */
    @Test
    void payRefusesBadAmountsMissingMoneyAndPaymentsOff() {
        TestServer server = new TestServer(dir).start();
        List<String> out = server.run("join Alice", "join Bob", "eco Alice 500", "Alice /pay Bob -5", "Alice /pay Bob abc",
                "Alice /pay Bob 9999", "Bob /payments off", "Alice /pay Bob 5", "Alice /bal", "Bob /bal");
        assertEquals(2, out.stream().filter("[Alice] [DrateTec] Enter a positive amount."::equals).count());
        assertTrue(out.containsAll(List.of("[Alice] [DrateTec] You don't have enough money.", "[Alice] That player has payments disabled.",
                "[Alice] [DrateTec] Balance of Alice: $500.00", "[Bob] [DrateTec] Balance of Bob: $0.00")));
    }

    /**
     * With auth on, a new player is locked. The join itself sends one reminder, the move gets a
     * reminder and is cancelled, and chat and commands get only the reminder.
     */
    @Test
    void loginLocksUntilLoggedInAndStoresNoPassword() throws IOException {
        TestServer server = new TestServer(dir).config("features.auth.enabled", true).start();
        assertEquals(List.of("[Alice] [+] [MEMBER] Alice joined", LOCK, LOCK, "move cancelled", LOCK, LOCK),
                server.run("join Alice", "move Alice 3 64 3", "Alice hello", "Alice /bal"));
        // Mismatched passwords are refused. Registering logs Alice in, so her move and chat go
        // through. A wrong /login fails, and after /changepassword the old password is wrong.
        // Quitting and rejoining locks her again.
        List<String> out = server.run("Alice /register secret1 secret2", "Alice /register secret1 secret1", "move Alice 3 64 3", "Alice hi",
                "Alice /logout", "Alice /bal", "Alice /login wrong", "Alice /login secret1", "Alice /changepassword secret1 secret9",
                "Alice /logout", "Alice /login secret1", "Alice /login secret9", "quit Alice", "join Alice", "Alice /bal");
        assertEquals(List.of("[Alice] Passwords do not match.", "[Alice] [DrateTec] Registered and logged in.", "[Alice] <Alice> hi",
                "[Alice] [DrateTec] Logged out. Use /login <password> to continue.", LOCK, "[Alice] Wrong password.",
                "[Alice] [DrateTec] Logged in.", "[Alice] [DrateTec] Password changed.",
                "[Alice] [DrateTec] Logged out. Use /login <password> to continue.", "[Alice] Wrong password.",
                "[Alice] [DrateTec] Logged in."), out.subList(0, 11));
        // The last two lines come from the rejoin and the /bal after it: each new session starts
        // logged out.
        assertEquals(List.of(LOCK, LOCK), out.subList(out.size() - 2, out.size()));
        String auth = Files.readString(server.file("auth.yml").toPath());
        // Neither password may appear in plain text in auth.yml.
        assertFalse(auth.contains("secret1") || auth.contains("secret9"), auth);
    }

    /**
     * The lock must let the namespaced dratetec:login through as well as plain /login.
     */
    @Test
    void lockAllowsNamespacedLogin() throws IOException {
        TestServer server = new TestServer(dir).config("features.auth.enabled", true).start();
        List<String> out = server.run("join Alice", "Alice /register secret1 secret1", "Alice /logout", "Alice /dratetec:login secret1");
        assertEquals("[Alice] [DrateTec] Logged in.", out.get(out.size() - 1));
    }

    /**
     * An unknown placeholder is left as written, and homes counts the one home set. With
     * auto-afk-seconds at 0, afk reads false right after joining and true after one second of
     * waiting.
     */
    @Test
    void placeholdersFillFromManagers() throws IOException {
        TestServer server = new TestServer(dir).config("afk.auto-afk-seconds", 0).start();
        List<String> out = server.run("join Alice", "eco Alice 250", "Alice /team create Reds", "Alice /sethome base",
                "papi Alice %dratetec_balance% %dratetec_team% %dratetec_homes% %dratetec_afk% %dratetec_nonsense%", "wait 1", "papi Alice %dratetec_afk%");
        assertTrue(out.contains("[PlaceholderAPI] 250.00 Reds 1 false %dratetec_nonsense%"));
        assertEquals("[PlaceholderAPI] true", out.get(out.size() - 1));
    }

    /**
     * Without Vault, /pay, /bal and /baltop each refuse, the balance placeholder reads 0.00, and
     * no economy.yml exists even after a restart.
     */
    @Test
    void withoutVaultEconomyCommandsRefuse() {
        TestServer server = new TestServer(dir).noVault().start();
        List<String> out = server.run("join Alice", "join Bob", "Alice /pay Bob 5", "Alice /bal", "Alice /baltop", "papi Alice %dratetec_balance%");
        assertEquals(3, out.stream().filter("[Alice] [DrateTec] Economy is not available. Install Vault to use DrateTec Economy."::equals).count());
        assertTrue(out.contains("[PlaceholderAPI] 0.00"));
        server.restart();
        assertFalse(server.file("economy.yml").exists());
    }
}
