/*
 * Keeps every live minion in a concurrent map keyed by minion UUID, each paired with an ArmorStand
 * whose persistent data container holds that minion UUID as a string under the plugin's stand key.
 * Creating a minion spawns and tags a stand, registers the record and rewrites minions.yml.
 * Removing one clears its work blocks, despawns the stand, drops the record and saves again.
 * Reconciliation walks chunk entities to discard untagged-but-malformed or unmatched stands,
 * settle duplicates and respawn missing stands for minions anchored in that chunk. load() has to
 * run before reconciliation, because reconciliation checks stand tags against the map that load()
 * clears and refills.
 */
package com.ixlelin.minions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.EulerAngle;

/**
 * Owns the set of live minions: their data model and their paired ArmorStand
 * entities. Type and tier definitions are looked up through the
 * {@link MinionConfig} owned by {@link Minions}.
 */
public final class MinionManager {

    /**
     * Source of the stand key, the config lookups (cfg), the logger, the data folder and the owner
     * of scheduled tasks.
     */
    private final Minions plugin;
    /**
     * minions.yml in the plugin's data folder; save() rewrites it in full and load() reads it
     * back.
     */
    private final File file;
    /**
     * Keyed by the minion id rather than the stand id, because the stand id changes whenever a
     * stand is respawned or rebound.
     */
    private final Map<UUID, Minion> minions = new ConcurrentHashMap<>();

