/*
 * Builds the chest-style menu for one minion and reads back which control a clicked item is. open
 * creates a Holder carrying the minion's id, binds the new inventory to it, then fills it through
 * render, which can be called again on the same inventory to refresh it from the minion's current
 * state. Control items carry a string tag in their persistent data under the plugin's GUI key, and
 * buttonTag reads that tag so a click handler can tell the collect, upgrade and module slots apart
 * from storage items and panes. Missing type or tier config falls back to raw ids, numeric tiers
 * and nine usable storage slots.
 */
package com.ixlelin.minions;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * The 54-slot interaction GUI.
 *
 * Layout (rows of 9):
 *   row 0..2 (slots 0..26) : storage slots. Only the first {@code storageSlots} of the tier are real
 *              storage; the rest are filled with a LOCKED placeholder pane.
 *   row 3 (slots 27..35)  : grey filler panes.
 *   row 4 (slots 36..44)  : black filler panes.
 *   bottom row (slots 45..53):
 *     45 fuel slot, 46 module slot A, 47 module slot B, 48 info, 49 upgrade button,
 *     50..52 black filler panes, 53 collect-all button.
 */
public final class MinionGui {

    /** 6 rows. */
    public static final int SIZE = 54;
    /** Number of slots in the storage area (rows 0..2). */
    public static final int STORAGE_SLOTS_SHOWN = 27;

    // bottom row layout
    public static final int SLOT_FUEL = 45;
    public static final int SLOT_MODULE_A = 46;
    public static final int SLOT_MODULE_B = 47;
    public static final int SLOT_UPGRADE = 49;
    public static final int SLOT_COLLECT = 53;
    /**
     * Info sits at 48, between the module slots and the upgrade button, so these constants are not
     * declared in slot order.
     */
    public static final int SLOT_INFO = 48;
    /** Bottom-row slots that are plain decorative panes (filler). */
    public static final int SLOT_FILLER_START = 50; // 50,51,52 filler

    /**
     * Source of config values, configured materials and the key used when tagging buttons.
     */
    private final Minions plugin;

    public MinionGui(Minions plugin) {
        this.plugin = plugin;
    }

    // ------------------------------------------------------------------ holder

    /** The InventoryHolder we use to identify Minion GUIs and resolve the owning minion. */
    public static final class Holder implements InventoryHolder {
        /**
         * Identity used to resolve the owning minion when a click on this inventory arrives; fixed
         * for the holder's lifetime.
         */
        private final UUID minionId;
        /**
         * Null until open binds it, so getInventory returns null if it is read before then.
         */
        private Inventory inv;

        public Holder(UUID minionId) {
            this.minionId = minionId;
        }

        public UUID minionId() {
            return minionId;
        }

        void setInventory(Inventory inv) {
            this.inv = inv;
        }

        @Override
        public Inventory getInventory() {
            return inv;
        }
    }

    // ------------------------------------------------------------------ open / render

    public void open(Player player, Minion minion) {
        MinionType type = plugin.cfg().type(minion.typeId());
        MinionTier tier = plugin.cfg().tier(minion.tier());
        String roman = tier != null ? tier.roman() : String.valueOf(minion.tier());
        String title = ChatColor.DARK_GRAY
                + (type != null ? type.display() : minion.typeId()) + " Minion " + roman;
        // The holder must exist before the inventory so it can be passed to createInventory;
        // setInventory afterwards makes holder and inventory refer to each other.
        Holder holder = new Holder(minion.id());
        Inventory inv = Bukkit.createInventory(holder, SIZE, title);
        holder.setInventory(inv);
        // Contents are filled before the player is shown the inventory, so it never opens empty.
        render(inv, minion);
        player.openInventory(inv);
    }

