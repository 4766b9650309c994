/*
 * Answers a perks command by reporting the stick and block items the player has stored in the
 * plugin's two maps, which are keyed by player name. A sender that is not a player gets only a
 * refusal. Every reply starts with the configured prefix, with its '&' color codes translated.
 */
package com.fentedex.perks;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Tells the player which stick and block perks they have chosen, and how to choose them.
 */
public class PerksCommands implements CommandExecutor {
    private Main plugin;

    public PerksCommands(Main plugin) {
        this.plugin = plugin;
    }

    public boolean onCommand(final CommandSender sender, final Command command, final String label, final String[] args) {
        final String prefix = color(plugin.getConfig().getString("Prefix"));
        if (!(sender instanceof Player)) {
            sender.sendMessage(prefix + "§7You are not a player!");
            return true;
        }
        
        final Player p = (Player)sender;
        // A player with no entry in either map sees "none" for that perk.
        p.sendMessage(prefix + "§7Stick perk: §6" + name(plugin.playersticks.get(p.getName())) + "§7, block perk: §6" + name(plugin.playerblocks.get(p.getName())));
        p.sendMessage(prefix + "§7Choose them with §6/sticks §7and §6/blocks§7.");
        // Returning true in every branch means the command's usage text is never shown.
        return true;
    }
    
    /**
     * The chosen item's display name, or "none" when nothing is chosen.
     */
    public String name(final ItemStack item) {
        return item == null ? "none" : item.getItemMeta().getDisplayName();
    }
    
    public String color(String s) {
        return ChatColor.translateAlternateColorCodes('&', s);
    }
}
