/*
 * Opens a chest menu of the stick perks listed in the plugin config for the player who runs the
 * command. onCommand sizes and titles the inventory from "Sticks.size" and "Sticks.name", fills it
 * with the stacks getItems parses from "Sticks.items", and shows the player's current choice from
 * playersticks in the last slot. Handler matches clicks in this menu by the same colored title.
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

public class StickCommands implements CommandExecutor {
    /**
     * Source of the config and of the per-player stick map that Handler changes on clicks and
     * teleports.
     */
    private Main plugin;
    
    String prefix;

    public StickCommands(Main plugin) {
        this.plugin = plugin;
    }

    /**
     * Returns true on every path, so Bukkit never prints usage text. Non-player senders only get a
     * message.
     */
    public boolean onCommand(final CommandSender sender, final Command command, final String label, final String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(color(plugin.getConfig().getString("Prefix")) + "§7You are not a player!");
            return true;
        }
        
        final Player p = (Player)sender;
        
        final Inventory inventory = Bukkit.createInventory(null, plugin.getConfig().getInt("Sticks.size"),
                color(plugin.getConfig().getString("Sticks.name")));
        // Items fill the first free slots in config order; an entry that lands in the last slot is
        // overwritten just below.
        for (final ItemStack item : getItems()) {
            inventory.addItem(item);
        }
        
        // The last slot shows the player's current stick, or a plain stick if none is chosen
        if (plugin.playersticks.get(p.getName()) == null) {
            inventory.setItem((inventory.getSize() - 1), new ItemStack(Material.STICK));
        } else {
            // This is the stored stack itself, not a copy. Stripping the knockback Handler added
            // means the menu shows the stack as getItems builds it, so clicking it again matches
            // its permission entry.
            final ItemStack item = plugin.playersticks.get(p.getName());
            for (final Enchantment ench : item.getEnchantments().keySet()) {
                item.removeEnchantment(ench);
            }
            inventory.setItem((inventory.getSize() - 1), item);
        }
        p.openInventory(inventory);
        
        return true;
    }
    
    /**
     * Each entry reads "id,data[,name[,lore]]" with & color codes. For example, a three-field
     * entry gives a one-item stack of that id and data value with the third field as its display
     * name and no lore.
     */
    public ArrayList<ItemStack> getItems() {
        final ArrayList<ItemStack> items = new ArrayList<ItemStack>();
        for (int i = 0; i < plugin.getConfig().getList("Sticks.items").size(); ++i) {
            final String item = plugin.getConfig().getList("Sticks.items").get(i).toString();
            // Fewer than two fields throws ArrayIndexOutOfBoundsException at values[1]. A comma
            // cannot appear inside the name or lore because it separates the fields.
            final String[] values = item.split(",");
            String name = null;
            String lore = null;
            ItemStack type;
            if (values[1] != "0") {
                // The data value must fit in a byte (-128 to 127), or parseByte throws
                // NumberFormatException.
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
            // The lore becomes a list with one line, set on a fresh ItemMeta fetch so the name set
            // above stays.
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
     * Translates & color codes into section-sign codes, so "&aGreen" becomes "§aGreen".
     */
    public String color(String s) {
        return ChatColor.translateAlternateColorCodes('&', s);
    }

}
