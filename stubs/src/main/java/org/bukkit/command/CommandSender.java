// Stand-in for the Bukkit API's command sender; the console is one that holds every permission.
package org.bukkit.command;

import java.io.PrintStream;
import java.util.Set;

public class CommandSender {
    private final String name;
    private final Set<String> permissions;
    protected final PrintStream out;

    /** A null set of permissions holds every permission. */
    public CommandSender(String name, Set<String> permissions, PrintStream out) {
        this.name = name; this.permissions = permissions; this.out = out;
    }

    public String getName() { return name; }
    /**
     * The "[name] " prefix is added only here, and it shows who received each message.
     */
    public void sendMessage(String message) { out.println("[" + name + "] " + message); }
    public boolean hasPermission(String permission) { return permissions == null || permissions.contains(permission); }
}
