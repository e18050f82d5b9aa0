package org.bukkit;

/* Stand-in for the Bukkit server API: sounds are not played, only named. */
public enum Sound { BLOCK_STONE_BREAK }
