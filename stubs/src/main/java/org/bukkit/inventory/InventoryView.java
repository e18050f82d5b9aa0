package org.bukkit.inventory;

import org.bukkit.entity.Player;

/*
 * Stand-in for the Bukkit server API: an open inventory above the player's own, with the stack on
 * the cursor. Raw slots count the top inventory first, then the player's 27 storage slots, then
 * his 9 hotbar slots.
 */
public class InventoryView {

    private final Inventory top;
    private final PlayerInventory bottom;
    private final Player player;
    private ItemStack cursor;

    public InventoryView(Inventory top, PlayerInventory bottom, Player player) {
        this.top = top;
        this.bottom = bottom;
        this.player = player;
    }

    public Inventory getTopInventory() { return top; }
    public Player getPlayer() { return player; }
    public String getTitle() { return top.getTitle(); }
    public ItemStack getCursor() { return cursor; }
    public void setCursor(ItemStack item) { cursor = item; }

    /** The slot of the inventory that the raw slot falls in. */
    public int convertSlot(int rawSlot) {
        if (rawSlot < top.getSize()) return rawSlot;
        int i = rawSlot - top.getSize();
        return i < 27 ? i + 9 : i - 27;
    }

    public ItemStack getItem(int rawSlot) {
        if (rawSlot < 0) return null;
        return rawSlot < top.getSize() ? top.getItem(rawSlot) : bottom.getItem(convertSlot(rawSlot));
    }
}
