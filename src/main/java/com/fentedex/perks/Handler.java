/*
 * Applies the stick and block perks stored in Main's playersticks and playerblocks maps, which are
 * keyed by player name. Clicks in the two menus opened by the command classes are matched by their
 * configured titles. The clicked entry's permission is looked up through getItems, and the
 * player's choice is then set or cleared. Teleporting into a world whose name starts with
 * "mlgrush" schedules a task that swaps the knockback item and matching block stacks for the
 * chosen perks. Placing blocks there keeps the chosen block stack full and gives back the stick.
 * Teleporting into a world listed under "clearWorlds" removes that world's dropped items.
 */
package com.fentedex.perks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;

public class Handler implements Listener {
    
    private Main plugin;
    
    String prefix;
    
    public Handler(final Main plugin) {
        this.plugin = plugin;
    }

    /**
     * Both checks use the teleport destination, so arriving in a listed world triggers the clear.
     * World names are compared to the "clearWorlds" entries without regard to case.
     */
    @EventHandler
    public void onteleport(final PlayerTeleportEvent e) {
        if (containsIgnoreCase(e.getTo().getWorld().getName(), plugin.getConfig().getStringList("clearWorlds"))) {
            clearWorldItems(e.getTo().getWorld());
        }
        if (e.getTo().getWorld().getName().startsWith("mlgrush")) {
            // Replace the default stick and blocks with the player's chosen perks once the inventory is set up
            new BukkitRunnable() {
                // Runs 3 ticks after the event, which is about 0.15 s at 20 ticks per second. Each
                // pass re-reads the slot from the inventory, because the first branch may already
                // have replaced it.
                public void run() {
                    for (int i = 0; i < e.getPlayer().getInventory().getSize(); ++i) {
                        if (e.getPlayer().getInventory().getItem(i) != null) {
                            // Any knockback-enchanted item counts as the game's stick. It is
                            // swapped only if the player has chosen a stick perk.
                            if (e.getPlayer().getInventory().getItem(i).containsEnchantment(Enchantment.KNOCKBACK) && plugin.playersticks.get(e.getPlayer().getName()) != null) {
                                final ItemStack item = plugin.playersticks.get(e.getPlayer().getName());
                                final ItemStack normalitem = plugin.playersticks.get(e.getPlayer().getName());
                                // addUnsafeEnchantment skips the check on whether knockback suits
                                // the material, so a stick perk of any material gets knockback 1.
                                item.addUnsafeEnchantment(Enchantment.KNOCKBACK, 1);
                                e.getPlayer().getInventory().setItem(i, item);
                                plugin.playersticks.put(e.getPlayer().getName(), normalitem);
                            }
                            // The slot is skipped unless all of these hold: it holds a block
                            // material, it has no knockback, it is sandstone or equal to some
                            // player's stored block, and this player has a stored block.
                            // ItemStack.equals includes the amount, so a non-sandstone stack only
                            // matches when its count equals the stored one.
                            if (!e.getPlayer().getInventory().getItem(i).getType().isBlock() || e.getPlayer().getInventory().getItem(i).containsEnchantment(Enchantment.KNOCKBACK) || (!plugin.playerblocks.values().contains(e.getPlayer().getInventory().getItem(i)) && !e.getPlayer().getInventory().getItem(i).getType().equals(Material.SANDSTONE)) || !plugin.playerblocks.containsKey(e.getPlayer().getName())) {
                                continue;
                            }
                            final ItemStack item = new ItemStack(plugin.playerblocks.get(e.getPlayer().getName()));
                            final ItemStack normalitem = plugin.playerblocks.get(e.getPlayer().getName());
                            // A copy of the stored stack is set to 64 before being placed, so the
                            // slot always becomes a full stack and the stored one keeps its amount.
                            item.setAmount(64);
                            e.getPlayer().getInventory().setItem(i, item);
                            plugin.playerblocks.put(e.getPlayer().getName(), normalitem);
                        }
                    }
                }
            }.runTaskLater(plugin, 3L);
        }
    }
    
