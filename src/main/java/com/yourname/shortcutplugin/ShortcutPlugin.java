/*
 * Lets admins define shortcut commands that expand into other commands and run them as the player.
 * `/sc add` stores a syntax such as `s %block%` and a target command in the config under
 * `shortcuts.<syntax with underscores>`, keeps it in memory keyed by the lowercased syntax, and
 * registers the syntax's first word as a live command in the server's command map, which is read
 * by reflection. When a player runs that word, each `%...%` token in the syntax is filled, in
 * order, from the arguments and the result is performed as that player. Reload and delete rebuild
 * everything from the config, then resend command lists to online players.
 */
package com.yourname.shortcutplugin;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.stream.Collectors;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.defaults.BukkitCommand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.generator.WorldInfo;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Serves as executor for `/sc` (set in onEnable) and, through the onTabComplete override, as its
 * completer; the command objects for each shortcut are the inner DynamicShortcutCommand instances.
 */
public class ShortcutPlugin extends JavaPlugin implements CommandExecutor {

    /**
     * Keyed by lowercased syntax, so several entries may share a first word, but only one command
     * per word stays registered (see registerDynamicCommand).
     */
    private final Map<String, ShortcutData> shortcuts = new HashMap<>();
    /**
     * Stays null if reflection fails; registration then silently does nothing and delete skips
     * unregistering.
     */
    private CommandMap commandMap;

    // מאגרים מטמונים (Caches) להשלמה אוטומטית מהירה
    private final List<String> blockNames = new ArrayList<>();
    /**
     * Filled once in onEnable; tabComplete filters these into new lists, so the cached lists
     * themselves are never handed out.
     */
    private final List<String> itemNames = new ArrayList<>();
    private final List<String> mobNames = new ArrayList<>();

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when no config file exists yet.
        saveDefaultConfig();
        // The command map must be set before loadAndRegisterShortcuts runs, otherwise every
        // shortcut is loaded into the map but none becomes a command.
        setupCommandMap();
        cacheMaterialsAndMobs();
        loadAndRegisterShortcuts();
        
