/*
 * Opens the minion GUI by right-clicking the stand, then fires clicks and drags at raw slots. Each
 * test checks the minion's own state (storage array, fuel, modules, tier) and what the top
 * inventory and the player's inventory show. Raw slots 0 to 53 are the GUI: storage starts at 0
 * and the bottom row holds fuel at 45, module slots at 46 and 47, paper at 48, the upgrade anvil
 * at 49 and the collect-all hopper at 53. Raw slots from 54 up are the player's inventory, with 81
 * as the first hotbar slot.
 */
package com.ixlelin.minions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.IntStream;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J11 GUI and access, J12 storage, J13 fuel slot, J14 module slots, J15 upgrade, J18 guards. */
class GuiTest {

    /**
     * PICKUP_ALL stands in every test for a plain left click.
     */
    private static final InventoryAction CLICK = InventoryAction.PICKUP_ALL;

    @TempDir
    Path dir;

    @Test
    void guiShowsTheLayoutToWhoMayAccess() throws Exception {
        Host h = new Host(dir);
        Minion m = h.place(h.steve, "iron", 2, 3, 3);
        // The stack is written straight into the minion's storage array before the GUI opens, so
        // the GUI shows what is in storage at open time.
        m.storage()[0] = new ItemStack(Material.RAW_IRON, 5);
        InventoryView v = h.rightClick(h.steve, m);
        assertEquals("Iron Minion II", ChatColor.stripColor(v.getTitle()));
        Inventory top = v.getTopInventory();
        assertEquals(new ItemStack(Material.RAW_IRON, 5), top.getItem(0));
        // Tier II has 15 storage slots, 0 to 14, so the last open slot is empty while slot 15
        // already shows a red pane.
        assertNull(top.getItem(14), "15 storage slots at tier II");
        // At slot 45 the light blue pane marks an empty fuel slot, and the gray panes at 46 and 47
        // mark empty module slots.
        assertEquals(List.of(Material.RED_STAINED_GLASS_PANE, Material.RED_STAINED_GLASS_PANE,
                Material.GRAY_STAINED_GLASS_PANE, Material.BLACK_STAINED_GLASS_PANE,
                Material.LIGHT_BLUE_STAINED_GLASS_PANE, Material.GRAY_STAINED_GLASS_PANE,
                Material.GRAY_STAINED_GLASS_PANE, Material.PAPER, Material.ANVIL,
                Material.BLACK_STAINED_GLASS_PANE, Material.HOPPER),
                IntStream.of(15, 26, 27, 44, 45, 46, 47, 48, 49, 52, 53).mapToObj(i -> top.getItem(i).getType()).toList());

        // No GUI opens for a non-owner, so Host returns Alex's open inventory as null.
        assertNull(h.rightClick(h.alex, m));
        assertEquals("This minion belongs to someone else.", Host.last(h.alex));
        // Each grant is undone, and Alex's GUI closed, before the next one, so each check tests a
        // single way in.
        h.alex.setPermission("minion.admin", true);
        assertNotNull(h.rightClick(h.alex, m), "minion.admin passes");
        h.alex.closeInventory();
        h.alex.setPermission("minion.admin", false);
        h.alex.setOp(true);
        assertNotNull(h.rightClick(h.alex, m), "ops pass");
        h.alex.closeInventory();
        h.alex.setOp(false);
        h.setConfig("settings.owner-only", false);
        assertNotNull(h.rightClick(h.alex, m), "anyone with owner-only off");
        // Steve's earlier GUI is closed first; otherwise his still-open view would make the null
        // check below pass or fail for the wrong reason.
        h.steve.closeInventory();
        h.steve.setPermission("minion.use", false);
        assertNull(h.rightClick(h.steve, m), "minion.use is needed even by the owner");
    }

