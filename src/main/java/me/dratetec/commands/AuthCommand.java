/*
 * Handles /register, /login, /logout and /changepassword for players. It dispatches on the
 * lowercased command name and passes the player's UUID and raw arguments to the plugin's auth
 * manager. Each branch checks its argument count, calls one auth manager method and reports
 * success or failure from its boolean result. Console senders are turned away before any branch
 * runs.
 */
package me.dratetec.commands;

import me.dratetec.DrateTec;
import me.dratetec.utils.Utils;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class AuthCommand implements CommandExecutor {
    private final DrateTec plugin;

    public AuthCommand(DrateTec plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!Utils.isPlayer(sender)) return true;
        Player player = (Player) sender;
        String name = command.getName().toLowerCase();

        if (name.equals("register")) {
            if (args.length < 2) {
                player.sendMessage(Utils.color("&cUsage: /register <password> <confirmPassword>"));
                return true;
            }
            // Both arguments must be identical before anything reaches the auth manager, so a typo
            // in either password stops registration.
            if (!args[0].equals(args[1])) {
                player.sendMessage(Utils.color("&cPasswords do not match."));
                return true;
            }
            // A false result is always reported to the player as already being registered.
            if (plugin.getAuthManager().register(player.getUniqueId(), args[0])) {
                player.sendMessage(Utils.color(plugin.getConfig().getString("prefix") + " &aRegistered and logged in."));
            } else {
                player.sendMessage(Utils.color("&cYou are already registered. Use /login <password>."));
            }
            return true;
        }

        if (name.equals("login")) {
            if (args.length < 1) {
                player.sendMessage(Utils.color("&cUsage: /login <password>"));
                return true;
            }
            if (plugin.getAuthManager().login(player.getUniqueId(), args[0])) {
                player.sendMessage(Utils.color(plugin.getConfig().getString("prefix") + " &aLogged in."));
            } else {
                player.sendMessage(Utils.color("&cWrong password."));
            }
            return true;
        }

        if (name.equals("logout")) {
            // Logout takes no arguments and always reports success; any extra arguments are
            // ignored.
            plugin.getAuthManager().logout(player.getUniqueId());
            player.sendMessage(Utils.color(plugin.getConfig().getString("prefix") + " &eLogged out. Use &f/login <password> &eto continue."));
            return true;
        }

        if (name.equals("changepassword")) {
            if (args.length < 2) {
                player.sendMessage(Utils.color("&cUsage: /changepassword <oldPassword> <newPassword>"));
                return true;
            }
            // The old password comes first and the new one second. Any false result is shown as a
            // wrong old password.
            if (plugin.getAuthManager().changePassword(player.getUniqueId(), args[0], args[1])) {
                player.sendMessage(Utils.color(plugin.getConfig().getString("prefix") + " &aPassword changed."));
            } else {
                player.sendMessage(Utils.color("&cWrong old password."));
            }
        }
        // Returning true on every path, including an unmatched name, keeps Bukkit from printing
        // the command's usage text.
        return true;
    }
}
