/*
 * Checks timed minion production on a Host test server, then fuel, the two storage modules, and
 * StorageUtil's slot arithmetic on its own. Each minion scenario sets a due time in milliseconds
 * with Host.due, calls h.pass and reads the storage array, with counts built on a 20 000 ms step
 * at level 1.
 */
package com.ixlelin.minions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.entity.ArmorStand;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J10 production, fuel at work (J13), modules at work (J14), and StorageUtil's stack math. */
class ProductionTest {

    @TempDir
    Path dir;

    @Test
    void engineFillsTheFieldMinesOneBlockAndCatchesUp() throws Exception {
        Host h = Host.start(dir);
        // This log is still a log afterwards, so filling the field replaces only air.
        h.world.getBlockAt(1, 64, 1).setType(Material.OAK_LOG, false);
        Minion m = h.place(h.steve, "iron", 1, 3, 3);
        ArmorStand stand = h.stand(m);

        Host.due(m, 20_500);
        h.pass();
        assertEquals(new ItemStack(Material.RAW_IRON), m.storage()[0]);
        // Map.of equality allows no other material: 22 ore, the one mined spot and the log.
        assertEquals(Map.of(Material.IRON_ORE, 22L, Material.AIR, 1L, Material.OAK_LOG, 1L), field(h, m),
                "air filled, one block mined");
        assertEquals(Math.toRadians(-60), stand.getRightArmPose().getX(), 1e-9);
        h.ticks(4);
        assertEquals(Math.toRadians(15), stand.getRightArmPose().getX(), 1e-9);

        // 60 500 ms covers three more 20 000 ms steps, so slot 0 grows from 1 to 4.
        Host.due(m, 3 * 20_000 + 500);
        h.pass();
        assertEquals(4, m.storage()[0].getAmount(), "three missed steps caught up");
        assertEquals(23L, field(h, m).get(Material.IRON_ORE), "no block mined when catching up");

        // Nine stacks of 64 stone (one shared ItemStack, as Arrays.fill stores one reference)
        // leave no room for raw iron.
        Arrays.fill(m.storage(), 0, 9, new ItemStack(Material.STONE, 64));
        Host.due(m, 60_500);
        h.pass();
        assertEquals(0, Host.count(m.storage(), Material.RAW_IRON), "full storage stops production");
        // Freeing one slot gives only one step, though 60 500 ms were due.
        m.storage()[0] = null;
        h.pass();
        assertEquals(1, Host.count(m.storage(), Material.RAW_IRON), "one step due once space opens");

        m.storage()[0] = null;
        Host.due(m, 40_500);
        // While chunk 0, 0 is unloaded nothing is produced; after reloading, the 40 500 ms give
        // two steps.
        h.world.unloadChunk(0, 0);
        h.pass();
        assertNull(m.storage()[0], "skipped while its chunk is unloaded");
        h.world.loadChunk(0, 0);
        h.pass();
        assertEquals(2, m.storage()[0].getAmount());
    }

    private static Map<Material, Long> field(Host h, Minion m) {
        return h.plugin.manager().workSpots(m).stream()
                .collect(Collectors.groupingBy(b -> b.getType(), Collectors.counting()));
    }

    @Test
    void fuelShortensTheIntervalAndBurnsUnitByUnit() throws Exception {
        Host h = Host.start(dir);
        Minion m = h.place(h.steve, "iron", 2, 3, 3);
        // Level 2 cuts the step to 18 000 ms, so 14 000 ms is too short without fuel.
        Host.due(m, 14_000);
        h.pass();
        assertNull(m.storage()[0], "20 s x 0.9 = 18 s without fuel");

        m.setFuel(new ItemStack(Material.BLAZE_POWDER, 2));
        // With fuel the step is 13 500 ms, all of it burned: the 1 000 ms left in this unit, then
        // 12 500 ms of the next 1 800 000 ms unit, which costs one blaze powder.
        m.setFuelMillisRemaining(1_000);
        h.pass();
        assertEquals(1, Host.count(m.storage(), Material.RAW_IRON), "25% less, 13.5 s, with fuel");
        assertEquals(1, m.fuel().getAmount(), "a unit used up");
        assertEquals(1_800_000 - 12_500, m.fuelMillisRemaining(), "the overshoot carried into the next unit");

        // The 500 ms left on the last unit run out within the 13 600 ms step, so the fuel slot
        // empties and the remaining time reads 0.
        m.setFuelMillisRemaining(500);
        Host.due(m, 13_600);
        h.pass();
        assertNull(m.fuel(), "the last unit gone");
        assertEquals(0, m.fuelMillisRemaining());
    }

