// Stand-in for the Bukkit API's command executor, which here also completes its command.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);

    default List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) { return new ArrayList<>(); }
}
