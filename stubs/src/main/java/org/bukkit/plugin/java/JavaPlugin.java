// Stand-in for the Bukkit API's plugin base class: its name, data folder, commands and config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements CommandExecutor {
    private String name;
    private File configFile;
    private Map<String, PluginCommand> commands;
    private Map<String, Object> config;

    /** Called by the server before onEnable, with what it read from plugin.yml. */
    public final void init(String name, File dataFolder, Map<String, PluginCommand> commands) {
        this.name = name; this.configFile = new File(dataFolder, "config.yml"); this.commands = commands;
    }

    public void onEnable() {}

    public String getName() { return name; }
    public Logger getLogger() { return Logger.getLogger(name); }
    public PluginCommand getCommand(String name) { return commands.get(name); }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }

    /** Copies the jar's config.yml into the data folder when it is not there yet. */
    public void saveDefaultConfig() {
        if (configFile.exists()) return;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            configFile.getParentFile().mkdirs();
            Files.copy(in, configFile.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public ConfigurationSection getConfig() {
        if (config == null) reloadConfig();
        return new ConfigurationSection(config);
    }

    public void reloadConfig() {
        config = new LinkedHashMap<>();
        if (!configFile.exists()) return;
        try (Reader in = Files.newBufferedReader(configFile.toPath())) {
            // Unlike Bukkit, the jar's config.yml is not set as defaults, and a YAML error throws
            // instead of being logged.
            Map<String, Object> loaded = new Yaml().load(in);
            if (loaded != null) config = loaded;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void saveConfig() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        // Unlike Bukkit's save, no parent folders are made, and an error throws rather than being
        // logged.
        try (Writer out = Files.newBufferedWriter(configFile.toPath())) {
            new Yaml(options).dump(config, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
