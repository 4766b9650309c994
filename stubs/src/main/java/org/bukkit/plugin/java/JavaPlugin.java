// Part of the Bukkit stand-in: the base of a plugin's main class, set up by the stand-in server.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private String name;
    private File dataFolder;
    private FileConfiguration config;
    private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();

    public void init(final String name, final File dataFolder, final Set<String> commandNames) {
        this.name = name;
        this.dataFolder = dataFolder;
        for (final String commandName : commandNames) {
            commands.put(commandName, new PluginCommand());
        }
    }

    public File getDataFolder() {
        return dataFolder;
    }

    /**
     * When config.yml is present, the bundled copy is not used as defaults for missing keys,
     * unlike Bukkit.
     */
    public FileConfiguration getConfig() {
        if (config == null) {
            final File file = new File(dataFolder, "config.yml");
            config = file.exists() ? YamlConfiguration.loadConfiguration(file)
                    : YamlConfiguration.loadConfiguration(new InputStreamReader(resource("config.yml"), StandardCharsets.UTF_8));
        }
        return config;
    }

    public void saveDefaultConfig() {
        saveResource("config.yml", false);
    }

    /**
     * An existing file is kept without the warning Bukkit logs.
     */
    public void saveResource(final String resourcePath, final boolean replace) {
        final File file = new File(dataFolder, resourcePath);
        try (InputStream in = resource(resourcePath)) {
            if (replace || !file.exists()) {
                file.getParentFile().mkdirs();
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private InputStream resource(final String path) {
        final InputStream in = getClass().getClassLoader().getResourceAsStream(path);
        if (in == null) {
            throw new IllegalArgumentException("The plugin holds no resource " + path);
        }
        return in;
    }

    /**
     * A plain named logger, not Bukkit's prefixing PluginLogger.
     */
    public Logger getLogger() {
        return Logger.getLogger(name);
    }

    public PluginCommand getCommand(final String name) {
        return commands.get(name);
    }

    public void onEnable() {
    }

    public void onDisable() {
    }
}
