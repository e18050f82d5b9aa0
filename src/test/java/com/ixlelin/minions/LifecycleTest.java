/*
 * Follows the plug-in from enable to disable: the default config, engine timing, autosave, config
 * fallbacks, the round trip through minions.yml and the reconciling of armour stands on chunk
 * load. Host's log list, filled by a handler on the plug-in logger, checks the messages written at
 * enable, load and disable. Timing checks count server ticks: the engine first runs at tick 40,
 * then every 20 ticks, and autosave comes at tick 6000.
 */
package com.ixlelin.minions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J1 enable and disable, J2 config, J19 persistence, J20 chunk reconcile. */
class LifecycleTest {

    /**
     * A fresh folder per test, so every Host starts without config.yml or minions.yml unless the
     * test writes one first.
     */
    @TempDir
    Path dir;

    @Test
    void enableStartsEngineAndAutosaveAndDisableSaves() throws Exception {
        Host h = new Host(dir);
        File data = new File(h.plugin.getDataFolder(), "minions.yml");
        assertTrue(new File(h.plugin.getDataFolder(), "config.yml").exists());
        assertTrue(h.log.contains("Minions enabled. 0 minion(s) loaded."));

        Minion m = h.place(h.steve, "cobblestone", 1, 3, 3);
        // Placing runs no ticks. The backdated last action makes the cobblestone minion due, so
        // output waits only for the engine's first pass at tick 40.
        Host.due(m, 10_500);
        h.ticks(39);
        assertNull(m.storage()[0], "the engine waits 40 ticks");
        h.ticks(1);
        assertEquals(1, m.storage()[0].getAmount());
        // The pass at tick 40 reset the last action, so it is backdated again; tick 60 is the
        // second pass.
        Host.due(m, 10_500);
        h.ticks(19);
        assertEquals(1, m.storage()[0].getAmount(), "then runs every 20 ticks");
        h.ticks(1);
        assertEquals(2, m.storage()[0].getAmount());

        assertTrue(data.delete());
        // 60 ticks have run so far; 5,939 more reach tick 5,999 and one more reaches 6,000, which
        // is 300 s at 20 ticks per second.
        h.ticks(6000 - 61);
        assertFalse(data.exists());
        h.ticks(1);
        assertTrue(data.exists(), "autosave every 300 s");

        assertTrue(data.delete());
        h.server.disablePlugin(h.plugin);
        assertTrue(data.exists());
        assertTrue(h.log.contains("Minions disabled. Data saved."));
        // Even with the minion due, 100 ticks after disable produce nothing.
        Host.due(m, 10_500);
        h.ticks(100);
        assertEquals(2, m.storage()[0].getAmount(), "no engine after disable");
    }

    @Test
    void configFallsBackSkipsAndClamps() throws Exception {
        // The config is written before Host exists, so enable reads this file instead of writing
        // the default; the plug-in's folder is Minions under the plugins folder.
        Path config = dir.resolve("Minions/config.yml");
        Files.createDirectories(config.getParent());
        Files.writeString(config, String.join("\n",
                "fuel: {material: NOT_A_THING}",
                "modules: {auto-smelt: {map: {RAW_IRON: IRON_INGOT, FOO: STONE}}}",
                "tiers:",
                "  1: {roman: I, storage-slots: 9}",
                "  2: {roman: II, interval-multiplier: 0.5, storage-slots: 60}",
                "  5: {roman: V}",
                "  x: {roman: X}",
                "upgrade-costs: {1: {material: DIAMOND, amount: 3}}",
                "types:",
                "  Good: {output: iron_ingot, work-block: DIAMOND}",
                "  bad: {output: NOPE}", ""));
        Host h = new Host(dir);
        MinionConfig cfg = h.plugin.cfg();

        // An unknown fuel material falls back to blaze powder and logs a warning.
        assertEquals(Material.BLAZE_POWDER, cfg.fuelMaterial());
        assertTrue(h.log.contains("Invalid material 'NOT_A_THING' at fuel.material - using fallback."));
        // The entry with the unknown key FOO is dropped, and the valid pair stays.
        assertEquals(Map.of(Material.RAW_IRON, Material.IRON_INGOT), cfg.smeltMap());
        // Type ids are stored lower-case while the display keeps the original spelling, and lookup
        // ignores case. The type with a bad output material is skipped.
        assertEquals(Set.of("good"), cfg.types().keySet());
        assertEquals("Good", cfg.type("GOOD").display());
        assertEquals(Material.COBBLESTONE, cfg.type("good").workBlock(), "neither a block: cobblestone");
        assertTrue(h.log.contains("Skipping minion type 'bad' - invalid output material."));

        // The non-numeric key x is skipped. Tier 2's 60 storage slots are capped at 45, and only
        // tier 1 has an upgrade cost, so tier 2 has no upgrade.
        assertEquals(Set.of(1, 2, 5), cfg.tiers().keySet());
        assertTrue(h.log.contains("Skipping non-numeric tier key 'x'."));
        assertEquals(45, cfg.tier(2).storageSlots());
        assertEquals(Material.DIAMOND, cfg.tier(1).upgradeMaterial());
        assertEquals(3, cfg.tier(1).upgradeAmount());
        assertFalse(cfg.tier(2).hasUpgrade());
        // clampTier returns tiers that exist, raises 9 to the top tier 5 and sends 0 and the gap
        // tier 3 to 1.
        assertEquals(List.of(1, 2, 1, 5, 1), List.of(cfg.clampTier(1), cfg.clampTier(2), cfg.clampTier(3),
                cfg.clampTier(9), cfg.clampTier(0)));

        // Removing the whole tiers section leaves a single tier 1 named I. The MinionConfig
        // fetched before the reload shows the change, so reload updates that object in place.
        h.setConfig("tiers", null);
        assertEquals(Set.of(1), cfg.tiers().keySet());
        assertEquals("I", cfg.tier(1).roman());
    }

