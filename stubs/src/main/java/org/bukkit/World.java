// Part of the Bukkit stand-in: a world.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Entity;

public interface World {
    String getName();

    Collection<Entity> getEntitiesByClasses(Class<?>... classes);
}
