// Stand-in for the Bukkit API's command declared in a plugin.yml, run and completed by its executor.
package org.bukkit.command;

import java.util.List;

public class PluginCommand extends Command {
    private CommandExecutor executor;

    public PluginCommand(String name, CommandExecutor executor) { super(name); this.executor = executor; }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        // Unlike Bukkit, this runs no permission or enabled check first, and a false result sends
        // no usage message.
        return executor.onCommand(sender, this, commandLabel, args);
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return executor.onTabComplete(sender, this, alias, args);
    }
}
