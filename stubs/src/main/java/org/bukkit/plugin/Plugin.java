package org.bukkit.plugin;

import java.util.logging.Logger;

/* Stand-in for the Bukkit server API: a loaded plug-in. */
public interface Plugin {
    String getName();

    Logger getLogger();
}
