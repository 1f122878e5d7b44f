// Stand-in for the Bukkit API's world.
package org.bukkit;

import org.bukkit.generator.WorldInfo;

public interface World extends WorldInfo {
}
