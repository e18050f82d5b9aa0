package org.bukkit;

/* Stand-in for the Bukkit server API: particles are not shown, only named. */
public enum Particle { BLOCK, HAPPY_VILLAGER }
