package org.bukkit.inventory;

/* Stand-in for the Bukkit server API: what owns an inventory. */
public interface InventoryHolder {
    Inventory getInventory();
}
