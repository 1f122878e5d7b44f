// Stand-in for the Bukkit API's materials: a few blocks and items.
package org.bukkit;

public enum Material {
    AIR(true, false), STONE(true, true), GRASS_BLOCK(true, true), WATER(true, false), DIAMOND_SWORD(false, true), LEGACY_STONE(true, true);

    private final boolean block;
    private final boolean item;
    Material(boolean block, boolean item) { this.block = block; this.item = item; }

    public boolean isLegacy() { return name().startsWith("LEGACY_"); }
    public boolean isAir() { return this == AIR; }
    public boolean isBlock() { return block; }
    public boolean isItem() { return item; }
}
