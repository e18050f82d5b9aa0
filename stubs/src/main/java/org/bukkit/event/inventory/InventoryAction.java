package org.bukkit.event.inventory;

/* Stand-in for the Bukkit server API: what a click in an inventory would do. */
public enum InventoryAction { PICKUP_ALL, MOVE_TO_OTHER_INVENTORY, COLLECT_TO_CURSOR }
