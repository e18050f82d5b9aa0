/*
 * Places minion heads by right-clicking the top of stone blocks and checks the stand that results,
 * the reason given for each refusal, the sneak pick-up that hands everything back, and the stands'
 * immunity to damage. Host.place gives the head through the console and clicks a base at y 64, so
 * each minion stands at the block centre one block higher. Some tests use Host.start so the engine
 * has already run and its work blocks can be observed.
 */
package com.ixlelin.minions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.ArmorStand;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J9 place, J16 pick up, J17 protection. */
class PlaceTest {

    @TempDir
    Path dir;

    @Test
    void placingSpawnsATaggedStandAndUsesTheHead() throws Exception {
        Host h = new Host(dir);
        Minion m = h.place(h.steve, "oak", 2, 10, -3);
        ArmorStand stand = h.stand(m);
        // Base (10, 64, -3) gives a stand at the block centre one higher: 10.5, 65, -2.5.
        assertEquals(List.of(10.5, 65.0, -2.5), List.of(stand.getLocation().getX(), stand.getLocation().getY(), stand.getLocation().getZ()));
        assertTrue(stand.isSmall());
        assertEquals("Oak Minion II", ChatColor.stripColor(stand.getCustomName()));
        assertEquals(Material.PLAYER_HEAD, stand.getEquipment().getHelmet().getType());
        assertEquals(Material.STONE_AXE, stand.getEquipment().getItemInMainHand().getType());
        assertEquals(m.id().toString(), stand.getPersistentDataContainer().get(h.plugin.standKey(), PersistentDataType.STRING));
        // The minion is written to minions.yml as soon as it is placed.
        assertTrue(Files.readString(new File(h.plugin.getDataFolder(), "minions.yml").toPath()).contains(m.id().toString()));
        assertEquals(Material.AIR, h.steve.getInventory().getItemInMainHand().getType(), "head used up");

        h.steve.setGameMode(GameMode.CREATIVE);
        assertNotNull(h.place(h.steve, "oak", 2, 20, 20));
        assertEquals(Material.PLAYER_HEAD, h.steve.getInventory().getItemInMainHand().getType(), "kept in creative");
    }

    @Test
    void placingIsRefusedWithAReason() throws Exception {
        Host h = Host.start(dir);
        h.steve.setPermission("minion.use", false);
        // The head was handed over but is kept when placement is refused.
        assertNull(h.place(h.steve, "iron", 1, 3, 3));
        assertEquals("You do not have permission to place minions.", Host.last(h.steve));
        h.steve.setPermission("minion.use", true);

        // The block above the base is filled, so there is no room for the stand.
        h.world.getBlockAt(3, 65, 3).setType(Material.COBBLESTONE, false);
        assertNull(h.rightClickBlock(h.steve, 3, 3));
        assertEquals("There is no space above that block for a minion.", Host.last(h.steve));

        h.setConfig("settings.max-minions-per-chunk", 1);
        // The head from the refused placement is still in Steve's hand; (5, 5) shares chunk 0, 0
        // with (7, 7), so the next placement there hits the per-chunk limit of 1.
        assertNotNull(h.rightClickBlock(h.steve, 5, 5));
        assertNull(h.place(h.steve, "iron", 1, 7, 7));
        assertEquals("This chunk already has the maximum number of minions (1).", Host.last(h.steve));

        h.setConfig("settings.max-minions-per-player", 1);
        // (20, 20) is in another chunk, but Steve already has one minion.
        assertNull(h.rightClickBlock(h.steve, 20, 20));
        assertEquals("You have reached your minion limit (1).", Host.last(h.steve));

        h.setConfig("types.iron", null);
        // The missing-type message appears while the per-player limit of 1 is still exceeded, so
        // the type check runs before the limit check.
        assertNull(h.rightClickBlock(h.steve, 20, 20));
        assertEquals("That minion type no longer exists in the config.", Host.last(h.steve));
        // Only the head given for (7, 7) is left, because the one refused earlier was used at (5,
        // 5).
        assertEquals(1, Host.count(h.steve.getInventory(), Material.PLAYER_HEAD), "the head stays after each refusal");
    }