    @Test
    void minionsRoundTripAndMalformedEntriesAreSkipped() throws Exception {
        Host h = Host.start(dir);
        Minion m = h.place(h.steve, "iron", 2, 3, 3);
        m.storage()[4] = new ItemStack(Material.RAW_IRON, 7);
        m.setFuel(new ItemStack(Material.BLAZE_POWDER, 3));
        m.setFuelMillisRemaining(5000);
        m.setModuleA(Minion.Module.AUTO_SMELT);
        m.setModuleB(Minion.Module.COMPACTOR);
        m.setLastActionMillis(12345);
        // Disabling saves every field set above to minions.yml.
        h.server.disablePlugin(h.plugin);

        File file = new File(h.plugin.getDataFolder(), "minions.yml");
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(file);
        String steve = h.steve.getUniqueId().toString();
        // Four malformed entries are added: a key that is not a UUID, an owner that is not a UUID,
        // an entry with only an owner and a plain string. They match "4 skipped". The real
        // minion's tier 9 does not skip it; it is clamped.
        yml.set("minions." + m.id() + ".tier", 9);
        yml.set("minions.not-a-uuid.owner", steve);
        yml.set("minions." + UUID.randomUUID() + ".owner", "nobody");
        yml.set("minions." + UUID.randomUUID() + ".owner", steve);
        yml.set("minions.flat", "text");
        yml.save(file);

        Host back = new Host(dir);
        assertTrue(back.log.contains("Loaded 1 minion(s) (4 skipped)."));
        Minion b = back.plugin.manager().byId(m.id());
        assertEquals(h.steve.getUniqueId(), b.owner());
        assertEquals(back.world, b.rawLocation().getWorld());
        // The location is the centre of block (3, 3), one above the stone base at y 64.
        assertEquals(List.of(3.5, 65.0, 3.5), List.of(b.rawLocation().getX(), b.rawLocation().getY(), b.rawLocation().getZ()));
        assertEquals("iron", b.typeId());
        assertEquals(4, b.tier(), "clamped to the top tier");
        assertNull(b.storage()[3]);
        assertEquals(new ItemStack(Material.RAW_IRON, 7), b.storage()[4]);
        assertEquals(new ItemStack(Material.BLAZE_POWDER, 3), b.fuel());
        assertEquals(5000, b.fuelMillisRemaining());
        assertEquals(Minion.Module.AUTO_SMELT, b.moduleA());
        assertEquals(Minion.Module.COMPACTOR, b.moduleB());
        assertEquals(12345, b.lastActionMillis());
        assertNotNull(back.stand(b), "a new stand at enable");
    }

    @Test
    void chunkLoadRemovesStrayStandsAndAdoptsOrRespawns() throws Exception {
        // Host.start lets the engine run before the stands are spawned.
        Host h = Host.start(dir);
        Minion m = h.place(h.steve, "iron", 1, 3, 3);
        ArmorStand own = h.stand(m);
        // The three extra stands stand at (5, 65, 5) in chunk 0, 0: one tagged with an unknown
        // UUID, one with an unreadable tag and one with the id of a minion that already has its
        // own stand.
        ArmorStand orphan = tagged(h, UUID.randomUUID().toString());
        ArmorStand badTag = tagged(h, "nope");
        ArmorStand duplicate = tagged(h, m.id().toString());
        reload(h);
        assertTrue(orphan.isDead() && badTag.isDead() && duplicate.isDead());
        assertFalse(own.isDead());

        own.remove();
        // With the minion's stand gone, a stand carrying its id is adopted instead of a new one
        // being spawned.
        ArmorStand copy = tagged(h, m.id().toString());
        reload(h);
        assertEquals(copy.getUniqueId(), m.standId(), "adopted");

        copy.remove();
        // With no tagged stand left, the reconcile spawns a new one with a new entity id.
        reload(h);
        assertNotNull(h.stand(m));
        assertNotEquals(copy.getUniqueId(), m.standId(), "respawned");
    }

    private static ArmorStand tagged(Host h, String tag) {
        // Spawns the stand inside chunk 0, 0 and stores the tag as a string under the plug-in's
        // stand key.
        ArmorStand s = (ArmorStand) h.world.spawnEntity(new Location(h.world, 5, 65, 5), EntityType.ARMOR_STAND);
        s.getPersistentDataContainer().set(h.plugin.standKey(), PersistentDataType.STRING, tag);
        return s;
    }

    /** Unloads and loads chunk 0, 0; the plug-in reconciles it on the next tick. */
    private static void reload(Host h) {
        // The chunk is unloaded and then loaded, so the stands spawned in it are seen on the load.
        h.world.unloadChunk(0, 0);
        h.world.loadChunk(0, 0);
        h.ticks(1);
    }
}
