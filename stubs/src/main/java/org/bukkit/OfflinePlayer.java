package org.bukkit;

import java.util.UUID;

/* Stand-in for the Bukkit server API: a player known by id, online or not. */
public interface OfflinePlayer {
    /** Null for a player this server has never seen. */
    String getName();

    UUID getUniqueId();
}
