/*
 * Static helpers that treat an ItemStack array as a minion's storage, looking only at the first
 * usableSlots entries and never past the array length. A null or AIR entry counts as an empty
 * slot.
 */
package com.ixlelin.minions;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * Hand-rolled stack math for the minion's ItemStack storage array.
 */
public final class StorageUtil {

    private StorageUtil() {}

    public static boolean isFull(ItemStack[] storage, int usableSlots, Material mat) {
        // Also true when usableSlots is 0, since no slot contributes space.
        return freeSpaceFor(storage, usableSlots, mat) <= 0;
    }

    public static int freeSpaceFor(ItemStack[] storage, int usableSlots, Material mat) {
        // Empty slots count a whole stack; for a 64-stack material, slots holding 40 of it and one
        // empty give 24 + 64 = 88.
        int max = mat.getMaxStackSize();
        int free = 0;
        for (int i = 0; i < usableSlots && i < storage.length; i++) {
            ItemStack s = storage[i];
            if (s == null || s.getType() == Material.AIR) free += max;
            else if (s.getType() == mat) free += Math.max(0, max - s.getAmount());
        }
        return free;
    }

    /** Add {@code amount} of {@code mat}, first-fit-into-existing-stacks then empty slots. Returns leftover. */
    public static int add(ItemStack[] storage, int usableSlots, Material mat, int amount) {
        int max = mat.getMaxStackSize();
        int remaining = amount;

        // The first pass tops up existing stacks and the second fills empty slots; with slots [60,
        // empty, empty], adding 100 puts 4, 64 and 32, leaving 0.
        for (int i = 0; i < usableSlots && i < storage.length && remaining > 0; i++) {
            ItemStack s = storage[i];
            if (s == null || s.getType() != mat) continue;
            // An overfull stack gives a non-positive canAdd and is skipped.
            int canAdd = Math.min(remaining, max - s.getAmount());
            if (canAdd > 0) {
                s.setAmount(s.getAmount() + canAdd);
                remaining -= canAdd;
            }
        }
        for (int i = 0; i < usableSlots && i < storage.length && remaining > 0; i++) {
            ItemStack s = storage[i];
            if (s == null || s.getType() == Material.AIR) {
                int put = Math.min(remaining, max);
                storage[i] = new ItemStack(mat, put);
                remaining -= put;
            }
        }
        // A positive return means that many items did not fit, and the caller must handle them.
        return remaining;
    }

    /** Sum of all stack amounts for {@code mat}. */
    public static int count(ItemStack[] storage, int usableSlots, Material mat) {
        int total = 0;
        for (int i = 0; i < usableSlots && i < storage.length; i++) {
            ItemStack s = storage[i];
            if (s != null && s.getType() == mat) total += s.getAmount();
        }
        return total;
    }

    /** True when every usable slot holds a full stack. */
    public static boolean noRoomAtAll(ItemStack[] storage, int usableSlots) {
        // Ignores material; returns true when usableSlots is 0.
        for (int i = 0; i < usableSlots && i < storage.length; i++) {
            ItemStack s = storage[i];
            if (s == null || s.getType() == Material.AIR) return false;
            if (s.getAmount() < s.getType().getMaxStackSize()) return false;
        }
        return true;
    }
}
