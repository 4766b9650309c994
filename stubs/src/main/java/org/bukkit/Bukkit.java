// Part of the Bukkit stand-in: the entry points that the running stand-in server serves.
package org.bukkit;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;

import standin.Server;

public final class Bukkit {
    public static PluginManager getPluginManager() {
        return Server.current.pluginManager;
    }

    public static Inventory createInventory(final InventoryHolder owner, final int size, final String title) {
        return new Server.StandInInventory(InventoryType.CHEST, size, title);
    }
}
