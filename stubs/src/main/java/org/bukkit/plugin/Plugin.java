// Part of the Bukkit stand-in: a plugin.
package org.bukkit.plugin;

public interface Plugin {
}
