/*
 * Immutable tier definition whose constructor clamps its inputs: the interval multiplier to at
 * least 0.01, storage slots to 1..45, and the upgrade amount to at least 0.
 */
package com.ixlelin.minions;

import org.bukkit.Material;

/** Configurable tier definition: interval multiplier, storage size and upgrade cost. */
public final class MinionTier {

    private final int level;
    private final String roman;
    private final double intervalMultiplier;
    private final int storageSlots;
    private final Material upgradeMaterial;
    private final int upgradeAmount;

    public MinionTier(int level, String roman, double intervalMultiplier, int storageSlots,
                      Material upgradeMaterial, int upgradeAmount) {
        this.level = level;
        this.roman = roman;
        this.intervalMultiplier = Math.max(0.01, intervalMultiplier);
        // Out-of-range values clamp, e.g. 60 becomes 45 and 0 becomes 1, keeping within the
        // 45-slot storage that MinionManager loads and saves.
        this.storageSlots = Math.max(1, Math.min(45, storageSlots));
        this.upgradeMaterial = upgradeMaterial;
        this.upgradeAmount = Math.max(0, upgradeAmount);
    }

    public int level() { return level; }
    public String roman() { return roman; }
    public double intervalMultiplier() { return intervalMultiplier; }
    public int storageSlots() { return storageSlots; }
    public Material upgradeMaterial() { return upgradeMaterial; }
    public int upgradeAmount() { return upgradeAmount; }

    /**
     * A null material or a clamped amount of 0 means this tier has no upgrade.
     */
    public boolean hasUpgrade() { return upgradeMaterial != null && upgradeAmount > 0; }
}
