/*
 * Registers and checks player passwords. register and changePassword call store, which makes a
 * fresh 16-byte salt, hashes salt then password with SHA-256 and saves auth.yml at once; login
 * compares that hash with the stored one. A successful register or login adds the UUID to an
 * in-memory set that isLoggedIn reads and logout clears, so login state is lost on restart.
 */
package me.dratetec.managers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import me.dratetec.DrateTec;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Passwords in auth.yml as "<uuid>.salt" and "<uuid>.hash" (Base64 SHA-256 of salt + password),
 * written at once; who is logged in is kept only in memory.
 */
public class AuthManager {

    private final File file;
    private final FileConfiguration data;
    private final Set<UUID> loggedIn = new HashSet<>();
    private final SecureRandom random = new SecureRandom();

    public AuthManager(DrateTec plugin) {
        this.file = new File(plugin.getDataFolder(), "auth.yml");
        if (!file.exists()) {
            try { file.createNewFile(); } catch (IOException e) { e.printStackTrace(); }
        }
        this.data = YamlConfiguration.loadConfiguration(file);
    }

    /** False when already registered; otherwise stores the password and logs the player in. */
    public boolean register(UUID uuid, String password) {
        // Any entry under the UUID counts as registered, so an existing account cannot be
        // overwritten here; changing its password goes through changePassword.
        if (data.contains(uuid.toString())) return false;
        store(uuid, password);
        loggedIn.add(uuid);
        return true;
    }

    public boolean login(UUID uuid, String password) {
        if (!matches(uuid, password)) return false;
        loggedIn.add(uuid);
        return true;
    }

    public void logout(UUID uuid) { loggedIn.remove(uuid); }

    /**
     * The player's login state is left as it is; only the stored salt and hash are replaced.
     */
    public boolean changePassword(UUID uuid, String oldPassword, String newPassword) {
        if (!matches(uuid, oldPassword)) return false;
        store(uuid, newPassword);
        return true;
    }

    public boolean isLoggedIn(UUID uuid) { return loggedIn.contains(uuid); }

    private boolean matches(UUID uuid, String password) {
        String salt = data.getString(uuid + ".salt");
        // A UUID with no salt never matches, so login and changePassword fail for players who
        // never registered.
        return salt != null && hash(salt, password).equals(data.getString(uuid + ".hash"));
    }

    private void store(UUID uuid, String password) {
        // A fresh random salt on every store, so equal passwords never share a hash.
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String salt = Base64.getEncoder().encodeToString(bytes);
        data.set(uuid + ".salt", salt);
        data.set(uuid + ".hash", hash(salt, password));
        try { data.save(file); } catch (IOException e) { e.printStackTrace(); }
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The salt bytes go in first and digest adds the password bytes, so the result is
            // SHA-256 over the salt followed by the password, both in UTF-8.
            digest.update(salt.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest.digest(password.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
