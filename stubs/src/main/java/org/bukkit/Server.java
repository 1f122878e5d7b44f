// Stand-in for the Bukkit/Spigot server: loads plugins, holds players and one world, reads the console.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final CommandMap commandMap = new CommandMap();
    private final Map<String, Player> players = new LinkedHashMap<>();
    /**
     * A real server loads its worlds from disk; here there is one, named world, made by a lambda
     * because getName is World's only method.
     */
    private final List<World> worlds = List.of(() -> "world");
    private final File folder;
    private final PrintStream out;
    private final CommandSender console;

    /** Runs in the given folder, printing all that senders receive to out. */
    public Server(File folder, PrintStream out) {
        this.folder = folder; this.out = out;
        console = new CommandSender("CONSOLE", null, out);
        Bukkit.server = this;
    }

    public Collection<Player> getOnlinePlayers() { return players.values(); }
    public List<World> getWorlds() { return worlds; }

    /** Loads the plugin whose plugin.yml the class loader holds, registers its commands and enables it. */
    @SuppressWarnings("unchecked")
    public void loadPlugin(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader).getConstructor().newInstance();
        Map<String, PluginCommand> commands = new HashMap<>();
        for (String label : ((Map<String, Object>) description.getOrDefault("commands", Map.of())).keySet()) {
            commands.put(label, new PluginCommand(label, plugin));
            commandMap.register(name.toLowerCase(), commands.get(label));
        }
        plugin.init(name, new File(folder, "plugins/" + name), commands);
        plugin.onEnable();
    }

    /** Handles one console line: "join name [permission ...]", "@name command", a command, or any of these ending in a Tab. */
    public void handle(String line) {
        String[] words = line.split(" ");
        if (words[0].equals("join")) {
            // Permissions are fixed at join, unlike Bukkit's attachments, and joining a name again
            // replaces the earlier player.
            players.put(words[1], new Player(words[1], Set.of(Arrays.copyOfRange(words, 2, words.length)), out, commandMap));
            return;
        }
        CommandSender sender = console;
        if (line.startsWith("@")) {
            sender = players.get(words[0].substring(1));
            line = line.substring(words[0].length() + 1);
        }
        if (line.startsWith("/")) line = line.substring(1);
        // Completions go back to the sender as one space-joined message. A player's line goes
        // through performCommand, so it is first echoed as issued.
        if (line.endsWith("\t")) sender.sendMessage(String.join(" ", commandMap.tabComplete(sender, line.substring(0, line.length() - 1))));
        else if (sender instanceof Player) ((Player) sender).performCommand(line);
        else commandMap.dispatch(sender, line);
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out);
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.loadPlugin(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) server.handle(line);
    }
}
