package org.bukkit.configuration.file;

import org.bukkit.configuration.ConfigurationSection;

/* Stand-in for the Bukkit server API: the root section of a configuration file. */
public abstract class FileConfiguration extends ConfigurationSection {
}
