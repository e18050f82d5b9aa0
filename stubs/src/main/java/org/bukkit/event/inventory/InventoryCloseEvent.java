package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;

/* Stand-in for the Bukkit server API: a player closed a view. */
public class InventoryCloseEvent extends InventoryEvent {

    public InventoryCloseEvent(InventoryView view) {
        super(view);
    }
}
