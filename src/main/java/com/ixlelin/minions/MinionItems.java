package com.ixlelin.minions;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Builds and identifies minion player-heads.
 *
 * The placeable minion IS a head item with its type + tier stamped into PersistentDataContainer.
 * Identification reads the PDC tags - never the display name - so cosmetics can change freely.
 */
public final class MinionItems {

    private final Minions plugin;
    private final NamespacedKey typeKey;
    private final NamespacedKey tierKey;

    public MinionItems(Minions plugin) {
        this.plugin = plugin;
        // Existing heads are read by these key names; renaming either makes heads created before
        // the rename unrecognised.
        this.typeKey = new NamespacedKey(plugin, "minion_type");
        this.tierKey = new NamespacedKey(plugin, "minion_tier");
    }

    public NamespacedKey typeKey() {
        return typeKey;
    }

    public NamespacedKey tierKey() {
        return tierKey;
    }

    /** Create the placeable minion item for a type at a given tier. */
    public ItemStack createMinionItem(MinionType type, int tier) {
        ItemStack item = new ItemStack(Material.PLAYER_HEAD, 1);
        ItemMeta meta = item.getItemMeta();
        // If the meta is not a SkullMeta the head is returned untagged, so readType will return
        // null for it.
        if (meta instanceof SkullMeta skull) {
            applyHead(skull, type.headOwner());
            String roman = romanFor(tier);
            skull.setDisplayName(ChatColor.AQUA + type.display() + " Minion " + roman);
            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.GRAY + "Right-click a block to place.");
            lore.add(ChatColor.GRAY + "Produces " + ChatColor.WHITE + prettyMat(type.output())
                    + ChatColor.GRAY + " into storage.");
            lore.add("");
            lore.add(ChatColor.DARK_GRAY + "Tier " + roman + " - sneak the placed minion to pick up.");
            lore.add(ChatColor.DARK_GRAY + "Minions");
            skull.setLore(lore);
            PersistentDataContainer pdc = skull.getPersistentDataContainer();
            pdc.set(typeKey, PersistentDataType.STRING, type.id());
            // Stored as INTEGER; readTier reads the same type, so both must change together.
            pdc.set(tierKey, PersistentDataType.INTEGER, tier);
            item.setItemMeta(skull);
        }
        return item;
    }

    private String romanFor(int tier) {
        MinionTier t = plugin.cfg().tier(tier);
        return t != null ? t.roman() : String.valueOf(tier);
    }

    /**
     * Apply the head skin of the named player. Guarded so an unexpected server build degrades to a
     * plain head instead of erroring.
     */
    private void applyHead(SkullMeta skull, String ownerName) {
        if (ownerName == null || ownerName.isEmpty()) return;   // plain player head
        try {
            OfflinePlayer op = Bukkit.getOfflinePlayer(ownerName);
            skull.setOwningPlayer(op);
        } catch (Throwable t) {
            // Fallback used only when the offline-player lookup or setOwningPlayer throws.
            try {
                skull.setOwner(ownerName);
            } catch (Throwable ignored) {
                // leave as a plain head if the API disagrees with this server build
            }
        }
    }

    /** @return the minion TYPE id if this item is a tagged minion head, else null. */
    public String readType(ItemStack item) {
        // Only player heads with a type tag count as minions.
        if (item == null || item.getType() != Material.PLAYER_HEAD || !item.hasItemMeta()) return null;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return null;
        return meta.getPersistentDataContainer().get(typeKey, PersistentDataType.STRING);
    }

    /** @return the minion TIER of a tagged minion head, or 1 if untagged/unreadable. */
    public int readTier(ItemStack item) {
        // The material is not checked here; anything without a readable tier tag reads as tier 1.
        if (item == null || !item.hasItemMeta()) return 1;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return 1;
        Integer tier = meta.getPersistentDataContainer().get(tierKey, PersistentDataType.INTEGER);
        return tier == null ? 1 : tier;
    }

    public boolean isMinionItem(ItemStack item) {
        return readType(item) != null;
    }

    static String prettyMat(Material m) {
        if (m == null) return "?";
        // Example: IRON_INGOT becomes "Iron ingot". charAt(0) is safe because enum names are never
        // empty.
        String s = m.name().toLowerCase().replace('_', ' ');
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
