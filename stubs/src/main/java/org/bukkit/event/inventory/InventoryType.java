// Part of the Bukkit stand-in: the kinds of inventory.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST, PLAYER
}
