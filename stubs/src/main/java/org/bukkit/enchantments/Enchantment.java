// Part of the Bukkit stand-in: an enchantment.
package org.bukkit.enchantments;

public abstract class Enchantment {
    public static final Enchantment KNOCKBACK = new Enchantment() {
        public String toString() {
            return "KNOCKBACK";
        }
    };
}
