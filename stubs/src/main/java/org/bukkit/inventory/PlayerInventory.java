package org.bukkit.inventory;

import org.bukkit.Material;

/* Stand-in for the Bukkit server API: a player's 36 slots; slot 0 is the main hand. */
public class PlayerInventory extends Inventory {

    private ItemStack offHand;

    public PlayerInventory() {
        super(null, 36, "Inventory");
    }

    public ItemStack getItemInMainHand() {
        ItemStack s = getItem(0);
        return s != null ? s : new ItemStack(Material.AIR);
    }

    public void setItemInMainHand(ItemStack item) { setItem(0, item); }

    public ItemStack getItemInOffHand() {
        return offHand != null && offHand.getAmount() > 0 ? offHand : new ItemStack(Material.AIR);
    }

    public void setItemInOffHand(ItemStack item) { offHand = item == null ? null : item.clone(); }
}