    @EventHandler
    public void onblockplace(final BlockPlaceEvent e) {
        // Only placements in worlds whose names start with "mlgrush" are handled; the event is
        // untouched elsewhere.
        if (e.getBlock().getWorld().getName().startsWith("mlgrush")) {
            // This equality check compares type, amount, data and meta, so only a stack identical
            // to the stored stick counts.
            if (plugin.playersticks.get(e.getPlayer().getName()) != null && plugin.playersticks.get(e.getPlayer().getName()).equals(e.getPlayer().getInventory().getItemInHand())) {
                // The placement is not cancelled. Instead, the placed block becomes air, and the
                // one-tick task gives the stick back if it is gone.
                e.getBlock().setType(Material.AIR);
                new BukkitRunnable() {
                    public void run() {
                        // Runs one tick later, after the event has finished.
                        // Inventory.contains(ItemStack) needs type and amount to match, so the
                        // stick is re-added only when no such stack remains.
                        if (!e.getPlayer().getInventory().contains(plugin.playersticks.get(e.getPlayer().getName()))) {
                            final ItemStack item = plugin.playersticks.get(e.getPlayer().getName());
                            // This adds knockback to the stored stack itself, so the value in
                            // playersticks now carries the enchantment too.
                            item.addUnsafeEnchantment(Enchantment.KNOCKBACK, 1);
                            e.getPlayer().getInventory().addItem(item);
                        }
                    }
                }.runTaskLater(plugin, 1L);
            }
            // ItemStack.isSimilar ignores the amount, so any stack of the chosen block in hand is
            // set back to a full stack of 64.
            if (plugin.playerblocks.get(e.getPlayer().getName()) != null && plugin.playerblocks.get(e.getPlayer().getName()).isSimilar(e.getPlayer().getInventory().getItemInHand())) {
                final ItemStack item = new ItemStack(plugin.playerblocks.get(e.getPlayer().getName()));
                item.setAmount(64);
                e.getPlayer().getInventory().setItemInHand(item);
            }
        }
    }
    
