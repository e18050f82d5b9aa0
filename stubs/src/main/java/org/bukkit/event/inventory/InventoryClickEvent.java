package org.bukkit.event.inventory;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/*
 * Stand-in for the Bukkit server API: a click on a raw slot of a view (the top inventory first,
 * then the player's). The current item is the live stack in that slot.
 */
public class InventoryClickEvent extends InventoryEvent implements Cancellable {

    private final int rawSlot;
    private final boolean shiftClick;
    private final InventoryAction action;
    private boolean cancelled;

    public InventoryClickEvent(InventoryView view, int rawSlot, boolean shiftClick, InventoryAction action) {
        super(view);
        this.rawSlot = rawSlot;
        this.shiftClick = shiftClick;
        this.action = action;
    }

    public Entity getWhoClicked() { return getView().getPlayer(); }
    public int getRawSlot() { return rawSlot; }
    public boolean isShiftClick() { return shiftClick; }
    public InventoryAction getAction() { return action; }
    public ItemStack getCurrentItem() { return getView().getItem(rawSlot); }
    public ItemStack getCursor() { return getView().getCursor(); }
    public void setCursor(ItemStack cursor) { getView().setCursor(cursor); }

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
