package me.dratetec;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import host.ConsoleServer;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Drives the console server with DrateTec loaded from the build's classes, one line at a time, as a
 * person does from the README's start command.
 */
class TestServer {

    private final File dir;
    private final List<String> out = new ArrayList<>();
    private ConsoleServer server;
    private boolean vault = true;

    TestServer(File dir) { this.dir = dir; }

    /** Sets a config.yml value over the bundled defaults; call before start. */
    TestServer config(String path, Object value) throws IOException {
        File file = new File(dir, "plugins/DrateTec/config.yml");
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            Files.copy(new File("target/classes/config.yml").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        config.set(path, value);
        config.save(file);
        return this;
    }

    /** Starts without the Vault stand-in, as a server that has no Vault. */
    TestServer noVault() {
        vault = false;
        return this;
    }

    TestServer start() {
        server = new ConsoleServer(dir, out::add, vault, true);
        server.load(new File("target/classes"));
        server.enable();
        return this;
    }

    /** The lines printed while these input lines ran. */
    List<String> run(String... lines) {
        int from = out.size();
        for (String line : lines) server.handle(line);
        return new ArrayList<>(out.subList(from, out.size()));
    }

    /** Stops the server and starts a new one on the same folder. */
    TestServer restart() {
        server.shutdown();
        return start();
    }

    File file(String name) { return new File(dir, "plugins/DrateTec/" + name); }
}
