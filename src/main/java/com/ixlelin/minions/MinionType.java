package com.ixlelin.minions;

import org.bukkit.Material;

/**
 * Static configuration of a minion type — what it produces, how often, and the visual
 * identity (player head).
 */
public final class MinionType {

    private final String id;
    private final String display;
    /** Player name whose head the minion wears as its helmet. */
    private final String headOwner;
    private final Material output;
    /** Number of items produced per generation tick. */
    private final int amount;
    /** Seconds between generation ticks, before the per-tier multiplier. */
    private final int baseIntervalSeconds;
    /** Visual work-block kept in the 24-slot ring around the minion. */
    private final Material workBlock;
    /**
     * Tool the stand holds in its main hand. Dual-purpose: visual flavour (the
     * raised arm swings this item) plus a hand-slot lock so players can't pull
     * the held item out or swap in another one. Defaults to STONE_PICKAXE when
     * none is given.
     */
    private final Material tool;

    public MinionType(String id,
                      String display,
                      String headOwner,
                      Material output,
                      int amount,
                      int baseIntervalSeconds,
                      Material workBlock,
                      Material tool) {
        this.id = id;
        this.display = display;
        this.headOwner = headOwner;
        this.output = output;
        // Amount and interval are floored at 1. An interval of 0 in the config becomes 1 second.
        this.amount = Math.max(1, amount);
        this.baseIntervalSeconds = Math.max(1, baseIntervalSeconds);
        // The defaults mean workBlock() and tool() never return null, so callers such as
        // clearWorkBlocks compare without null checks.
        this.workBlock = workBlock != null ? workBlock : Material.COBBLESTONE;
        this.tool = tool != null ? tool : Material.STONE_PICKAXE;
    }

    public String id() { return id; }
    public String display() { return display; }
    public String headOwner() { return headOwner; }
    public Material output() { return output; }
    public int amount() { return amount; }
    public int baseIntervalSeconds() { return baseIntervalSeconds; }
    public Material workBlock() { return workBlock; }
    public Material tool() { return tool; }
}
