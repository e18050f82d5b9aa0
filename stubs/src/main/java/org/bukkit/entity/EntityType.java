package org.bukkit.entity;

/* Stand-in for the Bukkit server API: the armor stand is the only entity spawned. */
public enum EntityType { ARMOR_STAND }
