package com.ixlelin.minions;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.ArmorStand;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * The heart of the plugin: a single global tick loop that adds production into each minion's storage.
 *
 * Per minion:
 *   1. make sure its work field is filled with the type's work block (if block placing is on),
 *   2. work out how many acting steps have elapsed since the last action (so slow ticks catch up),
 *   3. for each step: add the produced item to storage and consume fuel; when exactly one step is
 *      due, one work block in the field is also broken and animated,
 *   4. stop production entirely when storage is full ("pause until space").
 *
 * Storage is individual item stacks that can be ANY MC item, so producing one output must respect
 * real inventory semantics. Free space is computed from the storage array rather than assuming every
 * slot holds the output type.
 *
 * Loaded-chunk guard: minions in unloaded chunks do NOTHING; we skip minions whose chunk is not loaded.
 */
public final class MinionEngine extends BukkitRunnable {

    private final Minions plugin;
    private final MinionManager manager;

    public MinionEngine(Minions plugin, MinionManager manager) {
        this.plugin = plugin;
        this.manager = manager;
    }

    @Override
    public void run() {
        // Read the clock once per pass so every minion in this run is measured against the same
        // instant.
        long now = System.currentTimeMillis();
        for (Minion m : manager.all()) {
            try {
                // Only the exception message is logged, not the stack trace; the next minion still
                // ticks.
                tickMinion(m, now);
            } catch (Throwable t) {
                // Never let one bad minion break the whole loop.
                plugin.getLogger().warning("Error ticking minion " + m.id() + ": " + t.getMessage());
            }
        }
    }

    /** Advance one minion by however many acting steps have elapsed. Returns the steps actually produced. */
    public int tickMinion(Minion m, long now) {
        // Loaded-chunk guard.
        Location loc = m.rawLocation();
        World world = loc.getWorld();
        if (world == null) return 0;
        // Shifting block coordinates right by 4 gives chunk coordinates (16 blocks per chunk),
        // e.g. block x = -1 gives chunk -1. This return leaves the clock untouched, so time spent
        // unloaded is caught up on reload, up to the step cap.
        if (!world.isChunkLoaded(loc.getBlockX() >> 4, loc.getBlockZ() >> 4)) return 0;

        MinionType type = plugin.cfg().type(m.typeId());
        MinionTier tier = plugin.cfg().tier(m.tier());
        // Unknown type or tier ids make the minion idle without touching its clock.
        if (type == null || tier == null) return 0;

        ArmorStand stand = manager.standOf(m);
        // Block placing and breaking need both the config switch and a live stand; without a stand
        // the minion still produces.
        boolean visualise = plugin.cfg().placeBlocks() && stand != null;

        // Keep the field filled with the work block.
        if (visualise) {
            fillField(m, type);
        }

        int usable = tier.storageSlots();
        long intervalMs = effectiveIntervalMs(m, type, tier);

        // Full storage pauses production, so time does NOT accumulate while the buffer is
        // continuously full. Reset the clock and bail until space opens.
        if (StorageUtil.noRoomAtAll(m.storage(), usable)) {
            // Storing now - interval makes exactly one step due as soon as space opens, e.g.
            // interval 5000 at now 100000 stores 95000.
            m.setLastActionMillis(now - intervalMs);
            return 0;
        }

        long elapsed = now - m.lastActionMillis();
        if (elapsed < intervalMs) return 0;

        // Number of whole acting steps that have passed. Cap so a long unload can't hang the tick.
        long actions = elapsed / intervalMs;
        // At a 250 ms floor, 100,000 steps is roughly 7 hours of backlog.
        if (actions > 100_000L) actions = 100_000L;

        // The field is only animated when exactly one step is due; catch-up batches produce
        // without breaking any block.
        boolean animateSingle = actions == 1 && visualise;
        long done = 0;
        // The interval is not recomputed inside the loop, so every step in this batch uses the
        // interval chosen at its start, even if fuel runs out partway.
        boolean fueled = isFueled(m);

        for (long i = 0; i < actions; i++) {
            if (StorageUtil.noRoomAtAll(m.storage(), usable)) break; // pause: never produce past full

            ProducedItem produced = computeProduced(m, type, usable);
            if (produced == null || produced.amount <= 0) break; // defensive: nothing to add

            int leftover = StorageUtil.add(m.storage(), usable, produced.material, produced.amount);
            // A partial placement still counts as a step; units that did not fit are not kept
            // anywhere.
            if (leftover >= produced.amount) {
                break; // couldn't place anything
            }
            done++;

            // Only visualise a single step that actually got stored.
            if (animateSingle && done == 1) {
                mineOne(m, type, stand);
            }

            if (fueled) {
                // Fuel burns one interval per produced step, never per skipped step.
                consumeFuel(m, intervalMs);
                fueled = isFueled(m); // re-check; may have just died
            }
        }

        // Advancing by whole steps keeps the remainder, e.g. interval 5000, last 0, now 12300: two
        // steps, clock moves to 10000 and 2300 ms carries over.
        if (done > 0) {
            // Carry over the remainder so fractional speeds stay accurate across ticks.
            m.setLastActionMillis(m.lastActionMillis() + done * intervalMs);
        } else {
            // Nothing produced; reset so we don't accumulate a huge backlog that bursts later.
            m.setLastActionMillis(now - intervalMs);
        }

        // The cast cannot overflow because done is at most 100,000.
        return (int) done;
    }

