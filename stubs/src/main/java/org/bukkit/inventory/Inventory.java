// Part of the Bukkit stand-in: an inventory.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.event.inventory.InventoryType;

/**
 * Only a subset of Bukkit's methods.
 */
public interface Inventory {
    int getSize();

    String getName();

    InventoryType getType();

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    boolean contains(ItemStack item);
}
