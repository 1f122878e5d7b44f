// Stand-in for the Bukkit API's world information.
package org.bukkit.generator;

public interface WorldInfo {
    String getName();
}