    @Test
    void autoSmeltAndCompactorChangeWhatIsStored() throws Exception {
        Host h = Host.start(dir);
        Minion m = h.place(h.steve, "iron", 1, 3, 3);
        m.setModuleA(Minion.Module.AUTO_SMELT);
        Host.due(m, 20_500);
        h.pass();
        assertEquals(new ItemStack(Material.IRON_INGOT), m.storage()[0]);

        // 20 raw iron plus the step make 21; the compactor turns 18 into two blocks and leaves 3.
        m.setModuleA(Minion.Module.COMPACTOR);
        m.storage()[0] = new ItemStack(Material.RAW_IRON, 20);
        Host.due(m, 20_500);
        h.pass();
        assertEquals(Map.of(Material.RAW_IRON, 3, Material.RAW_IRON_BLOCK, 2), contents(m));

        Arrays.fill(m.storage(), null);
        m.storage()[0] = new ItemStack(Material.IRON_INGOT, 9);
        // Module A is still COMPACTOR, so both modules act: 9 ingots become one block and the
        // smelted step adds one ingot.
        m.setModuleB(Minion.Module.AUTO_SMELT);
        Host.due(m, 20_500);
        h.pass();
        assertEquals(Map.of(Material.IRON_INGOT, 1, Material.IRON_BLOCK, 1), contents(m), "compacted before the smelted step is added");
    }

    private static Map<Material, Integer> contents(Minion m) {
        return Arrays.stream(m.storage()).filter(s -> s != null)
                .collect(Collectors.toMap(ItemStack::getType, ItemStack::getAmount, Integer::sum));
    }

    @Test
    void storageUtilTopsUpThenFillsWithinTheUsableSlots() {
        ItemStack[] s = new ItemStack[45];
        s[0] = new ItemStack(Material.COBBLESTONE, 60);
        s[1] = new ItemStack(Material.STONE, 64);
        s[3] = new ItemStack(Material.COBBLESTONE, 10);
        // Only the first 3 slots count: 4 room in slot 0, none beside the stone, 64 in empty slot
        // 2.
        assertEquals(4 + 64, StorageUtil.freeSpaceFor(s, 3, Material.COBBLESTONE));
        // Four top up slot 0 and the other 46 go to slot 2.
        assertEquals(0, StorageUtil.add(s, 3, Material.COBBLESTONE, 50));
        assertEquals(64, s[0].getAmount());
        assertEquals(46, s[2].getAmount());
        assertEquals(10, s[3].getAmount(), "past the usable slots");
        // Slot 2 at 46 takes 18 of 36, so 18 come back.
        assertEquals(18, StorageUtil.add(s, 3, Material.COBBLESTONE, 36), "what did not fit");
        assertTrue(StorageUtil.noRoomAtAll(s, 3));
        assertTrue(StorageUtil.isFull(s, 3, Material.COBBLESTONE));
        // With 4 usable slots the stack of 10 in slot 3 has room; the count is 64 + 64 + 10.
        assertFalse(StorageUtil.noRoomAtAll(s, 4));
        assertEquals(138, StorageUtil.count(s, 4, Material.COBBLESTONE));

        ItemStack[] tools = new ItemStack[2];
        // A max stack size of 1 lets the two slots take 2 of the 3 pickaxes.
        assertEquals(1, StorageUtil.add(tools, 2, Material.STONE_PICKAXE, 3), "tools stack to 1");
        assertEquals(1, tools[1].getAmount());
        assertEquals(0, StorageUtil.freeSpaceFor(tools, 2, Material.STONE_PICKAXE));
    }
}
