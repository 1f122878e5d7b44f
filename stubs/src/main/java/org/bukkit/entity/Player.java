// Stand-in for the Bukkit API's player: a command sender with a name and a set of permissions.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.Set;
import java.util.TreeSet;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.chat.ComponentSerializer;

import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
    private final CommandMap commandMap;

    public Player(String name, Set<String> permissions, PrintStream out, CommandMap commandMap) {
        super(name, permissions, out);
        this.commandMap = commandMap;
    }

    /** Runs a command line as this player, as if typed in chat. */
    public boolean performCommand(String line) {
        // A real server logs this only for lines typed in chat; here every call prints it,
        // including commands a plug-in runs for the player.
        out.println(getName() + " issued server command: /" + line);
        return commandMap.dispatch(this, line);
    }

    /** Prints the labels that this player's client would now be offered. */
    public void updateCommands() {
        out.println(getName() + " is offered: /" + String.join(" /", new TreeSet<>(commandMap.getKnownCommands().keySet())));
    }

    public Spigot spigot() { return new Spigot(); }

    public class Spigot {
        /** A chat component shows as its JSON, so that its hover and click can be read. */
        public void sendMessage(BaseComponent component) { Player.this.sendMessage(ComponentSerializer.toString(component)); }
    }
}
