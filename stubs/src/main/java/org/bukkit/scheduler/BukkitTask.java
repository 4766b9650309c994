// Part of the Bukkit stand-in: a scheduled task.
package org.bukkit.scheduler;

public interface BukkitTask {
}