        // getCommand returns null when `sc` is not declared in plugin.yml; `/sc` then simply has
        // no executor.
        if (getCommand("sc") != null) {
            getCommand("sc").setExecutor(this);
        }
        getLogger().info("ShortcutPlugin enabled successfully! Using '--' as separator.");
    }

    private void setupCommandMap() {
        try {
            // getDeclaredField looks only at the exact runtime server class, not its superclasses,
            // for a field named `commandMap`.
            Field bukkitCommandMap = Bukkit.getServer().getClass().getDeclaredField("commandMap");
            bukkitCommandMap.setAccessible(true);
            commandMap = (CommandMap) bukkitCommandMap.get(Bukkit.getServer());
        } catch (Exception e) {
            getLogger().severe("Failed to access CommandMap!");
            e.printStackTrace();
        }
    }

    /**
     * Legacy and air materials are skipped; a material that is both block and item lands in both
     * lists. Names are lowercased enum names, e.g. STONE gives "stone".
     */
    private void cacheMaterialsAndMobs() {
        blockNames.clear();
        itemNames.clear();
        mobNames.clear();

        for (Material mat : Material.values()) {
            if (mat.isLegacy() || mat.isAir()) continue;
            if (mat.isBlock()) blockNames.add(mat.name().toLowerCase());
            if (mat.isItem()) itemNames.add(mat.name().toLowerCase());
        }

        for (EntityType type : EntityType.values()) {
            // Keeps living entity types only, excluding players, for `%mob%` completion.
            if (type.isAlive() && type != EntityType.PLAYER) {
                mobNames.add(type.name().toLowerCase());
            }
        }
    }

    /**
     * Rebuilds the in-memory map from the config and registers each entry's first word. Example: a
     * key `s_%block%` with only `command` set gets syntax "s %block%" and permission
     * "shortcut.command.s".
     */
    private void loadAndRegisterShortcuts() {
        shortcuts.clear();

        if (getConfig().getConfigurationSection("shortcuts") != null) {
            for (String key : getConfig().getConfigurationSection("shortcuts").getKeys(false)) {
                String path = "shortcuts." + key;
                String cmd = getConfig().getString(path + ".command");
                String syntax = getConfig().getString(path + ".syntax", key.replace("_", " "));
                String perm = getConfig().getString(path + ".permission", "shortcut.command." + key.split("_")[0].toLowerCase());

                // Entries without a `command` value are skipped entirely.
                if (cmd != null) {
                    ShortcutData data = new ShortcutData(cmd, perm, syntax);
                    // Only the map key is lowercased; ShortcutData keeps the syntax as written.
                    shortcuts.put(syntax.toLowerCase(), data);
                    String baseCommand = syntax.split(" ")[0].toLowerCase();
                    registerDynamicCommand(baseCommand, data);
                }
            }
        }
    }

    private void registerDynamicCommand(String commandName, ShortcutData data) {
        // Without a command map there is nothing to register into.
        if (commandMap == null) return;

        // Whatever command already holds this name is unregistered and dropped from the known
        // commands first, so the shortcut takes the name. Two shortcuts that share a first word
        // therefore end up with one command, the last one registered.
        Command existing = commandMap.getCommand(commandName);
        if (existing != null) {
            existing.unregister(commandMap);
            commandMap.getKnownCommands().remove(commandName);
        }

        DynamicShortcutCommand dynamicCommand = new DynamicShortcutCommand(commandName, data);
        // The fallback prefix makes the command reachable both as its plain word and as
        // `<pluginname>:<word>`.
        commandMap.register(getName().toLowerCase(), dynamicCommand);
    }

    private void refreshCommandsForPlayers() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Resends the command tree so clients see added or removed shortcut commands in their
            // own completion.
            player.updateCommands(); 
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Every subcommand, including list, requires this admin permission.
        if (!sender.hasPermission("shortcutplugin.admin")) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to manage shortcuts.");
            return true;
        }

        if (args.length == 0) {
            sendHelpMessage(sender, label);
            return true;
        }

        if (args[0].equalsIgnoreCase("reload")) {
            reloadConfig();
            loadAndRegisterShortcuts();
            refreshCommandsForPlayers();
            sender.sendMessage(ChatColor.GREEN + "ShortcutPlugin configuration reloaded successfully!");
            return true;
        }

        // `delete` with no further argument falls through to the help message at the end.
        if (args[0].equalsIgnoreCase("delete") && args.length >= 2) {
            StringBuilder sb = new StringBuilder();
            for (int i = 1; i < args.length; i++) sb.append(args[i]).append(" ");
            // Rebuilds the syntax from the arguments and strips every slash: `/sc delete /S
            // %block%` gives "s %block%" and config key "s_%block%", matching the lowercased key
            // that add writes.
            String inputSyntax = sb.toString().trim().toLowerCase().replace("/", "");
            String configKey = inputSyntax.replace(" ", "_");

            if (!getConfig().contains("shortcuts." + configKey)) {
                sender.sendMessage(ChatColor.RED + "The shortcut '" + inputSyntax + "' does not exist.");
                return true;
            }

            shortcuts.remove(inputSyntax);
            getConfig().set("shortcuts." + configKey, null);
            saveConfig();

            String baseCommand = inputSyntax.split(" ")[0];
            if (commandMap != null) {
                Command cmd = commandMap.getCommand(baseCommand);
                if (cmd != null) {
                    cmd.unregister(commandMap);
                    // Removes every known-commands entry pointing at this object, which also
                    // clears the plugin-prefixed label, not just the plain word.
                    commandMap.getKnownCommands().values().removeIf(known -> known == cmd);
                }
            }
            // Reloading re-registers any remaining shortcuts that share the deleted one's first
            // word, since the unregister above removed that word for all of them.
            loadAndRegisterShortcuts();
            refreshCommandsForPlayers();
            sender.sendMessage(ChatColor.GREEN + "Successfully deleted shortcut " + ChatColor.YELLOW + "/" + inputSyntax);
            return true;
        }

        if (args[0].equalsIgnoreCase("list")) {
            int page = 1;
            if (args.length >= 2) {
                try { page = Integer.parseInt(args[1]); } catch (NumberFormatException e) {
                    sender.sendMessage(ChatColor.RED + "Invalid page number!"); return true;
                }
            }

            if (shortcuts.isEmpty()) {
                sender.sendMessage(ChatColor.YELLOW + "There are no shortcuts registered yet.");
                return true;
            }

            // Entries are listed in the HashMap's iteration order, not sorted.
            List<String> keys = new ArrayList<>(shortcuts.keySet());
            int total = keys.size();
            int perPage = 20;
            // Example: 45 shortcuts give ceil(45 / 20) = 3 pages; page 3 covers indices 40 to 44,
            // since end is capped at total.
            int maxPages = (int) Math.ceil((double) total / perPage);

            if (page < 1 || page > maxPages) {
                sender.sendMessage(ChatColor.RED + "Page " + page + " does not exist. Total pages: " + maxPages);
                return true;
            }

            sender.sendMessage(ChatColor.GOLD + "=== Shortcuts List (Page " + page + "/" + maxPages + ") ===");
            int start = (page - 1) * perPage;
            int end = Math.min(start + perPage, total);

            for (int i = start; i < end; i++) {
                String key = keys.get(i);
                ShortcutData data = shortcuts.get(key);

                TextComponent textComponent = new TextComponent(ChatColor.YELLOW + "/" + data.getSyntax() + ChatColor.GRAY + " -- " + ChatColor.AQUA + "/" + data.getCommand());
                textComponent.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, 
                        new ComponentBuilder(ChatColor.GOLD + "Permission Required:\n" + ChatColor.WHITE + data.getPermission()).create()));
                // Clicking only prefills the first word, not the placeholders.
                textComponent.setClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/" + data.getSyntax().split(" ")[0])); 

                if (sender instanceof Player) {
                    ((Player) sender).spigot().sendMessage(textComponent);
                } else {
                    // Console senders cannot render hover or click events, so they get the plain
                    // legacy text.
                    sender.sendMessage(textComponent.toLegacyText());
                }
            }

            // Navigation buttons are sent only to players and only when there is more than one
            // page; each runs `/sc list` with the neighbouring page number.
            if (sender instanceof Player && maxPages > 1) {
                TextComponent line = new TextComponent("\n");
                if (page > 1) {
                    TextComponent prev = new TextComponent(ChatColor.GOLD + "[◀ עמוד קודם] ");
                    prev.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/sc list " + (page - 1)));
                    line.addExtra(prev);
                }
                if (page < maxPages) {
                    TextComponent next = new TextComponent(ChatColor.GOLD + " [עמוד הבא ▶]");
                    next.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/sc list " + (page + 1)));
                    line.addExtra(next);
                }
                ((Player) sender).spigot().sendMessage(line);
            }
            return true;
        }

        if (args[0].equalsIgnoreCase("add")) {
            StringBuilder fullArgs = new StringBuilder();
            for (int i = 1; i < args.length; i++) fullArgs.append(args[i]).append(" ");
            String input = fullArgs.toString().trim();

            // בדיקה שהוזן '--' כמפריד
            if (!input.contains("--")) {
                sender.sendMessage(ChatColor.RED + "You must use '--' to separate the shortcut from the original command!");
                sender.sendMessage(ChatColor.GRAY + "Example: /sc add s %block% -- set %block%");
                return true;
            }

            // Splits on the first `--` only: `s %block% -- set %block% -- x` gives syntax "s
            // %block%" and target "set %block% -- x".
            String[] parts = input.split("--", 2);
            // Slashes are stripped from the syntax only; the target command keeps whatever it was
            // given.
            String syntax = parts[0].trim().replace("/", "");
            String targetCommand = parts[1].trim();

            if (syntax.isEmpty() || targetCommand.isEmpty()) {
                sender.sendMessage(ChatColor.RED + "Invalid format! Both shortcut and target command cannot be empty.");
                return true;
            }

            String baseCommand = syntax.split(" ")[0].toLowerCase();
            // Add always assigns the default permission; a custom one can only come from editing
            // the config.
            String defaultPermission = "shortcut.command." + baseCommand;

            ShortcutData newData = new ShortcutData(targetCommand, defaultPermission, syntax);
            // An existing shortcut with the same lowercased syntax is overwritten in memory and in
            // the config.
            shortcuts.put(syntax.toLowerCase(), newData);

            String configPath = "shortcuts." + syntax.replace(" ", "_").toLowerCase();
            getConfig().set(configPath + ".permission", defaultPermission);
            getConfig().set(configPath + ".syntax", syntax);
            getConfig().set(configPath + ".command", targetCommand);
            saveConfig();

            // Registering replaces any command already holding this first word, including one
            // belonging to another plugin.
            registerDynamicCommand(baseCommand, newData);
            refreshCommandsForPlayers();

            sender.sendMessage(ChatColor.GREEN + "Successfully created shortcut!");
            sender.sendMessage(ChatColor.YELLOW + "Shortcut syntax: " + ChatColor.WHITE + "/" + syntax);
            sender.sendMessage(ChatColor.AQUA + "Target command: " + ChatColor.WHITE + "/" + targetCommand);
            return true;
        }

        sendHelpMessage(sender, label);
        return true;
    }

    private void sendHelpMessage(CommandSender sender, String label) {
        sender.sendMessage(ChatColor.RED + "Commands usage:");
        sender.sendMessage(ChatColor.RED + "/" + label + " add <alias> [args] -- <original_command>");
        sender.sendMessage(ChatColor.RED + "/" + label + " delete <alias_syntax>");
        sender.sendMessage(ChatColor.RED + "/" + label + " list [page]");
        sender.sendMessage(ChatColor.RED + "/" + label + " reload");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Completion covers only the subcommand name and, for delete, the second argument; once a
        // space is typed inside the syntax, nothing more is offered.
        if (!sender.hasPermission("shortcutplugin.admin")) return new ArrayList<>();
        List<String> completions = new ArrayList<>();
        if (args.length == 1) {
            completions.add("add"); completions.add("delete"); completions.add("list"); completions.add("reload");
            return completions.stream().filter(s -> s.startsWith(args[0].toLowerCase())).collect(Collectors.toList());
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("delete")) {
            return shortcuts.values().stream().map(ShortcutData::getSyntax).filter(s -> s.toLowerCase().startsWith(args[1].toLowerCase())).collect(Collectors.toList());
        }
        return new ArrayList<>();
    }

    /**
     * Immutable holder for one shortcut: the target command text, the permission to check, and the
     * syntax in its original case.
     */
    private static class ShortcutData {
        private final String command; private final String permission; private final String syntax;
        public ShortcutData(String command, String permission, String syntax) { this.command = command; this.permission = permission; this.syntax = syntax; }
        public String getCommand() { return command; }
        public String getPermission() { return permission; }
        public String getSyntax() { return syntax; }
    }

    /**
     * Non-static so that tabComplete can reach the plugin's cached name lists.
     */
    private class DynamicShortcutCommand extends BukkitCommand {
        private final ShortcutData data;
        protected DynamicShortcutCommand(String name, ShortcutData data) {
            super(name); this.data = data;
            this.setDescription("Custom shortcut command"); this.setUsage("/" + data.getSyntax());
        }

        @Override
        public boolean execute(CommandSender sender, String commandLabel, String[] args) {
            // Shortcuts run through Player.performCommand, so non-player senders are refused.
            if (!(sender instanceof Player)) {
                sender.sendMessage(ChatColor.RED + "Only players can use shortcuts!");
                return true;
            }
            Player player = (Player) sender;
            if (!player.hasPermission(data.getPermission())) {
                player.sendMessage(ChatColor.RED + "You do not have permission to use this shortcut! (" + data.getPermission() + ")");
                return true;
            }

            String finalCmd = data.getCommand();
            String[] syntaxParts = data.getSyntax().split(" ");

            // Counts tokens that both start and end with `%`; literal words in the syntax,
            // including the first one, are not counted.
            int requiredArgsCount = 0;
            for (String part : syntaxParts) {
                if (part.startsWith("%") && part.endsWith("%")) requiredArgsCount++;
            }

            // Fewer arguments than placeholders is rejected, while extra arguments are allowed and
            // appended later.
            if (args.length < requiredArgsCount) {
                player.sendMessage(ChatColor.RED + "Missing arguments! Usage: " + getUsage());
                return true;
            }

            int argIndex = 0;
            for (String part : syntaxParts) {
                if (part.startsWith("%") && part.endsWith("%")) {
                    // Arguments are consumed in order by placeholders only, and each replaces the
                    // first remaining occurrence in the target. The token is used as a regex
                    // pattern, while quoteReplacement keeps `$` and `\` in player input literal.
                    // Example: syntax "s %block%", target "set %block%", args ["stone", "x"] gives
                    // "set stone".
                    finalCmd = finalCmd.replaceFirst(part, Matcher.quoteReplacement(args[argIndex]));
                    argIndex++;
                }
            }
            // A %player% that the syntax did not fill becomes the sender's name.
            finalCmd = finalCmd.replaceAll("(?i)%player%", player.getName());

            StringBuilder extraArgs = new StringBuilder();
            for (int i = argIndex; i < args.length; i++) extraArgs.append(" ").append(args[i]);
            // Leftover arguments follow with single spaces, so the example above performs "set
            // stone x" as the player, with that player's own permissions.
            player.performCommand(finalCmd + extraArgs.toString());
            return true;
        }

        @Override
        public List<String> tabComplete(CommandSender sender, String alias, String[] args) throws IllegalArgumentException {
            // Players lacking the shortcut's permission get no suggestions; other senders are not
            // filtered.
            if (sender instanceof Player && !sender.hasPermission(data.getPermission())) return new ArrayList<>();
            String[] syntaxParts = data.getSyntax().split(" ");
            String expectedPlaceholder = null;

            // syntaxParts[0] is the command word itself, so index args.length is the syntax part
            // for the argument being typed: typing `/s st` gives args ["st"] and part "%block%".
            if (args.length < syntaxParts.length) {
                String part = syntaxParts[args.length];
                if (part.startsWith("%") && part.endsWith("%")) expectedPlaceholder = part.toLowerCase();
            }

            if (expectedPlaceholder == null) return new ArrayList<>();
            String input = args[args.length - 1].toLowerCase();
            List<String> options = new ArrayList<>();

            // Matched by substring in this order, so a placeholder containing both "block" and
            // "item" gets block names; one matching none of these words yields no suggestions.
            if (expectedPlaceholder.contains("block")) options = blockNames;
            else if (expectedPlaceholder.contains("item")) options = itemNames;
            else if (expectedPlaceholder.contains("world")) options = Bukkit.getWorlds().stream().map(WorldInfo::getName).collect(Collectors.toList());
            else if (expectedPlaceholder.contains("player")) options = Bukkit.getOnlinePlayers().stream().map(Player::getName).collect(Collectors.toList());
            else if (expectedPlaceholder.contains("mob")) options = mobNames;

            // Prefix match is case-insensitive: typing "ST" offers "stone" and the other names
            // starting with "st".
            return options.stream().filter(s -> s.toLowerCase().startsWith(input)).collect(Collectors.toList());
        }
    }
}