    @Test
    void sneakRightClickReturnsEverythingAndRemovesTheMinion() throws Exception {
        Host h = Host.start(dir);
        Minion m = h.place(h.steve, "iron", 2, 3, 3);
        h.pass();
        // One engine pass places the tier II ring's work block at (5, 64, 5).
        assertEquals(Material.IRON_ORE, h.world.getBlockAt(5, 64, 5).getType());
        m.storage()[0] = new ItemStack(Material.RAW_IRON, 64);
        m.storage()[1] = new ItemStack(Material.RAW_IRON, 10);
        m.setFuel(new ItemStack(Material.BLAZE_POWDER, 5));
        m.setModuleB(Minion.Module.AUTO_SMELT);

        h.alex.setSneaking(true);
        h.rightClick(h.alex, m);
        assertEquals("This minion belongs to someone else.", Host.last(h.alex));
        assertNotNull(h.plugin.manager().byId(m.id()));

        // The stand is taken before the pick-up because the minion and its stand are removed by
        // it.
        ArmorStand stand = h.stand(m);
        h.steve.setSneaking(true);
        h.rightClick(h.steve, m);
        assertEquals("Picked up your Iron Minion II and its contents.", Host.last(h.steve));
        assertEquals("Iron Minion II", Host.name(h.steve.getInventory().getItem(0)));
        // Both storage stacks return, 64 + 10 = 74 raw iron, and the auto-smelt module comes back
        // as a furnace.
        assertEquals(74, Host.count(h.steve.getInventory(), Material.RAW_IRON));
        assertEquals(5, Host.count(h.steve.getInventory(), Material.BLAZE_POWDER));
        assertEquals(1, Host.count(h.steve.getInventory(), Material.FURNACE));
        assertTrue(stand.isDead());
        assertEquals(Material.AIR, h.world.getBlockAt(5, 64, 5).getType(), "work blocks removed");
        assertNull(h.plugin.manager().byId(m.id()));
        assertFalse(Files.readString(new File(h.plugin.getDataFolder(), "minions.yml").toPath()).contains(m.id().toString()));
    }

    @Test
    void sneakPunchPicksUpWhicheverDamageHandlerRunsFirst() throws Exception {
        Host h = new Host(dir);
        h.steve.setSneaking(true);
        // Handlers of one priority run in a shuffled order, so repeat to meet both orders.
        for (int i = 0; i < 12; i++) {
            // Each pass places at (3, 3) again, since the minion before it was picked up.
            Minion m = h.place(h.steve, "cobblestone", 1, 3, 3);
            m.storage()[0] = new ItemStack(Material.COBBLESTONE, 64);
            // Only slot 0 stays free, and the returned head takes it, so the 64 cobblestone must
            // drop; with one drop per pass it is drop number i.
            for (int slot = 1; slot < 36; slot++) h.steve.getInventory().setItem(slot, new ItemStack(Material.STONE, 64));
            EntityDamageByEntityEvent punch = new EntityDamageByEntityEvent(h.steve, h.stand(m));
            h.fire(punch);
            assertTrue(punch.isCancelled());
            assertNull(h.plugin.manager().byId(m.id()), "picked up");
            assertEquals(new ItemStack(Material.COBBLESTONE, 64), h.world.getDrops().get(i), "overflow dropped at his feet");
            h.steve.getInventory().setContents(new ItemStack[0]);
        }
    }

    @Test
    void standsTakeNoDamageAndOnlyTheOwnerSneakPunches() throws Exception {
        Host h = new Host(dir);
        Minion m = h.place(h.steve, "iron", 1, 3, 3);
        EntityDamageEvent fall = new EntityDamageEvent(h.stand(m));
        // Damage with no attacker, such as a fall, is cancelled too.
        h.fire(fall);
        assertTrue(fall.isCancelled());

        // Steve is not sneaking, so his punch is cancelled and does nothing else.
        EntityDamageByEntityEvent punch = new EntityDamageByEntityEvent(h.steve, h.stand(m));
        h.fire(punch);
        assertTrue(punch.isCancelled());
        h.alex.setSneaking(true);
        // Alex sneaks, but he is not the owner, so he is told so and the stand stays.
        h.fire(new EntityDamageByEntityEvent(h.alex, h.stand(m)));
        assertEquals("This minion belongs to someone else.", Host.last(h.alex));
        assertNotNull(h.stand(m), "a plain punch and another player's do nothing");
    }
}
