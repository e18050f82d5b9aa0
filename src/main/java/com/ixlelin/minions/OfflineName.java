package com.ixlelin.minions;

import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;

/**
 * Shared helper for resolving an owner UUID to a printable name, falling back
 * to a UUID prefix when the name is unknown.
 */
final class OfflineName {

    private OfflineName() {}

    static String of(UUID owner) {
        // A null owner prints "unknown".
        if (owner == null) return "unknown";
        OfflinePlayer op = Bukkit.getOfflinePlayer(owner);
        String name = op.getName();
        // getName is null for players the server has never seen. The fallback is the first eight
        // hex characters of the UUID, the group before the first hyphen.
        return name != null ? name : owner.toString().substring(0, 8);
    }

    /** Appends a one-line "Owner: <name>" entry to a lore list. */
    static void appendOwner(List<String> lore, UUID owner) {
        lore.add(ChatColor.GRAY + "Owner: " + ChatColor.WHITE + of(owner));
    }
}
