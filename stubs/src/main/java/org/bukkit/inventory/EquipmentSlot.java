package org.bukkit.inventory;

/* Stand-in for the Bukkit server API: the hands and the head. */
public enum EquipmentSlot { HAND, OFF_HAND, HEAD }
