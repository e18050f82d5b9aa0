package org.bukkit.inventory;

/* Stand-in for the Bukkit server API: what an entity wears and holds; copies are kept. */
public class EntityEquipment {

    private ItemStack mainHand;
    private ItemStack helmet;

    public ItemStack getItemInMainHand() { return mainHand; }
    public void setItemInMainHand(ItemStack item) { mainHand = item == null ? null : item.clone(); }
    public ItemStack getHelmet() { return helmet; }
    public void setHelmet(ItemStack item) { helmet = item == null ? null : item.clone(); }
}
