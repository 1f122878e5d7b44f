/*
 * Boots the stub server in a fresh temporary folder, loads the plug-in from the test class path,
 * and drives it only through console lines, checking both printed output and the saved config.yml.
 * Each test starts with three senders: the console, which holds every permission; player p1, with
 * the admin permission and the shortcut permissions for s, heal, home and g; and player guest,
 * with none. The config checks compare exact text, so they depend on the stub's YAML layout.
 */
package com.yourname.shortcutplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the plug-in in the stand-in server, typing lines as the console and as players. */
class ShortcutPluginTest {
    @TempDir File folder;
    /**
     * Collects everything the server and the senders print; type resets it first, so it holds only
     * one line's output.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private Server server;

    @BeforeEach
    void start() throws Exception {
        server = new Server(folder, new PrintStream(output, true, StandardCharsets.UTF_8));
        // Reads plugin.yml, and later the default config.yml, as resources on the test class path,
        // then enables the plug-in.
        server.loadPlugin(getClass().getClassLoader());
        // Joining prints nothing, and the words after the name are the player's whole permission
        // set.
        type("join p1 shortcutplugin.admin shortcut.command.s shortcut.command.heal shortcut.command.home shortcut.command.g");
        type("join guest");
    }

    private String type(String line) {
        output.reset();
        server.handle(line);
        return output.toString(StandardCharsets.UTF_8);
    }

    private Path config() { return folder.toPath().resolve("plugins/ShortcutPlugin/config.yml"); }

    private void assertHas(String output, String... parts) {
        for (String part : parts) assertTrue(output.contains(part), output);
    }

    @Test
    void startSavesConfigAndLoadsShortcutsWrittenUnderAKeyAlone() throws Exception {
        // The default config copied on enable is an empty shortcuts map.
        assertEquals("shortcuts: {}\n", Files.readString(config()));
        Files.writeString(config(), "shortcuts:\n  s_%block%:\n    command: set %block%\n");
        // A second start builds a new server over the same folder, so it loads the hand-written
        // entry, which has only a command. The listing must still show the syntax s %block% and
        // the permission shortcut.command.s.
        start();
        assertHas(type("@p1 sc list"), "/s %block%", "shortcut.command.s");
        assertHas(type("@p1 s stone"), "p1 issued server command: /set stone");
    }

    @Test
    void addSavesTheShortcutAndAnswersUnderBothNames() throws Exception {
        // The console adds the shortcut, but p1's client is told of both new labels: the plain one
        // and the one under the plug-in's prefix.
        assertHas(type("sc add s %block% -- set %block%"), "p1 is offered: /s /sc /shortcutplugin:s /shortcutplugin:sc\n");
        assertHas(Files.readString(config()), "s_%block%:\n    permission: shortcut.command.s\n    syntax: s %block%\n    command: set %block%\n");
        assertHas(type("@p1 s stone"), "/set stone");
        assertHas(type("@p1 shortcutplugin:s dirt"), "/set dirt");
        // Adding the same syntax again replaces its command.
        type("sc add s %block% -- fill %block%");
        assertHas(type("@p1 s stone"), "/fill stone");
    }

    @Test
    void deleteRemovesTheShortcutAndRestoresOneSharingItsFirstWord() throws Exception {
        type("sc add s %block% -- set %block%");
        type("sc add s %block% %item% -- give %item%");
        assertHas(type("sc delete s %block% %item%"), "Successfully deleted shortcut");
        // The two-word shortcut is gone, so both words now reach the one-placeholder shortcut, and
        // the spare word is passed on.
        assertHas(type("@p1 s stone dirt"), "/set stone dirt");
        // Removing the last s shortcut drops both s labels from what p1 is offered.
        assertHas(type("sc delete s %block%"), "p1 is offered: /sc /shortcutplugin:sc\n");
        assertEquals("shortcuts: {}\n", Files.readString(config()));
        assertHas(type("@p1 shortcutplugin:s stone"), "Unknown command");
        assertHas(type("sc delete s %block%"), "The shortcut 's %block%' does not exist.");
    }

    @Test
    void listGivesTheConsoleTextAndPlayersComponentsWithPages() {
        type("sc add s %block% -- set %block%");
        // The console gets colour-coded text; in the stub, §7 is gray and §b is aqua.
        assertHas(type("sc list"), "[CONSOLE] ", "/s %block%\u00a77 -- \u00a7b/set %block%");
        // Players get components as JSON, with the permission in the hover text and a click that
        // suggests the label.
        assertHas(type("@p1 sc list"), "Permission Required:\\n\u00a7fshortcut.command.s", "{\"action\":\"suggest_command\",\"value\":\"/s\"}");
        // Twenty more shortcuts, 21 in all, need two pages.
        for (int i = 0; i < 20; i++) type("sc add a" + i + " -- say " + i);
        assertHas(type("@p1 sc list"), "Page 1/2", "{\"action\":\"run_command\",\"value\":\"/sc list 2\"}");
        String last = type("@p1 sc list 2");
        assertHas(last, "Page 2/2", "/sc list 1");
        // The last page links to no further page, and the console listing has no page links.
        assertTrue(!last.contains("/sc list 3") && !type("sc list").contains("/sc list 2"));
    }

    @Test
    void reloadPicksUpAHandEdit() throws Exception {
        type("sc add s %block% -- set %block%");
        Files.writeString(config(), "shortcuts:\n  s_%block%:\n    command: fill %block%\n");
        assertHas(type("sc reload"), "reloaded successfully");
        assertHas(type("@p1 s stone"), "/fill stone");
    }

    @Test
    void scNeedsTheAdminPermissionAndShowsItsUsage() {
        assertHas(type("@guest sc list"), "You do not have permission to manage shortcuts.");
        assertHas(type("sc"), "/sc add <alias> [args] -- <original_command>", "/sc reload");
        assertHas(type("sc frob"), "Commands usage:");
    }

    @Test
    void scCompletesSubcommandsAndSyntaxes() {
        assertEquals("[CONSOLE] delete\n", type("sc d\t"));
        type("sc add s %block% -- set %block%");
        assertEquals("[CONSOLE] s %block%\n", type("sc delete \t"));
        assertEquals("[guest] \n", type("@guest sc \t"));
    }

    @Test
    void shortcutFillsPlaceholdersInOrderAndThePlayersName() {
        type("sc add s %block% -- set %block%");
        type("sc add heal %player% -- effect give %player% regeneration");
        type("sc add home -- tp %player% 0 64 0");
        assertHas(type("@p1 /s stone 5"), "p1 issued server command: /set stone 5");
        // A typed $1 reaches the command unchanged.
        assertHas(type("@p1 /s $1"), "p1 issued server command: /set $1");
        assertHas(type("@p1 /heal guest"), "p1 issued server command: /effect give guest regeneration");
        // A %player% in the command, with none in the syntax, takes the sender's name.
        assertHas(type("@p1 /home"), "p1 issued server command: /tp p1 0 64 0");
    }

    @Test
    void shortcutCompletesEachPlaceholderByPrefix() {
        // Each placeholder completes from the stub's data: blocks and items that are neither air
        // nor legacy, the one world, online players, and living entities other than players. A
        // plain word completes to nothing.
        type("sc add g %block% %item% %world% %player% %mob% word -- give");
        assertEquals("[p1] stone grass_block water\n", type("@p1 g \t"));
        // Names are lower case and matched by prefix, so g leaves only grass_block.
        assertEquals("[p1] grass_block\n", type("@p1 g g\t"));
        assertEquals("[p1] stone grass_block diamond_sword\n", type("@p1 g a \t"));
        assertEquals("[p1] world\n", type("@p1 g a b \t"));
        assertEquals("[p1] p1\n", type("@p1 g a b c p\t"));
        assertEquals("[p1] zombie cow\n", type("@p1 g a b c d \t"));
        assertEquals("[p1] \n", type("@p1 g a b c d e \t"));
        assertEquals("[guest] \n", type("@guest g \t"));
    }

    @Test
    void addRefusesAMissingSeparatorOrAnEmptySide() throws Exception {
        assertHas(type("sc add s %block% set"), "You must use '--'");
        assertHas(type("sc add s --"), "Invalid format!");
        // Neither refused add writes to the file.
        assertEquals("shortcuts: {}\n", Files.readString(config()));
    }

    @Test
    void listRefusesABadPageAndReportsNoShortcuts() {
        assertHas(type("sc list"), "There are no shortcuts registered yet.");
        type("sc add s -- set");
        assertHas(type("sc list x"), "Invalid page number!");
        assertHas(type("sc list 2"), "Page 2 does not exist. Total pages: 1");
    }

    @Test
    void shortcutRefusesTheConsoleAPlayerWithoutItsPermissionAndMissingArguments() {
        type("sc add s %block% -- set %block%");
        assertHas(type("s stone"), "Only players can use shortcuts!");
        assertHas(type("@guest s stone"), "(shortcut.command.s)");
        String missing = type("@p1 s");
        assertHas(missing, "Missing arguments! Usage: /s %block%");
        // The set command is never issued when arguments are missing.
        assertTrue(!missing.contains("/set"), missing);
    }
}
