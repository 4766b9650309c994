// Part of the Bukkit stand-in: a configuration read from a YAML file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    private YamlConfiguration(final Map<String, Object> root) {
        super(root);
    }

    public static YamlConfiguration loadConfiguration(final File file) {
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return loadConfiguration(reader);
        } catch (IOException e) {
            return loadConfiguration(new StringReader(""));
        }
    }

    public static YamlConfiguration loadConfiguration(final Reader reader) {
        // Malformed YAML or a top level that is not a map throws here; Bukkit logs the error and
        // returns an empty configuration.
        final Map<String, Object> root = new Yaml().load(reader);
        return new YamlConfiguration(root == null ? new LinkedHashMap<String, Object>() : root);
    }
}
