// Part of the Bukkit stand-in: a player.
package org.bukkit.entity;

public interface Player extends HumanEntity {
}
