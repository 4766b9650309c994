// Part of the Bukkit stand-in: a player is about to teleport.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerTeleportEvent {
    private final Player player;
    private final Location to;

    public PlayerTeleportEvent(final Player player, final Location to) {
        this.player = player;
        this.to = to;
    }

    public Location getTo() {
        return to;
    }

    public Player getPlayer() {
        return player;
    }
}
