// Part of the Bukkit stand-in: an entity in a world.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Entity extends CommandSender {
    void remove();
}
