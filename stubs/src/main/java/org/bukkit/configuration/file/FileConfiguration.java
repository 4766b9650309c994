// Part of the Bukkit stand-in: a YAML tree whose values are found by dotted paths.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public abstract class FileConfiguration {
    private final Map<String, Object> root;

    FileConfiguration(final Map<String, Object> root) {
        this.root = root;
    }

    /**
     * Returns a fresh options object whose copyDefaults does nothing; Bukkit copies defaults in.
     */
    public FileConfigurationOptions options() {
        return new FileConfigurationOptions();
    }

    /**
     * Missing parent folders make this fail; Bukkit's save creates them.
     */
    public void save(final File file) throws IOException {
        final DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            new Yaml(options).dump(root, writer);
        }
    }

    public String getString(final String path) {
        final Object value = get(path);
        return value == null ? null : value.toString();
    }

    public int getInt(final String path) {
        final Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public List<?> getList(final String path) {
        final Object value = get(path);
        return value instanceof List ? (List<?>) value : null;
    }

    public List<String> getStringList(final String path) {
        final List<String> strings = new ArrayList<String>();
        final List<?> list = getList(path);
        if (list != null) {
            for (final Object value : list) {
                // Every element, maps and nulls too, becomes text; Bukkit keeps only strings and
                // primitive wrappers.
                strings.add(String.valueOf(value));
            }
        }
        return strings;
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(final String path) {
        final Object value = get(path);
        if (!(value instanceof Map)) {
            return null;
        }
        // The deep flag is ignored and only direct keys come back, where Bukkit lists nested ones.
        return deep -> new LinkedHashSet<String>(((Map<String, Object>) value).keySet());
    }

    public void set(final String path, final Object value) {
        final Map<String, Object> parent = parent(path, value != null);
        if (value != null) {
            parent.put(key(path), value);
        } else if (parent != null) {
            parent.remove(key(path));
        }
    }

    private Object get(final String path) {
        final Map<String, Object> parent = parent(path, false);
        return parent == null ? null : parent.get(key(path));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> parent(final String path, final boolean create) {
        Map<String, Object> map = root;
        final String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; ++i) {
            if (!(map.get(keys[i]) instanceof Map)) {
                if (!create) {
                    return null;
                }
                map.put(keys[i], new LinkedHashMap<String, Object>());
            }
            map = (Map<String, Object>) map.get(keys[i]);
        }
        return map;
    }

    private static String key(final String path) {
        return path.substring(path.lastIndexOf('.') + 1);
    }
}
