// Stand-in for the Bukkit API's command map: labels to commands, and the dispatch of typed lines.
package org.bukkit.command;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandMap {
    private final Map<String, Command> knownCommands = new HashMap<>();

    public Map<String, Command> getKnownCommands() { return knownCommands; }

    public Command getCommand(String label) { return knownCommands.get(label.toLowerCase()); }

    /** Always adds "prefix:name", and the plain name when no command holds it. */
    public boolean register(String fallbackPrefix, Command command) {
        knownCommands.put(fallbackPrefix + ":" + command.getName(), command);
        return knownCommands.putIfAbsent(command.getName(), command) == null;
    }

    public boolean dispatch(CommandSender sender, String line) {
        String[] words = line.split(" ");
        Command command = getCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Completes the last word of a line; the line may end in an empty word. */
    public List<String> tabComplete(CommandSender sender, String line) {
        // Unlike Bukkit's SimpleCommandMap, a line with no space is not completed against command
        // labels; it goes to that command with no arguments.
        String[] words = line.split(" ", -1);
        Command command = getCommand(words[0]);
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }
}