    /** Build/refresh all GUI contents from the minion's current state. */
    public void render(Inventory inv, Minion minion) {
        MinionType type = plugin.cfg().type(minion.typeId());
        MinionTier tier = plugin.cfg().tier(minion.tier());
        // Without a tier config nine slots count as usable; the loop below shows at most 27, so
        // slots beyond 27 are never displayed.
        int usable = tier != null ? tier.storageSlots() : 9;

        // storage area: row 0..2
        for (int i = 0; i < STORAGE_SLOTS_SHOWN; i++) {
            // Indexes at or above usable get the red locked pane, e.g. usable 9 shows storage in
            // slots 0..8 and locks 9..26.
            if (i < usable) {
                inv.setItem(i, minion.storage()[i]); // may be null = air
            } else {
                inv.setItem(i, lockedSlot());
            }
        }

        // filler rows 3..4 (slots 27..44): grey, then black
        ItemStack pane = pane(Material.GRAY_STAINED_GLASS_PANE, " ");
        for (int i = 27; i < 45; i++) {
            if (i >= 36) {
                inv.setItem(i, pane(Material.BLACK_STAINED_GLASS_PANE, " "));
            } else {
                inv.setItem(i, pane);
            }
        }

        // bottom row
        inv.setItem(SLOT_FUEL, minion.fuel() != null ? minion.fuel() : fuelPlaceholder());
        inv.setItem(SLOT_MODULE_A, moduleDisplay(minion.moduleA()));
        inv.setItem(SLOT_MODULE_B, moduleDisplay(minion.moduleB()));
        inv.setItem(SLOT_INFO, infoButton(minion, type, tier, usable));
        inv.setItem(SLOT_UPGRADE, upgradeButton(minion, tier));
        inv.setItem(SLOT_COLLECT, collectButton());
        // Fills slots 50, 51 and 52.
        for (int i = SLOT_FILLER_START; i < SLOT_FILLER_START + 3; i++) {
            inv.setItem(i, pane(Material.BLACK_STAINED_GLASS_PANE, " "));
        }
    }

    // ------------------------------------------------------------------ item builders

    private ItemStack lockedSlot() {
        ItemStack it = pane(Material.RED_STAINED_GLASS_PANE, ChatColor.RED + "Locked");
        ItemMeta meta = it.getItemMeta();
        // Lore is added only when the item has meta; otherwise the red pane is returned without
        // it.
        if (meta != null) {
            meta.setLore(List.of(ChatColor.GRAY + "Upgrade the minion to unlock more storage."));
            it.setItemMeta(meta);
        }
        return it;
    }

