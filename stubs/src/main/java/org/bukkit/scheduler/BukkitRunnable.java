// Part of the Bukkit stand-in: a task that the server runs later.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

import standin.Server;

public abstract class BukkitRunnable implements Runnable {
    public BukkitTask runTaskLater(final Plugin plugin, final long delay) {
        Server.current.schedule(this, delay);
        return new BukkitTask() {
        };
    }
}
