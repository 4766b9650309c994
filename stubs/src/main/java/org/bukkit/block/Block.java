// Part of the Bukkit stand-in: a block in a world.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;

public interface Block {
    World getWorld();

    void setType(Material type);
}
