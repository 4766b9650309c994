// Part of the Bukkit stand-in: options of a configuration; the stand-in's configurations have no defaults to copy.
package org.bukkit.configuration.file;

public class FileConfigurationOptions {
    public FileConfigurationOptions copyDefaults(final boolean value) {
        return this;
    }
}
