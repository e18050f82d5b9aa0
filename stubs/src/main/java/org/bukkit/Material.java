package org.bukkit;

import java.util.Locale;

/*
 * Stand-in for the Bukkit server API: only the materials that the plug-in and its default config
 * name, each with its real max stack size and whether it is a block.
 */
public enum Material {
    AIR(64, true),
    ANVIL(64, true),
    BARRIER(64, true),
    BLACK_STAINED_GLASS_PANE(64, true),
    BLAZE_POWDER(64, false),
    COBBLESTONE(64, true),
    DIAMOND(64, false),
    FURNACE(64, true),
    GOLD_INGOT(64, false),
    GRAY_STAINED_GLASS_PANE(64, true),
    HOPPER(64, true),
    IRON_BLOCK(64, true),
    IRON_INGOT(64, false),
    IRON_ORE(64, true),
    LIGHT_BLUE_STAINED_GLASS_PANE(64, true),
    OAK_LOG(64, true),
    PAPER(64, false),
    PISTON(64, true),
    PLAYER_HEAD(64, true),
    RAW_IRON(64, false),
    RAW_IRON_BLOCK(64, true),
    RED_STAINED_GLASS_PANE(64, true),
    STONE(64, true),
    STONE_AXE(1, false),
    STONE_PICKAXE(1, false);

    private final int maxStackSize;
    private final boolean block;

    Material(int maxStackSize, boolean block) {
        this.maxStackSize = maxStackSize;
        this.block = block;
    }

    public int getMaxStackSize() { return maxStackSize; }
    public boolean isBlock() { return block; }

    /** By name, case-insensitive, with or without the "minecraft:" prefix; null when unknown. */
    public static Material matchMaterial(String name) {
        String n = name.trim().toUpperCase(Locale.ROOT).replace(' ', '_');
        if (n.startsWith("MINECRAFT:")) n = n.substring(10);
        try {
            return valueOf(n);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }
}
