// Stand-in for the Bukkit API's chat colours.
package org.bukkit;

public enum ChatColor {
    RED('c'), GREEN('a'), YELLOW('e'), GOLD('6'), GRAY('7'), AQUA('b'), WHITE('f');

    private final char code;
    ChatColor(char code) { this.code = code; }

    @Override
    public String toString() { return "\u00a7" + code; }
}
