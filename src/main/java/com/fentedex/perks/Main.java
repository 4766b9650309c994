/*
 * Plugin entry point that holds the per-player stick and block choices in two name-keyed maps
 * shared with Handler and the command classes. onEnable makes sure config.yml and data.yml exist,
 * registers the listener and the three command executors, and then fills both maps from data.yml;
 * onDisable writes them back. Each choice is kept under "<sticks|blocks>.<player name>" as name,
 * lore, type and id, so only the display name, first lore line, material and data value survive a
 * restart.
 */
package com.fentedex.perks;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {
    
    /**
     * Keyed by player name, not UUID, so a player who changes name loses their stored choices.
     */
    public HashMap<String, ItemStack> playersticks = new HashMap<String, ItemStack>();
    public HashMap<String, ItemStack> playerblocks = new HashMap<String, ItemStack>();
    public File customYml;
    public FileConfiguration customConfig;
    String prefix;
    
    public void onEnable() {
        final File config = new File(this.getDataFolder() + File.separator + "config.yml");
        if (!config.exists()) {
            this.getLogger().info("Creating config.yml...");
            // saveDefaultConfig copies the bundled config.yml only when the file is missing.
            this.getConfig().options().copyDefaults(true);
            this.saveDefaultConfig();
        }
        this.customYml = new File(this.getDataFolder() + File.separator + "data.yml");
        // loadConfiguration returns an empty configuration when the file is absent, so the first
        // start has no saved choices.
        this.customConfig = YamlConfiguration.loadConfiguration(this.customYml);
        if (!this.customYml.exists()) {
            this.getLogger().info("Creating data.yml...");
            this.customConfig.options().copyDefaults(true);
            this.savecustomdefault(this.customYml);
        }
        Bukkit.getPluginManager().registerEvents(new Handler(this), this);
        // Each executor receives this instance, so all of them read the same config and maps.
        this.getCommand("sticks").setExecutor(new StickCommands(this));
        this.getCommand("blocks").setExecutor(new BlockCommands(this));
        this.getCommand("perks").setExecutor(new PerksCommands(this));
        this.prefix = ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("Prefix"));
        // These calls replace the empty maps from the field initializers. They must come after
        // customConfig is loaded above.
        this.playersticks = this.loadCustomMap("sticks");
        this.playerblocks = this.loadCustomMap("blocks");
    }
    
    public void onDisable() {
        // Each call saves data.yml. Both sections live in the one customConfig, so the second
        // write contains everything.
        this.saveCustomMap(this.playersticks, "sticks");
        this.saveCustomMap(this.playerblocks, "blocks");
    }
    
    /**
     * A null argument falls back to data.yml in the data folder. saveResource copies the bundled
     * file with replace set to false, so an existing file is never overwritten.
     */
    public void savecustomdefault(File customConfigFile) {
        if (customConfigFile == null) {
            customConfigFile = new File(this.getDataFolder() + File.separator + "data.yml");
        }
        if (!customConfigFile.exists()) {
            this.saveResource("data.yml", false);
        }
    }
    
    /**
     * For each player key under path, rebuilds a one-item stack from its type name, data id,
     * display name and single lore line, skipping keys with no type. If the section is missing,
     * getConfigurationSection returns null and the caught NullPointerException yields an empty
     * map. A NullPointerException partway through keeps the entries read so far.
     */
    public HashMap<String, ItemStack> loadCustomMap(final String path) {
        final HashMap<String, ItemStack> map = new HashMap<String, ItemStack>();
        try {
            for (final String key : this.customConfig.getConfigurationSection(path).getKeys(false)) {
                if (this.customConfig.getString(path + "." + key + ".type") == null) {
                    continue;
                }
                // The id is cut to a byte before being widened to a short; for example, a stored
                // id of 300 becomes 44.
                final ItemStack item = new ItemStack(Material.matchMaterial(this.customConfig.getString(path + "." + key + ".type")), 1, (short)(byte)this.customConfig.getInt(path + "." + key + ".id"));
                final ItemMeta meta = item.getItemMeta();
                meta.setDisplayName(this.customConfig.getString(path + "." + key + ".name"));
                final ArrayList<String> loreList = new ArrayList<String>();
                loreList.add(this.customConfig.getString(path + "." + key + ".lore"));
                meta.setLore(loreList);
                item.setItemMeta(meta);
                map.put(key, item);
            }
        }
        catch (NullPointerException ex) {}
        return map;
    }
    
    /**
     * Writes every current entry. Keys of players who removed a perk are not touched here, because
     * Handler already set them to null when the perk was removed.
     */
    public void saveCustomMap(final HashMap<String, ItemStack> hm, final String path) {
        for (final String key : hm.keySet()) {
            this.customConfig.set(path + "." + key + ".name", hm.get(key).getItemMeta().getDisplayName());
            // Only the first lore line is kept, which matches the single line the menus create.
            this.customConfig.set(path + "." + key + ".lore", hm.get(key).getItemMeta().getLore().get(0));
            this.customConfig.set(path + "." + key + ".type", hm.get(key).getType().toString());
            // getDurability holds the data value that loadCustomMap reads back as "id".
            this.customConfig.set(path + "." + key + ".id", hm.get(key).getDurability());
        }
        this.saveCustomYml(this.customConfig, this.customYml);
    }
    
    public void saveCustomYml(final FileConfiguration ymlConfig, final File ymlFile) {
        try {
            // An IOException is printed and not rethrown, so a failed save does not stop the
            // caller.
            ymlConfig.save(ymlFile);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
}