    @Test
    void storageClicksMoveStacksToThePlayer() throws Exception {
        Host h = new Host(dir);
        Minion m = h.place(h.steve, "cobblestone", 1, 3, 3);
        m.storage()[0] = new ItemStack(Material.COBBLESTONE, 10);
        m.storage()[1] = new ItemStack(Material.COBBLESTONE, 30);
        m.storage()[2] = new ItemStack(Material.OAK_LOG, 5);
        InventoryView v = h.rightClick(h.steve, m);

        // Clicking slot 1 moves the whole 30-stack into Steve's empty inventory and clears both
        // the array slot and the GUI slot.
        h.click(h.steve, 1, false, CLICK);
        assertNull(m.storage()[1]);
        assertNull(v.getTopInventory().getItem(1));
        assertEquals(30, Host.count(h.steve.getInventory(), Material.COBBLESTONE));

        // Slots 1 to 35 hold full stone stacks and slot 0 holds 60 cobblestone, so only 4 of the
        // 10 stored cobblestone fit and 6 remain.
        for (int i = 1; i < 36; i++) h.steve.getInventory().setItem(i, new ItemStack(Material.STONE, 64));
        h.steve.getInventory().setItem(0, new ItemStack(Material.COBBLESTONE, 60));
        h.click(h.steve, 0, false, CLICK);
        assertEquals(new ItemStack(Material.COBBLESTONE, 6), m.storage()[0], "the rest stays");
        assertEquals("Your inventory is full.", Host.last(h.steve));

        h.steve.getInventory().setContents(new ItemStack[0]);
        // With the inventory empty, the hopper at 53 moves every stored stack: the 6 cobblestone
        // and the 5 oak logs.
        h.click(h.steve, 53, false, CLICK);
        assertTrue(Arrays.stream(m.storage()).allMatch(Objects::isNull), "everything moved");
        assertEquals(6, Host.count(h.steve.getInventory(), Material.COBBLESTONE));
        assertEquals(5, Host.count(h.steve.getInventory(), Material.OAK_LOG));
        assertEquals("Collected all stored items.", Host.last(h.steve));
    }

    @Test
    void fuelSlotTakesOnlyFuelMergesAndGivesItBack() throws Exception {
        Host h = new Host(dir);
        Minion m = h.place(h.steve, "cobblestone", 1, 3, 3);
        InventoryView v = h.rightClick(h.steve, m);
        v.setCursor(new ItemStack(Material.STONE));
        // A non-fuel item on the cursor is refused, the click is cancelled and the fuel slot stays
        // null.
        assertTrue(h.click(h.steve, 45, false, CLICK).isCancelled());
        assertEquals("Only Blaze powder works as fuel.", Host.last(h.steve));
        assertNull(m.fuel());

        v.setCursor(new ItemStack(Material.BLAZE_POWDER, 10));
        h.click(h.steve, 45, false, CLICK);
        assertEquals(new ItemStack(Material.BLAZE_POWDER, 10), v.getTopInventory().getItem(45));
        // Loading fuel into an empty slot starts a 30-minute burn timer.
        assertEquals(1_800_000, m.fuelMillisRemaining(), "the burn timer starts");
        assertNull(v.getCursor());
        // A stack holds at most 64, so 54 of the 60 are accepted and 6 stay on the cursor.
        v.setCursor(new ItemStack(Material.BLAZE_POWDER, 60));
        h.click(h.steve, 45, false, CLICK);
        assertEquals(64, m.fuel().getAmount());
        assertEquals(6, v.getCursor().getAmount(), "up to a full stack");

        v.setCursor(null);
        // Clicking with an empty cursor hands all the fuel back to the player and resets the timer
        // to 0.
        h.click(h.steve, 45, false, CLICK);
        assertNull(m.fuel());
        assertEquals(0, m.fuelMillisRemaining(), "the timer stops");
        assertEquals(64, Host.count(h.steve.getInventory(), Material.BLAZE_POWDER));

        // The returned fuel went to hotbar slot 0 (raw 81), and a shift-click loads all 64 back
        // and restarts the timer.
        h.click(h.steve, 81, true, InventoryAction.MOVE_TO_OTHER_INVENTORY);
        assertEquals(64, m.fuel().getAmount(), "shift-click from the hotbar");
        assertEquals(1_800_000, m.fuelMillisRemaining());
        assertEquals(0, Host.count(h.steve.getInventory(), Material.BLAZE_POWDER));
    }

    @Test
    void moduleSlotsInstallRefuseAndReturnModules() throws Exception {
        Host h = new Host(dir);
        Minion m = h.place(h.steve, "iron", 1, 3, 3);
        InventoryView v = h.rightClick(h.steve, m);
        v.setCursor(new ItemStack(Material.FURNACE, 2));
        // A furnace is the auto-smelt module, and installing it takes one item of the two on the
        // cursor.
        h.click(h.steve, 46, false, CLICK);
        assertEquals(Minion.Module.AUTO_SMELT, m.moduleA());
        assertEquals(1, v.getCursor().getAmount(), "one item used");
        // The second furnace is refused at slot 47, so one module cannot fill both slots.
        h.click(h.steve, 47, false, CLICK);
        assertEquals("That module is already installed.", Host.last(h.steve));
        v.setCursor(new ItemStack(Material.STONE));
        h.click(h.steve, 47, false, CLICK);
        assertEquals("That item is not a valid minion module.", Host.last(h.steve));
        assertEquals(Minion.Module.NONE, m.moduleB());

        v.setCursor(null);
        // An empty-cursor click removes module A and returns its furnace to the player.
        h.click(h.steve, 46, false, CLICK);
        assertEquals(Minion.Module.NONE, m.moduleA());
        assertEquals(1, Host.count(h.steve.getInventory(), Material.FURNACE), "given back");

        // Player slot 9 is raw slot 54, and the piston there is the compactor module.
        h.steve.getInventory().setItem(9, new ItemStack(Material.PISTON));
        h.click(h.steve, 54, true, InventoryAction.MOVE_TO_OTHER_INVENTORY);
        h.click(h.steve, 81, true, InventoryAction.MOVE_TO_OTHER_INVENTORY);
        assertEquals(List.of(Minion.Module.COMPACTOR, Minion.Module.AUTO_SMELT), List.of(m.moduleA(), m.moduleB()),
                "shift-click fills A, then B");
        assertEquals(Material.FURNACE, v.getTopInventory().getItem(47).getType());
        assertEquals(0, Host.count(h.steve.getInventory(), Material.FURNACE) + Host.count(h.steve.getInventory(), Material.PISTON));
    }

