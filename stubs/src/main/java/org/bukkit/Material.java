// Part of the Bukkit stand-in: the materials that the plugin and its config.yml use, with their legacy ids.
package org.bukkit;

public enum Material {
    AIR(0), SANDSTONE(24), WOOL(35), TORCH(50), STAINED_CLAY(159), STICK(280), BONE(352), BLAZE_ROD(369);

    private final int id;

    Material(final int id) {
        this.id = id;
    }

    public static Material getMaterial(final int id) {
        for (final Material material : values()) {
            if (material.id == id) {
                return material;
            }
        }
        return null;
    }

    public static Material matchMaterial(final String name) {
        for (final Material material : values()) {
            if (material.name().equalsIgnoreCase(name)) {
                return material;
            }
        }
        return null;
    }

    public boolean isBlock() {
        return id < 256;
    }
}
