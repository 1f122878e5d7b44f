// Stand-in for the Bukkit API's command.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public abstract class Command {
    private final String name;
    private String usage = "";
    private String description = "";

    protected Command(String name) { this.name = name; }

    public String getName() { return name; }
    public String getUsage() { return usage; }
    public void setUsage(String usage) { this.usage = usage; }
    public void setDescription(String description) { this.description = description; }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    /**
     * This returns an empty list here, whereas Bukkit's default offers the names of online players
     * matching the last argument.
     */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) { return new ArrayList<>(); }

    /** Marks this command as no longer registered; as on the server, its labels stay in the map. */
    public boolean unregister(CommandMap commandMap) { return true; }
}
