// Part of the Bukkit stand-in: a player's inventory.
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
    ItemStack getItemInHand();

    void setItemInHand(ItemStack stack);
}