    private ItemStack fuelPlaceholder() {
        ItemStack it = pane(Material.LIGHT_BLUE_STAINED_GLASS_PANE, ChatColor.AQUA + "Fuel Slot");
        ItemMeta meta = it.getItemMeta();
        if (meta != null) {
            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.GRAY + "Place " + MinionItems.prettyMat(plugin.cfg().fuelMaterial()));
            // Turns the boost fraction into a whole percent, e.g. 0.25 becomes 25 and 0.125 rounds
            // up to 13.
            lore.add(ChatColor.GRAY + "here for a " + ChatColor.GREEN
                    + (int) Math.round(plugin.cfg().fuelSpeedBoost() * 100) + "%" + ChatColor.GRAY + " speed boost.");
            meta.setLore(lore);
            it.setItemMeta(meta);
        }
        return it;
    }

    private ItemStack moduleDisplay(Minion.Module module) {
        Material mat;
        String name;
        List<String> lore = new ArrayList<>();
        // AUTO_SMELT and COMPACTOR show their configured item, and every other value falls through
        // to the empty-slot display.
        switch (module) {
            case AUTO_SMELT -> {
                mat = plugin.cfg().autoSmeltMaterial();
                name = ChatColor.GOLD + "Module: Auto-Smelt";
                lore.add(ChatColor.GRAY + "Smelts ore/raw output as it is produced.");
                lore.add(ChatColor.DARK_GRAY + "Click to remove (returns the module).");
            }
            case COMPACTOR -> {
                mat = plugin.cfg().compactorMaterial();
                name = ChatColor.GOLD + "Module: Compactor";
                lore.add(ChatColor.GRAY + "Compacts output into blocks (9 to 1).");
                lore.add(ChatColor.DARK_GRAY + "Click to remove (returns the module).");
            }
            default -> {
                mat = Material.GRAY_STAINED_GLASS_PANE;
                name = ChatColor.YELLOW + "Empty Module Slot";
                lore.add(ChatColor.GRAY + "Place a " + MinionItems.prettyMat(plugin.cfg().autoSmeltMaterial())
                        + " for Auto-Smelt");
                lore.add(ChatColor.GRAY + "or a " + MinionItems.prettyMat(plugin.cfg().compactorMaterial())
                        + " for Compactor.");
            }
        }
        // A configured module material may be null, in which case the grey pane stands in so the
        // item can still be built.
        ItemStack it = new ItemStack(mat == null ? Material.GRAY_STAINED_GLASS_PANE : mat, 1);
        ItemMeta meta = it.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            meta.setLore(lore);
            // tag so the listener can identify module slots
            tagButton(meta, module == Minion.Module.NONE ? "module_empty" : "module_filled");
            it.setItemMeta(meta);
        }
        return it;
    }

    private ItemStack infoButton(Minion minion, MinionType type, MinionTier tier, int usable) {
        ItemStack it = new ItemStack(Material.PAPER, 1);
        ItemMeta meta = it.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.AQUA + "Minion Info");
            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.GRAY + "Type: " + ChatColor.WHITE + (type != null ? type.display() : minion.typeId()));
            lore.add(ChatColor.GRAY + "Tier: " + ChatColor.WHITE
                    + (tier != null ? tier.roman() : String.valueOf(minion.tier())));
            lore.add(ChatColor.GRAY + "Storage slots: " + ChatColor.WHITE + usable);
            if (type != null && tier != null) {
                // Shows the base interval times the tier multiplier without the fuel boost, e.g. a
                // 10 s base with multiplier 0.8 reads 8.0s.
                double secs = type.baseIntervalSeconds() * tier.intervalMultiplier();
                lore.add(ChatColor.GRAY + "Action every: " + ChatColor.WHITE + String.format("%.1f", secs) + "s");
            }
            // Fuel reads as active whenever burn time remains, without looking at the installed
            // fuel stack.
            boolean fueled = minion.fuelMillisRemaining() > 0;
            lore.add(ChatColor.GRAY + "Fuel: "
                    + (fueled ? ChatColor.GREEN + "active (+" + (int) Math.round(plugin.cfg().fuelSpeedBoost() * 100) + "%)"
                              : ChatColor.RED + "none"));
            OfflineName.appendOwner(lore, minion.owner());
            meta.setLore(lore);
            it.setItemMeta(meta);
        }
        return it;
    }

    private ItemStack upgradeButton(Minion minion, MinionTier tier) {
        ItemStack it;
        ItemMeta meta;
        // Any one of these three conditions gives the barrier, which is never tagged, so buttonTag
        // returns null for it.
        if (tier == null || !tier.hasUpgrade() || minion.tier() >= plugin.cfg().maxTier()) {
            it = new ItemStack(Material.BARRIER, 1);
            meta = it.getItemMeta();
            if (meta != null) {
                meta.setDisplayName(ChatColor.GOLD + "Max Tier");
                meta.setLore(List.of(ChatColor.GRAY + "This minion is fully upgraded."));
                it.setItemMeta(meta);
            }
            return it;
        }
        it = new ItemStack(Material.ANVIL, 1);
        meta = it.getItemMeta();
        if (meta != null) {
            // The next tier's numeral comes from config when that tier exists, otherwise it is the
            // bare number of tier plus one.
            MinionTier next = plugin.cfg().tier(minion.tier() + 1);
            String nextRoman = next != null ? next.roman() : String.valueOf(minion.tier() + 1);
            meta.setDisplayName(ChatColor.GREEN + "Upgrade to Tier " + nextRoman);
            List<String> lore = new ArrayList<>();
            // The cost shown is read from the current tier's upgrade settings, not from the next
            // tier.
            lore.add(ChatColor.GRAY + "Cost: " + ChatColor.WHITE + tier.upgradeAmount() + "x "
                    + MinionItems.prettyMat(tier.upgradeMaterial()));
            lore.add("");
            lore.add(ChatColor.YELLOW + "Click to upgrade.");
            meta.setLore(lore);
            tagButton(meta, "upgrade");
            it.setItemMeta(meta);
        }
        return it;
    }

    private ItemStack collectButton() {
        ItemStack it = new ItemStack(Material.HOPPER, 1);
        ItemMeta meta = it.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.GREEN + "Collect All");
            meta.setLore(List.of(ChatColor.GRAY + "Move all stored items into your inventory.",
                    ChatColor.DARK_GRAY + "You can also click items in the storage area."));
            tagButton(meta, "collect");
            it.setItemMeta(meta);
        }
        return it;
    }

    private ItemStack pane(Material mat, String name) {
        ItemStack it = new ItemStack(mat, 1);
        ItemMeta meta = it.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            it.setItemMeta(meta);
        }
        return it;
    }

    // ------------------------------------------------------------------ tagging buttons

    private void tagButton(ItemMeta meta, String value) {
        // Stored as a string under the plugin's GUI key so buttonTag can read it back with the
        // same key and type.
        NamespacedKey key = plugin.guiButtonKey();
        meta.getPersistentDataContainer().set(key, PersistentDataType.STRING, value);
    }

    /** Read a button tag from a GUI item (null if not a button). */
    public String buttonTag(ItemStack item) {
        // Storage items, panes and any other untagged item yield null, since only control items
        // carry the tag.
        if (item == null || !item.hasItemMeta()) return null;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return null;
        return meta.getPersistentDataContainer().get(plugin.guiButtonKey(), PersistentDataType.STRING);
    }
}
