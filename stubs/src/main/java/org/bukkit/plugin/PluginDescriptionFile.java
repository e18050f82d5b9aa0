/*
 * Reads name, version, main, command names and permission defaults from a plugin.yml stream.
 */
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.yaml.snakeyaml.Yaml;

/* Stand-in for the Bukkit server API: what a plug-in's plugin.yml declares. */
public final class PluginDescriptionFile {

    private final String name;
    private final String version;
    private final String main;
    private final Set<String> commands;
    private final Map<String, String> permissionDefaults = new LinkedHashMap<>();

    public PluginDescriptionFile(InputStream in) {
        Map<?, ?> yml = new Yaml().load(in);
        // A missing key gives the text "null" here, where Bukkit throws
        // InvalidDescriptionException.
        name = String.valueOf(yml.get("name"));
        version = String.valueOf(yml.get("version"));
        main = String.valueOf(yml.get("main"));
        Map<?, ?> cmds = yml.get("commands") instanceof Map<?, ?> m ? m : Map.of();
        commands = cmds.keySet().stream().map(String::valueOf).collect(Collectors.toSet());
        if (yml.get("permissions") instanceof Map<?, ?> perms) {
            perms.forEach((perm, body) -> permissionDefaults.put(String.valueOf(perm),
                    body instanceof Map<?, ?> b && b.get("default") != null ? String.valueOf(b.get("default")) : "op"));
        }
    }

    public String getName() { return name; }
    public String getVersion() { return version; }
    public String getMain() { return main; }

    /** Host: the names under commands:. */
    public Set<String> getCommands() { return commands; }

    /** Host: each permission's default: true, false, op or not op. */
    public Map<String, String> getPermissionDefaults() { return permissionDefaults; }
}
