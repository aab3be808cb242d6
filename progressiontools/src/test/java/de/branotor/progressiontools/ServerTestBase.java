package de.branotor.progressiontools;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import de.branotor.progressiontools.item.ToolMeta;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;

/**
 * Enables ProgressionTools with Progression and ProgressionAPI on the stand-in server, in a fresh
 * folder with the default files, and drives it through console lines.
 */
public abstract class ServerTestBase {
    @TempDir
    protected Path root;
    protected Server server;
    protected Console console;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /** The update check never leaves this machine: by default it asks a loopback port that was just freed. */
    protected String apiUrl() throws IOException {
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + closed.getLocalPort() + "/v2";
        }
    }

    @BeforeEach
    void enable() throws IOException {
        Path data = Files.createDirectories(root.resolve("plugins/ProgressionTools"));
        try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
            String cfg = new String(in.readAllBytes(), UTF_8).replace("https://api.modrinth.com/v2", apiUrl());
            Files.writeString(data.resolve("config.yml"), cfg);
        }
        server = new Server(root.toFile(), new PrintStream(out, true, UTF_8));
        server.getPluginManager().loadClasspathPlugins();
        console = new Console(server);
        console.start();
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /** Runs console lines and returns what they printed. */
    protected String run(String... lines) {
        int from = out.size();
        for (String line : lines) console.run(line);
        return new String(Arrays.copyOfRange(out.toByteArray(), from, out.size()), UTF_8);
    }

    protected String log() {
        return out.toString(UTF_8);
    }

    protected Main plugin() {
        return Main.getInstance();
    }

    protected Player player(String name) {
        return server.getPlayer(name);
    }

    protected ItemStack slot(String name, int slot) {
        return player(name).getInventory().getItem(slot);
    }

    /** Steve online and op, holding the tool /pt give makes of the id in slot 0. */
    protected ItemStack steveWith(String id) {
        run("join Steve", "op Steve", "/pt give " + id + " Steve");
        return slot("Steve", 0);
    }

    protected static String type(ItemStack item) {
        return ToolMeta.getType(item);
    }

    protected Path file(String path) {
        return root.resolve("plugins/ProgressionTools/" + path);
    }

    /** Changes an installed file; /pt reload then reads it. */
    protected void edit(String path, String from, String to) throws IOException {
        String text = Files.readString(file(path));
        if (!text.contains(from)) throw new IllegalArgumentException(from + " not in " + path);
        Files.writeString(file(path), text.replace(from, to));
    }
}
