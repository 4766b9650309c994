// Part of the Bukkit stand-in: a dropped item.
package org.bukkit.entity;

public interface Item extends Entity {
}
