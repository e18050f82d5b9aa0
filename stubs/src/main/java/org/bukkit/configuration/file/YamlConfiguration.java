package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/*
 * Stand-in for the Bukkit server API: a configuration read from and written to YAML with
 * SnakeYAML. Nested maps become sections; an ItemStack is written as a map marked "==", and read
 * back from one.
 */
public class YamlConfiguration extends FileConfiguration {

    private static final String ITEM = "org.bukkit.inventory.ItemStack";

    /** A missing file gives an empty configuration; an unreadable one is logged and gives one too. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (FileNotFoundException ignored) {
            // nothing saved yet
        } catch (IOException | RuntimeException ex) {
            Logger.getLogger("Server").log(Level.SEVERE, "Cannot load " + file, ex);
        }
        return config;
    }

    public void load(File file) throws IOException {
        if (!file.exists()) throw new FileNotFoundException(file.getPath());
        try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            // A top level that is not a map is skipped here without any error, while Bukkit throws
            // InvalidConfigurationException for it.
            if (new Yaml().load(in) instanceof Map<?, ?> root) fill(this, root);
        }
    }

    public void save(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) parent.mkdirs();
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(options).dump(toYaml(this));
    }

    private static void fill(ConfigurationSection into, Map<?, ?> map) {
        for (Map.Entry<?, ?> e : map.entrySet()) {
            // Keys such as tier numbers load as integers; sections key by text.
            String key = String.valueOf(e.getKey());
            if (e.getValue() instanceof Map<?, ?> m && !m.containsKey("==")) fill(into.createSection(key), m);
            else into.set(key, fromYaml(e.getValue()));
        }
    }

    private static Object fromYaml(Object value) {
        // Only ItemStack maps are turned back into objects here, and a map marked "==" with any
        // other class stays a plain map. Bukkit revives every registered serializable type.
        if (value instanceof Map<?, ?> m && ITEM.equals(m.get("=="))) return ItemStack.deserialize(m);
        if (value instanceof List<?> list) {
            List<Object> out = new ArrayList<>();
            for (Object o : list) out.add(fromYaml(o));
            return out;
        }
        return value;
    }

    private static Object toYaml(Object value) {
        if (value instanceof ConfigurationSection section) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (String key : section.getKeys(false)) out.put(key, toYaml(section.get(key)));
            return out;
        }
        if (value instanceof ItemStack item) {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("==", ITEM);
            out.putAll(item.serialize());
            return out;
        }
        if (value instanceof List<?> list) {
            List<Object> out = new ArrayList<>();
            for (Object o : list) out.add(toYaml(o));
            return out;
        }
        return value;
    }
}
