package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

/*
 * Stand-in for the Bukkit server API: numbered slots. A stack put in is copied; a stack read out
 * is the live one, so changing its amount changes the slot, and a stack whose amount fell to 0
 * counts as empty.
 */
public class Inventory {

    private final InventoryHolder holder;
    private final String title;
    private final ItemStack[] items;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.title = title;
        this.items = new ItemStack[size];
    }

    public InventoryHolder getHolder() { return holder; }
    public int getSize() { return items.length; }

    /** Host: the title the inventory was made with. */
    public String getTitle() { return title; }

    public ItemStack getItem(int slot) {
        ItemStack s = items[slot];
        return s == null || s.getType() == Material.AIR || s.getAmount() <= 0 ? null : s;
    }

    public void setItem(int slot, ItemStack item) { items[slot] = item == null ? null : item.clone(); }

    public ItemStack[] getContents() {
        ItemStack[] out = new ItemStack[items.length];
        for (int i = 0; i < out.length; i++) out[i] = getItem(i);
        return out;
    }

    public void setContents(ItemStack[] contents) {
        for (int i = 0; i < items.length; i++) setItem(i, i < contents.length ? contents[i] : null);
    }

    /**
     * Tops up similar stacks first, then fills empty slots, each up to its max stack size. Returns
     * what did not fit, keyed by the argument's index.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int a = 0; a < add.length; a++) {
            ItemStack item = add[a];
            int remaining = item.getAmount();
            for (int pass = 0; pass < 2; pass++) {
                for (int i = 0; i < items.length && remaining > 0; i++) {
                    ItemStack s = getItem(i);
                    if (pass == 0 ? s == null || !s.isSimilar(item) : s != null) continue;
                    if (s == null) {
                        s = item.clone();
                        s.setAmount(0);
                        items[i] = s;
                    }
                    int put = Math.min(remaining, item.getMaxStackSize() - s.getAmount());
                    if (put <= 0) continue;
                    s.setAmount(s.getAmount() + put);
                    remaining -= put;
                }
            }
            if (remaining > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(remaining);
                leftover.put(a, rest);
            }
        }
        return leftover;
    }
}
