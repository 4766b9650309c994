// Part of the Bukkit stand-in: an open inventory window.
package org.bukkit.inventory;

public abstract class InventoryView {
}
