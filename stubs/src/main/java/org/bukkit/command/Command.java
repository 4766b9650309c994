// Part of the Bukkit stand-in: a command.
package org.bukkit.command;

public abstract class Command {
}
