/*
 * Keeps only the owner's name, not a profile.
 */
package org.bukkit.inventory.meta;

import java.util.Map;
import java.util.Objects;

import org.bukkit.OfflinePlayer;

/* Stand-in for the Bukkit server API: a player head's meta, with whose skin it shows. */
public class SkullMeta extends ItemMeta {

    private String owner;

    public boolean setOwningPlayer(OfflinePlayer player) {
        owner = player == null ? null : player.getName();
        return true;
    }

    public boolean setOwner(String name) {
        // Always true; Bukkit refuses names over sixteen characters.
        owner = name;
        return true;
    }

    @Override
    public boolean equals(Object o) { return super.equals(o) && Objects.equals(owner, ((SkullMeta) o).owner); }

    @Override
    public int hashCode() { return Objects.hash(super.hashCode(), owner); }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> out = super.serialize();
        if (owner != null) out.put("owner", owner);
        return out;
    }

    @Override
    public void deserialize(Map<?, ?> map) {
        super.deserialize(map);
        if (map.get("owner") != null) owner = String.valueOf(map.get("owner"));
    }
}