    // ------------------------------------------------------------------ fill

    private void fillField(Minion m, MinionType type) {
        Material wb = type.workBlock();
        for (Block b : manager.workSpots(m)) {
            // Only air is filled; any other block already in a spot is left alone. Passing false
            // skips physics updates.
            if (b.getType() == Material.AIR) {
                b.setType(wb, false);
            }
        }
    }

    // ------------------------------------------------------------------ action (one block broken + animation)

    /**
     * Break exactly one work block (set it to AIR) with block particles and a break sound, then swing
     * the arm and show the action particle when particles are enabled.
     *
     * Order in the field follows the work-spots list from {@link MinionManager#workSpots}; minions
     * rotate through it one block per action via {@code Minion#workIndex}.
     */
    private void mineOne(Minion m, MinionType type, ArmorStand stand) {
        List<Block> spots = manager.workSpots(m);
        int n = spots.size();
        if (n == 0) return;
        Material wb = type.workBlock();

        int start = m.workIndex();
        for (int k = 0; k < n; k++) {
            // The modulo keeps the start valid even if the stored index is past the current field
            // size, e.g. index 10 with 9 spots starts at spot 1.
            Block b = spots.get((start + k) % n);
            if (b.getType() == wb) {
                // Cosmetic feedback; failures are swallowed so the break itself always happens.
                spawnBlockParticles(b);
                playBreakSound(b);
                b.setType(Material.AIR, false);
                // resume next time from the block AFTER this one, wrapping around the field
                m.setWorkIndex((start + k + 1) % n);
                manager.swing(stand);
                // This returns early on its own when particles are disabled in config.
                spawnActionParticle(stand);
                return;
            }
        }
        // No work block found in the field: still swing so the minion looks busy.
        manager.swing(stand);
    }

    // -------------------------------------------------- block-break particle feedback

    /**
     * Spawn a burst of {@code BLOCK} particles using the broken block's own BlockData, so the break
     * reads as debris of the mined block. Any failure while spawning is swallowed silently.
     */
    private void spawnBlockParticles(Block broken) {
        World world = broken.getWorld();
        BlockData data = broken.getBlockData();
        try {
            // The 0.5 offset centres the burst in the block; 20 particles spread 0.3 on each axis.
            world.spawnParticle(Particle.BLOCK, broken.getLocation().add(0.5, 0.5, 0.5), 20,
                    0.3, 0.3, 0.3, data);
        } catch (Throwable ignored) {
            // Block-particle visuals are optional; say nothing rather than spam the console.
        }
    }

    /** Play the stone-break sound at the broken block; any failure is swallowed silently. */
    private void playBreakSound(Block broken) {
        try {
            broken.getWorld().playSound(broken.getLocation(), Sound.BLOCK_STONE_BREAK, 0.6f, 1.0f);
        } catch (Throwable ignored) {
            // cosmetic only; keep logs clean
        }
    }

    private void spawnActionParticle(ArmorStand stand) {
        if (!plugin.cfg().showParticles()) return;
        Particle particle = resolveParticle(plugin.cfg().actionParticle());
        World world = stand.getWorld();
        // Particles appear 0.6 blocks above the stand's location.
        Location at = stand.getLocation().add(0, 0.6, 0);
        try {
            world.spawnParticle(particle, at, 5, 0.2, 0.2, 0.2, 0.0);
        } catch (Throwable ignored) {
            // skip visuals silently
        }
    }

