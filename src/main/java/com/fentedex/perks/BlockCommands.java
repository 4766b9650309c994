/*
 * Opens a chest menu of the block perks listed in the plugin config for the player who runs the
 * command. onCommand sizes and titles the inventory from "Blocks.size" and "Blocks.name", fills it
 * with the stacks getItems parses from "Blocks.items", and puts the player's current choice from
 * the shared playerblocks map in the last slot. Handler's click listener recognises this menu by
 * the same colored title and records the player's choice.
 */
package com.fentedex.perks;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class BlockCommands implements CommandExecutor {
    /**
     * Gives access to the config and to the per-player block map that Handler and Main also use.
     */
    private Main plugin;
    
    String prefix;

    public BlockCommands(Main plugin) {
        this.plugin = plugin;
    }

    /**
     * Non-player senders get a message and no menu. Returning true on every path means Bukkit
     * never shows the command's usage text.
     */
    public boolean onCommand(final CommandSender sender, final Command command, final String label, final String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(color(plugin.getConfig().getString("Prefix")) + "§7You are not a player!");
            return true;
        }
        
        final Player p = (Player)sender;
        
        final Inventory inventory = Bukkit.createInventory(null, plugin.getConfig().getInt("Blocks.size"),
                color(plugin.getConfig().getString("Blocks.name")));
        // addItem fills the first free slots in config order. If the list reaches the last slot,
        // the setItem below overwrites that entry.
        for (final ItemStack item : getItems()) {
            inventory.addItem(item);
        }
        
        // The last slot shows the player's current block, or sandstone if none is chosen
        if (plugin.playerblocks.get(p.getName()) == null) {
            inventory.setItem((inventory.getSize() - 1), new ItemStack(Material.SANDSTONE));
        } else {
            // HashMap.get returns the stored stack itself, so removing its enchantments here also
            // changes the value kept in playerblocks.
            final ItemStack item = plugin.playerblocks.get(p.getName());
            for (final Enchantment ench : item.getEnchantments().keySet()) {
                item.removeEnchantment(ench);
            }
            inventory.setItem((inventory.getSize() - 1), item);
        }
        p.openInventory(inventory);
        
        return true;
    }
    
    /**
     * Each entry is a comma-separated string: a numeric material id, a data value, then an
     * optional display name and optional lore, both using & color codes. For example, an entry
     * with four fields yields a one-item stack of that id and data value, named by the third field
     * and with the fourth field as its only lore line.
     */
    public ArrayList<ItemStack> getItems() {
        final ArrayList<ItemStack> items = new ArrayList<ItemStack>();
        for (int i = 0; i < plugin.getConfig().getList("Blocks.items").size(); ++i) {
            final String item = plugin.getConfig().getList("Blocks.items").get(i).toString();
            // An entry with fewer than two fields makes values[1] throw
            // ArrayIndexOutOfBoundsException. Because commas separate the fields, neither the name
            // nor the lore can contain one.
            final String[] values = item.split(",");
            String name = null;
            String lore = null;
            ItemStack type;
            if (values[1] != "0") {
                // Byte.parseByte only accepts -128 to 127, so a larger data value throws
                // NumberFormatException before it is widened to the short damage value.
                type = new ItemStack(Material.getMaterial(Integer.parseInt(values[0])), 1, (short)Byte.parseByte(values[1]));
            }
            else {
                type = new ItemStack(Material.getMaterial(Integer.parseInt(values[0])));
            }
            if (values.length > 2) {
                name = values[2];
            }
            if (values.length > 3) {
                lore = values[3];
            }
            if (name != null) {
                final ItemMeta meta = type.getItemMeta();
                meta.setDisplayName(color(name));
                type.setItemMeta(meta);
            }
            // Name and lore each fetch, change and write back their own ItemMeta, so setting the
            // lore keeps the name applied just before it.
            if (lore != null) {
                final ItemMeta meta = type.getItemMeta();
                final ArrayList<String> loreList = new ArrayList<String>();
                loreList.add(color(lore));
                meta.setLore(loreList);
                type.setItemMeta(meta);
            }
            items.add(type);
        }
        return items;
    }
    
    /**
     * Turns & codes into section-sign codes; for example "&6Gold" becomes "§6Gold".
     */
    public String color(String s) {
        return ChatColor.translateAlternateColorCodes('&', s);
    }
}
