// Part of the Bukkit stand-in: a stack of items with its name, lore and enchantments.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private int amount;
    private final short durability;
    private Meta meta = new Meta(null, null);
    private final Map<Enchantment, Integer> enchantments = new LinkedHashMap<Enchantment, Integer>();

    public ItemStack(final Material type) {
        this(type, 1, (short) 0);
    }

    public ItemStack(final Material type, final int amount, final short damage) {
        this.type = type;
        this.amount = amount;
        this.durability = damage;
    }

    public ItemStack(final ItemStack stack) {
        this(stack.type, stack.amount, stack.durability);
        meta = stack.meta;
        enchantments.putAll(stack.enchantments);
    }

    public Material getType() {
        return type;
    }

    public short getDurability() {
        return durability;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(final int amount) {
        this.amount = amount;
    }

    /**
     * Never null here, even for AIR, for which Bukkit gives null.
     */
    public ItemMeta getItemMeta() {
        return new Meta(meta.name, meta.lore);
    }

    /**
     * A null meta throws here; Bukkit clears the meta.
     */
    public boolean setItemMeta(final ItemMeta itemMeta) {
        meta = new Meta(itemMeta.getDisplayName(), itemMeta.getLore());
        return true;
    }

    public boolean containsEnchantment(final Enchantment ench) {
        return enchantments.containsKey(ench);
    }

    public void addUnsafeEnchantment(final Enchantment ench, final int level) {
        enchantments.put(ench, level);
    }

    public int removeEnchantment(final Enchantment ench) {
        final Integer level = enchantments.remove(ench);
        return level == null ? 0 : level;
    }

    public Map<Enchantment, Integer> getEnchantments() {
        return new LinkedHashMap<Enchantment, Integer>(enchantments);
    }

    private List<Object> fields() {
        return Arrays.<Object>asList(type, durability, meta.name, meta.lore, enchantments, amount);
    }

    public boolean equals(final Object other) {
        return other instanceof ItemStack && fields().equals(((ItemStack) other).fields());
    }

    public boolean isSimilar(final ItemStack stack) {
        return stack != null && stack.fields().subList(0, 5).equals(fields().subList(0, 5));
    }

    public int hashCode() {
        return fields().hashCode();
    }

    /**
     * The format differs from Bukkit's, and the test expectations depend on this one.
     */
    public String toString() {
        return type + ":" + durability + " x" + amount + (meta.name == null ? "" : " name=" + meta.name)
                + (meta.lore == null ? "" : " lore=" + meta.lore) + (enchantments.isEmpty() ? "" : " " + enchantments);
    }

    private static class Meta implements ItemMeta {
        private String name;
        private List<String> lore;

        Meta(final String name, final List<String> lore) {
            this.name = name;
            setLore(lore);
        }

        public String getDisplayName() {
            return name;
        }

        public void setDisplayName(final String name) {
            this.name = name;
        }

        public List<String> getLore() {
            return lore == null ? null : new ArrayList<String>(lore);
        }

        public void setLore(final List<String> lore) {
            this.lore = lore == null ? null : new ArrayList<String>(lore);
        }
    }
}