    public MinionManager(Minions plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "minions.yml");
    }

    // ---- LOOKUPS ----

    public Minion byId(UUID id) { return id == null ? null : minions.get(id); }

    /**
     * Resolves an entity back to its minion through the tag written in spawnStand; yields null for
     * non-stands, untagged stands, malformed tags and tags of minions no longer registered.
     */
    public Minion byStand(Entity e) {
        if (!(e instanceof ArmorStand)) return null;
        String raw = e.getPersistentDataContainer().get(plugin.standKey(), PersistentDataType.STRING);
        if (raw == null) return null;
        // UUID.fromString throws IllegalArgumentException on malformed text, which is turned into
        // a null result instead of propagating to event handlers.
        try { return minions.get(UUID.fromString(raw)); } catch (IllegalArgumentException ex) { return null; }
    }

    /**
     * Read-only view backed by the live map, so it reflects later creates and removes rather than
     * being a snapshot.
     */
    public Collection<Minion> all() { return Collections.unmodifiableCollection(minions.values()); }
    public int size() { return minions.size(); }

    public int countForOwner(UUID owner) {
        int n = 0;
        // Linear scan over all minions on each call.
        for (Minion m : minions.values()) if (m.owner().equals(owner)) n++;
        return n;
    }

    /** Number of minions anchored inside a single chunk. */
    public int countInChunk(Chunk chunk) {
        int n = 0;
        UUID world = chunk.getWorld().getUID();
        for (Minion m : minions.values()) {
            Location l = m.rawLocation();
            // Minions whose stored world is not loaded are skipped rather than counted.
            if (l.getWorld() == null) continue;
            if (!l.getWorld().getUID().equals(world)) continue;
            // Chunk coordinates are block coordinates shifted right by 4, which floors; block x =
            // -1 gives -1 >> 4 = -1, so it falls in chunk -1, not chunk 0 as integer division
            // would give.
            if ((l.getBlockX() >> 4) != chunk.getX() || (l.getBlockZ() >> 4) != chunk.getZ()) continue;
            n++;
        }
        return n;
    }

    // ---- LIFECYCLE ----

    /** All minions belonging to {@code owner}. */
    public List<Minion> forOwner(UUID owner) {
        // A fresh mutable list is returned, so callers can change it without touching the
        // registry.
        List<Minion> out = new ArrayList<>();
        for (Minion m : minions.values()) if (m.owner().equals(owner)) out.add(m);
        return out;
    }

    /**
     * Create a new minion at {@code base} (the block the player clicked).
     * Spawns a small ArmorStand one block above the base.
     */
    public Minion create(UUID owner, MinionType type, int tier, Location base) {
        World w = base.getWorld();
        if (w == null) return null;
        // Centres the stand on the clicked block's column, one block up: base (10, 64, -3) gives
        // (10.5, 65.0, -2.5). This becomes the minion's stored location, which is why workSpots
        // looks one block below it.
        Location standLoc = new Location(w, base.getBlockX() + 0.5, base.getBlockY() + 1.0, base.getBlockZ() + 0.5);

        // The minion id is generated before spawning so that spawnStand can tag the stand with it.
        UUID id = UUID.randomUUID();
        ArmorStand stand = spawnStand(standLoc, id, type, tier);

        // Both ids are kept: byStand and reconcileChunk go through the tag, while standOf goes
        // through the stored entity id.
        Minion minion = new Minion(id, owner, stand.getUniqueId(), standLoc, type.id(), tier);
        minions.put(id, minion);
        // Each creation rewrites the whole file synchronously.
        save();
        return minion;
    }

    /**
     * Remove a minion, despawn its stand and clear any work-block placeholders.
     * Callers are responsible for dropping storage onto the ground if desired.
     */
    public void remove(Minion minion) {
        if (minion == null) return;
        // Order matters: blocks and stand go first, and the record is dropped before save() so the
        // file no longer lists this minion.
        clearWorkBlocks(minion);
        ArmorStand stand = standOf(minion);
        if (stand != null && !stand.isDead()) stand.remove();
        minions.remove(minion.id());
        save();
    }

    public ArmorStand standOf(Minion m) {
        if (m == null || m.standId() == null) return null;
        // Returns null when the entity cannot be found or is dead; reconcileChunk treats that null
        // as a missing stand and spawns a replacement.
        Entity e = Bukkit.getEntity(m.standId());
        if (e instanceof ArmorStand as && !as.isDead()) return as;
        return null;
    }

    // ---- STAND HELPERS ----

    private ArmorStand spawnStand(Location loc, UUID minionId, MinionType type, int tier) {
        World w = loc.getWorld();
        // Persistent and never removed when far away, so the stand outlives chunk unloads and
        // restarts and can be rebound by reconcileChunk instead of being duplicated.
        ArmorStand stand = (ArmorStand) w.spawnEntity(loc, EntityType.ARMOR_STAND);
        stand.setSmall(true);
        stand.setGravity(false);
        stand.setInvulnerable(true);
        stand.setArms(true);
        stand.setBasePlate(false);
        stand.setMarker(false);
        stand.setCanPickupItems(false);
        stand.setPersistent(true);
        stand.setRemoveWhenFarAway(false);
        applyName(stand, type, tier);
        applyHeadGear(stand, type);
        applyTool(stand, type); // held item per type so players can't swap
        // The tag is written last; this string is what byStand and reconcileChunk parse back into
        // a minion id.
        stand.getPersistentDataContainer().set(plugin.standKey(), PersistentDataType.STRING, minionId.toString());
        return stand;
    }

    /**
     * Pin the per-type tool into the stand's main hand and lock the hand and head slots.
     */
    public void applyTool(ArmorStand stand, MinionType type) {
        if (stand.getEquipment() == null) return;
        if (type.tool() != null) {
            stand.getEquipment().setItemInMainHand(new ItemStack(type.tool()));
        }
        // Locking HAND and HEAD with REMOVING_OR_CHANGING stops players taking or replacing the
        // tool and the player head set by applyHeadGear.
        stand.addEquipmentLock(EquipmentSlot.HAND, ArmorStand.LockType.REMOVING_OR_CHANGING);
        stand.addEquipmentLock(EquipmentSlot.HEAD, ArmorStand.LockType.REMOVING_OR_CHANGING);
    }

    /**
     * The 24 block positions around the minion — the 5x5 ring at the minion's
     * base Y, excluding the centre column (which the stand occupies).
     */
    public List<Block> workSpots(Minion m) {
        // A 5x5 square minus its centre is 24 blocks, hence the preset capacity.
        List<Block> out = new ArrayList<>(24);
        Location loc = m.rawLocation();
        World w = loc.getWorld();
        if (w == null) return out;
        // by is the stand's Y minus one, i.e. the clicked base block's level: a stand at y 65.0
        // gives a ring at y 64.
        int bx = loc.getBlockX(), by = loc.getBlockY() - 1, bz = loc.getBlockZ();
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
            // The centre column is skipped because the stand stands on it.
            if (dx == 0 && dz == 0) continue;
            out.add(w.getBlockAt(bx + dx, by, bz + dz));
        }
        return out;
    }

    /**
     * Pull any placed work-block material back out of the world. Called from
     * {@link #remove(Minion)} so destroying a minion leaves no orphan blocks.
     */
    public void clearWorkBlocks(Minion m) {
        // An unknown type id leaves the ring untouched, since there is no work-block material to
        // match.
        MinionType type = plugin.cfg().type(m.typeId());
        if (type == null) return;
        Material wb = type.workBlock();
        for (Block b : workSpots(m)) {
            // Only blocks of the type's current work-block material are removed, so other blocks
            // in the ring survive; applyPhysics false skips neighbour physics updates.
            if (b.getType() == wb) b.setType(Material.AIR, false);
        }
    }

    /** Static display name. */
    public void applyName(ArmorStand stand, MinionType type, int tier) {
        MinionTier t = plugin.cfg().tier(tier);
        // Falls back to plain digits when the tier is not configured, e.g. tier 7 with no tier 7
        // defined gives "... Minion 7".
        String roman = t != null ? t.roman() : String.valueOf(tier);
        stand.setCustomName(ChatColor.AQUA + type.display() + " Minion " + roman);
        stand.setCustomNameVisible(true);
    }

    /** Player-head item of the type's head owner. */
    public void applyHeadGear(ArmorStand stand, MinionType type) {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD, 1);
        if (head.getItemMeta() instanceof SkullMeta skull) {
            try {
                // Tries the UUID-based owner lookup first; if that throws, it falls back to the
                // name-based setOwner, and if that also fails the head keeps default meta.
                skull.setOwningPlayer(Bukkit.getOfflinePlayer(type.headOwner()));
            } catch (Throwable t) {
                try { skull.setOwner(type.headOwner()); } catch (Throwable ignored) { /* meta default */ }
            }
            // getItemMeta hands back a copy, so the edited meta has to be written back for the
            // skin to stick.
            head.setItemMeta(skull);
        }
        if (stand.getEquipment() != null) {
            stand.getEquipment().setHelmet(head);
        }
    }

    /** Quick "swing" — handy for visual feedback when an action fires. */
    public void swing(ArmorStand stand) {
        if (stand == null || stand.isDead()) return;
        // Raises the right arm to -60° about the X axis and restores 15° four ticks later, which
        // is 0.2 s at 20 ticks per second.
        EulerAngle rest   = new EulerAngle(Math.toRadians(15), 0, 0);
        EulerAngle raised = new EulerAngle(Math.toRadians(-60), 0, 0);
        stand.setRightArmPose(raised);
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // The stand may have been removed during the delay, so it is checked again before
            // resetting.
            if (!stand.isDead()) stand.setRightArmPose(rest);
        }, 4L);
    }

    // ---- RECONCILIATION ----

    /** Walk every loaded chunk and re-spawn any minion stand missing. */
    public void reconcileLoaded() {
        for (World w : Bukkit.getWorlds()) {
            // Runs reconcileChunk on every loaded chunk in every world, once at enable after
            // load().
            for (Chunk c : w.getLoadedChunks()) reconcileChunk(c);
        }
    }

    public void reconcileChunk(Chunk chunk) {
        // First pass: settle stands that already exist in this chunk against the registry.
        for (Entity e : chunk.getEntities()) {
            if (!(e instanceof ArmorStand)) continue;
            String raw = e.getPersistentDataContainer().get(plugin.standKey(), PersistentDataType.STRING);
            if (raw == null) continue;
            UUID mid;
            // A stand tagged with a malformed id is deleted outright.
            try { mid = UUID.fromString(raw); } catch (IllegalArgumentException ex) { e.remove(); continue; }
            Minion m = minions.get(mid);
            // A stand whose id is tagged but not registered is removed here.
            if (m == null) {
                // Orphan stand — the data record was deleted but the entity persisted.
                e.remove();
            } else if (!e.getUniqueId().equals(m.standId())) {
                // Duplicate stand for the same minion. Prefer the one we already track.
                if (standOf(m) != null) {
                    // The tracked stand is alive elsewhere, so this extra stand is discarded.
                    e.remove();
                } else {
                    // The tracked stand is gone, so this stand is adopted; the second pass then
                    // finds it via standOf and spawns nothing more.
                    m.setStandId(e.getUniqueId());
                }
            }
        }

        // Find minions anchored in this chunk that are missing their stand.
        int cx = chunk.getX(), cz = chunk.getZ();
        // Second pass runs after the first so that adopted stands count as present and are not
        // respawned.
        UUID world = chunk.getWorld().getUID();
        for (Minion m : minions.values()) {
            Location l = m.rawLocation();
            if (l.getWorld() == null || !l.getWorld().getUID().equals(world)) continue;
            if ((l.getBlockX() >> 4) != cx || (l.getBlockZ() >> 4) != cz) continue;
            // Minions whose stand still resolves are left alone.
            if (standOf(m) != null) continue;
            MinionType type = plugin.cfg().type(m.typeId());
            // Minions with an unknown type id stay without a stand.
            if (type == null) continue;
            // The new stand id lives only in memory until the next save() from autosave, create,
            // remove or disable.
            ArmorStand stand = spawnStand(m.location(), m.id(), type, m.tier());
            m.setStandId(stand.getUniqueId());
        }
    }

    // ---- PERSISTENCE ----

    public void load() {
        // Cleared first, so a missing file or missing minions section leaves the registry empty
        // rather than stale.
        minions.clear();
        if (!file.exists()) return;
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection root = yml.getConfigurationSection("minions");
        if (root == null) return;

        int loaded = 0, skipped = 0;
        for (String key : root.getKeys(false)) {
            ConfigurationSection s = root.getConfigurationSection(key);
            if (s == null) { skipped++; continue; }
            try {
                // A malformed UUID in the key, owner or world throws IllegalArgumentException,
                // which the catch below counts as skipped.
                UUID id = UUID.fromString(key);
                UUID owner = UUID.fromString(s.getString("owner", ""));
                String worldId = s.getString("world", "");
                // Bukkit.getWorld returns null for a world that is not loaded, and such entries
                // are logged and skipped.
                World w = Bukkit.getWorld(UUID.fromString(worldId));
                double x = s.getDouble("x"), y = s.getDouble("y"), z = s.getDouble("z");
                Location loc = new Location(w, x, y, z);
                if (w == null) {
                    plugin.getLogger().warning("Minion " + key + " references unknown world " + worldId + "; skipped.");
                    skipped++;
                    continue;
                }
                String typeId = s.getString("type", "");
                // A missing tier reads as 1 and is then clamped through the config.
                int tier = s.getInt("tier", 1);
                UUID standId = null;
                String standRaw = s.getString("stand", null);
                if (standRaw != null && !standRaw.isEmpty()) {
                    // An absent or invalid stand id leaves standId null; reconciliation then
                    // adopts a tagged stand or spawns a new one.
                    try { standId = UUID.fromString(standRaw); } catch (IllegalArgumentException ignored) { /* invalid uuid string */ }
                }

                Minion m = new Minion(id, owner, standId, loc, typeId, plugin.cfg().clampTier(tier));

                // Storage is a list of up to 45 slots.
                List<?> rawStorage = s.getList("storage");
                if (rawStorage != null) {
                    // Reads at most 45 entries, index by index, so slot positions match what
                    // save() wrote; non-ItemStack entries leave that slot unset.
                    for (int i = 0; i < rawStorage.size() && i < 45; i++) {
                        Object o = rawStorage.get(i);
                        if (o instanceof ItemStack stack) m.storage()[i] = stack;
                    }
                }
                Object fuelObj = s.get("fuel");
                if (fuelObj instanceof ItemStack f) m.setFuel(f);
                m.setFuelMillisRemaining(s.getLong("fuel-millis", 0));
                m.setModuleA(parseModule(s.getString("module-a", "NONE")));
                m.setModuleB(parseModule(s.getString("module-b", "NONE")));
                // A missing last-action defaults to the current time.
                m.setLastActionMillis(s.getLong("last-action", System.currentTimeMillis()));

                minions.put(id, m);
                loaded++;
            } catch (IllegalArgumentException ex) {
                skipped++;
            }
        }
        plugin.getLogger().info("Loaded " + loaded + " minion(s)" + (skipped > 0 ? " (" + skipped + " skipped)" : "") + ".");
    }

    private Minion.Module parseModule(String s) {
        if (s == null) return Minion.Module.NONE;
        // Trimmed and upper-cased, so " none " matches NONE; any unknown name also becomes NONE.
        try { return Minion.Module.valueOf(s.trim().toUpperCase()); }
        catch (IllegalArgumentException ex) { return Minion.Module.NONE; }
    }

    public void save() {
        // Builds a fresh document each call, so removed minions disappear from the file.
        YamlConfiguration yml = new YamlConfiguration();
        for (Minion m : minions.values()) {
            String path = "minions." + m.id();
            yml.set(path + ".owner", m.owner().toString());
            Location l = m.rawLocation();
            // An entry written without a world id cannot resolve to a loaded world, so load()
            // counts it as skipped.
            if (l.getWorld() != null) yml.set(path + ".world", l.getWorld().getUID().toString());
            yml.set(path + ".x", l.getX());
            yml.set(path + ".y", l.getY());
            yml.set(path + ".z", l.getZ());
            yml.set(path + ".type", m.typeId());
            yml.set(path + ".tier", m.tier());
            if (m.standId() != null) yml.set(path + ".stand", m.standId().toString());

            // Persist the storage slots; fuel is stored separately.
            List<ItemStack> storageList = new ArrayList<>(45);
            // Null slots are kept so that list index i maps back to storage slot i on load.
            for (ItemStack stack : m.storage()) storageList.add(stack);
            yml.set(path + ".storage", storageList);
            yml.set(path + ".fuel", m.fuel());
            yml.set(path + ".fuel-millis", m.fuelMillisRemaining());
            yml.set(path + ".module-a", m.moduleA().name());
            yml.set(path + ".module-b", m.moduleB().name());
            yml.set(path + ".last-action", m.lastActionMillis());
        }
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) parent.mkdirs();
            // Writes the whole file synchronously on the calling thread.
            yml.save(file);
        } catch (IOException ex) {
            // A failed write is only logged; the in-memory registry is unaffected.
            plugin.getLogger().log(Level.WARNING, "Failed to save minions.yml", ex);
        }
    }

    /** Leaves every stand in the world; they are persistent entities and get re-bound on load. */
    public void detachAllStandsKeepData() {
    }
}