    /**
     * The two menus are told apart only by their titles matching the colored "Sticks.name" and
     * "Blocks.name". A null clicked inventory means the click was outside the window, and it is
     * ignored.
     */
    @EventHandler
    public void onInventoryclick(final InventoryClickEvent e) {
        if (e.getInventory().getName().equals(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("Sticks.name"))) && e.getClickedInventory() != null) {
            // Cancelling every click in either menu, including clicks in the player's own
            // inventory below it, stops items from being taken or moved.
            e.setCancelled(true);
            // Only clicks on a real item in the chest part go on; the player's own section reports
            // type PLAYER.
            if (e.getClickedInventory().getType().equals(InventoryType.CHEST) && e.getCurrentItem().getType() != Material.AIR) {
                // A plain stick is the placeholder StickCommands puts in the last slot when
                // nothing is chosen. Any STICK-material entry is ignored here the same way.
                if (e.getCurrentItem().getType().equals(Material.STICK)) {
                    return;
                }
                // The clicked stack is used as the map key, so it has to equal a freshly parsed
                // entry in type, amount, data and meta. The current choice shown in the last slot
                // has had its enchantments removed, which matches the stripped stacks getItems
                // builds.
                if (!e.getWhoClicked().hasPermission(getItems("Sticks").get(e.getCurrentItem()))) {
                    final String nopermission = color(plugin.getConfig().getString("Sticks.nopermission"));
                    e.getWhoClicked().sendMessage(nopermission);
                    e.getWhoClicked().closeInventory();
                    return;
                }
                // Clicking the already chosen stick removes the perk
                if (e.getCurrentItem().equals(plugin.playersticks.get(e.getWhoClicked().getName()))) {
                    // Setting each data.yml path to null removes that key from the in-memory
                    // config. The file is only written when saveCustomMap runs on disable.
                    plugin.playersticks.remove(e.getWhoClicked().getName());
                    plugin.customConfig.set("sticks." + e.getWhoClicked().getName() + ".name", null);
                    plugin.customConfig.set("sticks." + e.getWhoClicked().getName() + ".lore", null);
                    plugin.customConfig.set("sticks." + e.getWhoClicked().getName() + ".type", null);
                    plugin.customConfig.set("sticks." + e.getWhoClicked().getName() + ".id", null);
                    final String stick = e.getCurrentItem().getItemMeta().getDisplayName();
                    e.getWhoClicked().sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("Prefix")) + "§7You've removed your §6" + stick + " §7perk!");
                    e.getWhoClicked().closeInventory();
                    return;
                }
                // Stores the clicked menu stack under the player's name. Later teleports and
                // placements read this stack, and saveCustomMap writes it to data.yml on disable.
                plugin.playersticks.put(e.getWhoClicked().getName(), e.getCurrentItem());
                final String stick = e.getCurrentItem().getItemMeta().getDisplayName();
                e.getWhoClicked().sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("Prefix")) + "§7You have chosen a " + stick + "§7!");
                e.getWhoClicked().closeInventory();
            }
        }
        // Mirrors the stick branch, with sandstone as the empty-slot placeholder and the "blocks."
        // data keys.
        if (e.getInventory().getName().equals(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("Blocks.name"))) && e.getClickedInventory() != null) {
            e.setCancelled(true);
            if (e.getClickedInventory().getType().equals(InventoryType.CHEST) && e.getCurrentItem().getType() != Material.AIR) {
                if (e.getCurrentItem().getType().equals(Material.SANDSTONE)) {
                    return;
                }
                // The permission comes from the fifth field of the matching "Blocks.items" entry.
                if (!e.getWhoClicked().hasPermission(getItems("Blocks").get(e.getCurrentItem()))) {
                    final String nopermission = color(plugin.getConfig().getString("Blocks.nopermission"));
                    e.getWhoClicked().sendMessage(nopermission);
                    e.getWhoClicked().closeInventory();
                    return;
                }
                // Clicking the already chosen block removes the perk
                if (e.getCurrentItem().equals(plugin.playerblocks.get(e.getWhoClicked().getName()))) {
                    plugin.playerblocks.remove(e.getWhoClicked().getName());
                    plugin.customConfig.set("blocks." + e.getWhoClicked().getName() + ".name", null);
                    plugin.customConfig.set("blocks." + e.getWhoClicked().getName() + ".lore", null);
                    plugin.customConfig.set("blocks." + e.getWhoClicked().getName() + ".type", null);
                    plugin.customConfig.set("blocks." + e.getWhoClicked().getName() + ".id", null);
                    final String block = e.getCurrentItem().getItemMeta().getDisplayName();
                    e.getWhoClicked().sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("Prefix")) + "§7You've removed your §6" + block + " §7perk!");
                    e.getWhoClicked().closeInventory();
                    return;
                }
                // This stored stack is the one teleports and placements copy and set to 64.
                plugin.playerblocks.put(e.getWhoClicked().getName(), e.getCurrentItem());
                final String block = e.getCurrentItem().getItemMeta().getDisplayName();
                e.getWhoClicked().sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("Prefix")) + "§7You have chosen a " + block + "§7!");
                e.getWhoClicked().closeInventory();
            }
        }
    }
    
    /**
     * Parses "<invtype>.items" the same way the command classes do, but maps each stack to the
     * permission node in its fifth field. An entry with fewer than five fields throws
     * ArrayIndexOutOfBoundsException at values[4]. Entries that parse to equal stacks share one
     * key, and the later permission wins.
     */
    public HashMap<ItemStack, String> getItems(final String invtype) {
        final HashMap<ItemStack, String> items = new HashMap<ItemStack, String>();
        for (int i = 0; i < plugin.getConfig().getList(invtype + ".items").size(); ++i) {
            final String item = plugin.getConfig().getList(invtype + ".items").get(i).toString();
            final String[] values = item.split(",");
            String name = null;
            String lore = null;
            ItemStack type;
            if (values[1] != "0") {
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
            if (lore != null) {
                final ItemMeta meta = type.getItemMeta();
                final ArrayList<String> loreList = new ArrayList<String>();
                loreList.add(color(lore));
                meta.setLore(loreList);
                type.setItemMeta(meta);
            }
            for (final Enchantment ench : type.getEnchantments().keySet()) {
                type.removeEnchantment(ench);
            }
            // The fifth value is the permission needed for this item
            items.put(type, values[4]);
        }
        return items;
    }
    
    /**
     * Removes every dropped item entity in the given world; other entity types are left alone.
     */
    public void clearWorldItems(final World world) {
        for (final Entity entity : world.getEntitiesByClasses(Item.class)) {
            entity.remove();
        }
    }
    
    /**
     * Scans the list and returns true on the first case-insensitive match; for example, "MLGrush1"
     * matches "mlgrush1". An empty list returns false.
     */
    public boolean containsIgnoreCase(final String s, final List<String> strings) {
        for (final String string : strings) {
            if (string.equalsIgnoreCase(s)) {
                return true;
            }
        }
        return false;
    }

    
    public String color(String s) {
        return ChatColor.translateAlternateColorCodes('&', s);
    }
}