    private Particle resolveParticle(String name) {
        try {
            // Trim and root-locale upper-casing make names like " happy_villager" match regardless
            // of server locale; null or unknown names fall back to HAPPY_VILLAGER.
            return Particle.valueOf(name == null ? "HAPPY_VILLAGER" : name.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return Particle.HAPPY_VILLAGER;
        }
    }

    // ------------------------------------------------------------------ production + modules

    private static final class ProducedItem {
        final Material material;
        final int amount;
        ProducedItem(Material material, int amount) {
            this.material = material;
            this.amount = amount;
        }
    }

    /**
     * What this minion makes each step, after module conversion. AUTO_SMELT converts the output to its
     * smelt product when one is configured; otherwise the raw output passes through. The COMPACTOR does
     * not alter the produced item; it compacts the existing storage via {@link #compactStorage} each step.
     */
    private ProducedItem computeProduced(Minion m, MinionType type, int usable) {
        Material mat = type.output();
        int amt = type.amount();

        if (m.hasModule(Minion.Module.AUTO_SMELT)) {
            // The smelt lookup is keyed by the raw output; outputs without a mapping pass through
            // unchanged.
            Material smelted = plugin.cfg().smeltMap().get(mat);
            if (smelted != null) mat = smelted;
        }
        // COMPACTOR works on storage, before this step's item is added.
        if (m.hasModule(Minion.Module.COMPACTOR)) {
            // Compaction runs before this step's item is added, so that item is only compacted on
            // a later step.
            compactStorage(m, usable);
        }
        return new ProducedItem(mat, amt);
    }

    /**
     * Storage-side compaction. For each configured compact (base -> block) mapping, converts full
     * groups of 9 base items in storage into 1 block item each, as many as fit, leaving any remainder.
     */
    private void compactStorage(Minion m, int usable) {
        Map<Material, Material> map = plugin.cfg().compactMap();
        for (Map.Entry<Material, Material> e : map.entrySet()) {
            Material from = e.getKey();
            Material to = e.getValue();
            // A mapping to itself is skipped; it would remove 9 items and add back 1 of the same.
            if (from == to) continue;
            int have = StorageUtil.count(m.storage(), usable, from);
            // 23 base items give 2 blocks and leave 5.
            int blocks = have / 9;
            if (blocks <= 0) continue;
            // Free space is measured before the base items are removed, so slots freed by the
            // removal are not counted.
            int canStore = StorageUtil.freeSpaceFor(m.storage(), usable, to);
            int doBlocks = Math.min(blocks, canStore);
            if (doBlocks <= 0) continue;
            removeAmount(m.storage(), usable, from, doBlocks * 9);
            StorageUtil.add(m.storage(), usable, to, doBlocks);
        }
    }

    /** Remove up to {@code amount} of {@code mat} from the usable storage slots. */
    private void removeAmount(ItemStack[] storage, int usable, Material mat, int amount) {
        int remaining = amount;
        // Bounded by both the tier's usable count and the array length.
        for (int i = 0; i < usable && i < storage.length && remaining > 0; i++) {
            ItemStack s = storage[i];
            if (s == null || s.getType() != mat) continue;
            int take = Math.min(remaining, s.getAmount());
            s.setAmount(s.getAmount() - take);
            remaining -= take;
            // Emptied slots become null, which the GUI shows as an empty slot.
            if (s.getAmount() <= 0) storage[i] = null;
        }
    }

    // ------------------------------------------------------------------ fuel + behavior factor

    private boolean isFueled(Minion m) {
        // Fuel counts only while burn time remains and the installed stack is non-empty.
        return m.fuelMillisRemaining() > 0 && m.fuel() != null && m.fuel().getAmount() > 0;
    }

    /**
     * Effective milliseconds between action steps = the type's base interval times the tier's
     * multiplier, shortened by the fuel boost while fueled. Never below 250 ms.
     */
    private long effectiveIntervalMs(Minion m, MinionType type, MinionTier tier) {
        double baseSeconds = type.baseIntervalSeconds() * tier.intervalMultiplier();
        boolean fueled = isFueled(m);
        double speedMult = fueled ? (1.0 - plugin.cfg().fuelSpeedBoost()) : 1.0;
        // Example: base 10 s, multiplier 0.8, boost 0.25 gives 6000 ms. A boost of 1 or more would
        // give zero or less, so the 250 ms floor applies.
        return Math.max(250L, (long) (baseSeconds * 1000.0 * speedMult));
    }

    /** Burn fuel down by one action's duration; consume a unit when it runs out. */
    private void consumeFuel(Minion m, long intervalMs) {
        // May go negative when the interval is longer than the burn time remaining.
        long left = m.fuelMillisRemaining() - intervalMs;
        if (left <= 0) {
            // The current unit ran out: consume one item from the installed stack and start burning
            // the next one; clear the slot when the last unit is gone.
            ItemStack fuel = m.fuel();
            if (fuel != null && fuel.getAmount() > 1) {
                fuel.setAmount(fuel.getAmount() - 1);
                // carry the overshoot into the next unit
                m.setFuelMillisRemaining(leftoverMillis(plugin.cfg().fuelSecondsPerUnit(), left));
            } else {
                m.setFuel(null);
                m.setFuelMillisRemaining(0L);
            }
        } else {
            m.setFuelMillisRemaining(left);
        }
    }

    /** Each extra unit gets its configured fuel-seconds-per-unit of burn time; {@code left} is already non-positive. */
    private long leftoverMillis(long fuelSecondsPerUnit, long left) {
        // Example: 60 s per unit and left -2000 gives 58000 ms for the next unit.
        return fuelSecondsPerUnit * 1000L + left; // left negative => subtract the overshoot
    }
}
