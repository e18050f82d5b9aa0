/*
 * Keeps the display name, lore and data container in plain fields, and clone copies the lore and
 * container so edits to a copy stay apart; unlike Bukkit, where ItemMeta is an interface, this
 * stub is a concrete class.
 */
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.persistence.PersistentDataContainer;

/* Stand-in for the Bukkit server API: an item's display name, lore and data container. */
public class ItemMeta implements Cloneable {

    private String displayName;
    private List<String> lore;
    private PersistentDataContainer data = new PersistentDataContainer();

    public String getDisplayName() { return displayName; }
    public void setDisplayName(String name) { this.displayName = name; }
    public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }
    public PersistentDataContainer getPersistentDataContainer() { return data; }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.lore = getLore();
            copy.data = data.copy();
            return copy;
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && Objects.equals(displayName, ((ItemMeta) o).displayName)
                && Objects.equals(lore, ((ItemMeta) o).lore) && data.equals(((ItemMeta) o).data);
    }

    @Override
    public int hashCode() { return Objects.hash(displayName, lore); }

    /** Host: the fields that are set, for writing to YAML. */
    public Map<String, Object> serialize() {
        Map<String, Object> out = new LinkedHashMap<>();
        if (displayName != null) out.put("display-name", displayName);
        if (lore != null) out.put("lore", new ArrayList<>(lore));
        if (!data.isEmpty()) out.put("data", data.serialize());
        return out;
    }

    /** Host: reads back what serialize wrote. */
    public void deserialize(Map<?, ?> map) {
        if (map.get("display-name") != null) displayName = String.valueOf(map.get("display-name"));
        if (map.get("lore") instanceof List<?> l) lore = l.stream().map(String::valueOf).toList();
        if (map.get("data") instanceof Map<?, ?> d) data.deserialize(d);
    }
}
