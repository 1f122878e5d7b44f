// Stand-in for the Bukkit API's entity types: a few living ones and one that is not.
package org.bukkit.entity;

public enum EntityType {
    PLAYER(true), ZOMBIE(true), COW(true), ARROW(false);

    private final boolean alive;
    EntityType(boolean alive) { this.alive = alive; }

    public boolean isAlive() { return alive; }
}