    @Test
    void upgradeTakesTheCostRaisesTheTierAndStopsAtTheTop() throws Exception {
        Host h = new Host(dir);
        // The minion starts at tier III, where the upgrade costs 8 diamonds and Steve holds only
        // 5.
        Minion m = h.place(h.steve, "iron", 3, 3, 3);
        h.steve.getInventory().setItem(5, new ItemStack(Material.DIAMOND, 5));
        InventoryView v = h.rightClick(h.steve, m);
        // Alex opens a second view before the upgrade, so it keeps the old layout afterwards.
        h.alex.setOp(true);
        InventoryView stale = h.rightClick(h.alex, m);
        assertEquals(Material.RED_STAINED_GLASS_PANE, v.getTopInventory().getItem(21).getType());

        h.click(h.steve, 49, false, CLICK);
        assertEquals("You need 8x Diamond to upgrade.", Host.last(h.steve));
        assertEquals(3, m.tier());
        assertEquals(5, Host.count(h.steve.getInventory(), Material.DIAMOND), "nothing taken");

        // Two stacks of 5 give 10 diamonds; the upgrade takes 8 across both stacks and leaves 2.
        h.steve.getInventory().setItem(6, new ItemStack(Material.DIAMOND, 5));
        h.click(h.steve, 49, false, CLICK);
        assertEquals(4, m.tier());
        assertEquals(2, Host.count(h.steve.getInventory(), Material.DIAMOND));
        assertEquals("Upgraded to Tier IV!", Host.last(h.steve));
        assertEquals("Iron Minion IV", ChatColor.stripColor(h.stand(m).getCustomName()));
        // At tier IV slot 21 becomes storage, and the anvil turns into a barrier because IV is the
        // top tier.
        assertNull(v.getTopInventory().getItem(21), "more storage");
        assertEquals(Material.BARRIER, v.getTopInventory().getItem(49).getType());

        // The stale view still shows the anvil, but the click checks the minion's current tier and
        // is refused.
        assertEquals(Material.ANVIL, stale.getTopInventory().getItem(49).getType());
        h.click(h.alex, 49, false, CLICK);
        assertEquals("This minion is already at the maximum tier.", Host.last(h.alex));
        assertEquals(4, m.tier());
    }

    @Test
    void guardsCancelWhatWouldMoveGuiItemsAndCloseSaves() throws Exception {
        Host h = new Host(dir);
        Minion m = h.place(h.steve, "iron", 1, 3, 3);
        InventoryView v = h.rightClick(h.steve, m);
        // A drag that touches raw slot 5 reaches into the GUI and is cancelled. One over raw slots
        // 60 and 61 stays in Steve's own inventory and goes through.
        InventoryDragEvent intoGui = new InventoryDragEvent(v, Set.of(5, 60));
        InventoryDragEvent inOwn = new InventoryDragEvent(v, Set.of(60, 61));
        h.fire(intoGui);
        h.fire(inOwn);
        assertTrue(intoGui.isCancelled());
        assertFalse(inOwn.isCancelled());
        // Clicks on these GUI slots, including the info paper at 48, are cancelled so nothing can
        // be taken from them.
        for (int raw : new int[] {20, 30, 48, 51}) {
            assertTrue(h.click(h.steve, raw, false, CLICK).isCancelled(), "slot " + raw);
        }
        // COLLECT_TO_CURSOR is cancelled even from the player's own slot, since a double-click
        // collect can gather matching items out of the top inventory.
        assertTrue(h.click(h.steve, 60, false, InventoryAction.COLLECT_TO_CURSOR).isCancelled());
        assertFalse(h.click(h.steve, 60, false, CLICK).isCancelled(), "own inventory");

        File data = new File(h.plugin.getDataFolder(), "minions.yml");
        // The data file is deleted, so its reappearance proves that closing the GUI saved it.
        assertTrue(data.delete());
        h.steve.closeInventory();
        assertTrue(data.exists());
    }
}
