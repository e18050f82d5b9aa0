/*
 * Turns the Bukkit FileConfiguration into typed settings each time refresh is called, applying
 * defaults and lower or upper bounds as it reads. Material names are resolved through matOr, which
 * logs a warning and falls back when a name is unknown. Tiers are read together with upgrade-costs
 * entries under the same key, and types are stored under lowercased ids. The maps are final and
 * are cleared and refilled in place, so a map reference taken from an accessor sees the new
 * contents after a refresh. Before the first refresh, materials are null and maxTier is 1.
 */
package com.ixlelin.minions;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

/** Typed view of the plugin configuration, rebuilt on each refresh. */
public final class MinionConfig {

    // ---- settings ----
    private boolean placeBlocks;
    private boolean ownerOnly;
    private int tickPeriodTicks;
    private int autosaveSeconds;
    private int maxPerChunk;
    private int maxPerPlayer;
    private boolean showParticles;
    private String actionParticle;

    // ---- fuel ----
    private Material fuelMaterial;
    private double fuelSpeedBoost;
    private long fuelSecondsPerUnit;

    // ---- modules ----
    private Material autoSmeltMaterial;
    private final Map<Material, Material> smeltMap = new LinkedHashMap<>();
    private Material compactorMaterial;
    private final Map<Material, Material> compactMap = new LinkedHashMap<>();

    // ---- types + tiers ----
    private final Map<String, MinionType> types = new LinkedHashMap<>();
    private final Map<Integer, MinionTier> tiers = new LinkedHashMap<>();
    private int maxTier = 1;

    public void refresh(FileConfiguration c, Logger log) {
        placeBlocks = c.getBoolean("settings.place-blocks", true);
        ownerOnly = c.getBoolean("settings.owner-only", true);
        // Lower bounds stop bad values: a tick period below 1 becomes 1, autosave below 10 seconds
        // becomes 10, and both caps become at least 1.
        tickPeriodTicks = Math.max(1, c.getInt("settings.tick-period-ticks", 20));
        autosaveSeconds = Math.max(10, c.getInt("settings.autosave-seconds", 120));
        maxPerChunk = Math.max(1, c.getInt("settings.max-minions-per-chunk", 8));
        maxPerPlayer = Math.max(1, c.getInt("settings.max-minions-per-player", 100));
        showParticles = c.getBoolean("settings.show-particles", true);
        actionParticle = c.getString("settings.action-particle", "HAPPY_VILLAGER");

        // A missing fuel material quietly uses BLAZE_POWDER; an unknown name uses it too but logs
        // a warning.
        fuelMaterial = matOr(c.getString("fuel.material", "BLAZE_POWDER"), Material.BLAZE_POWDER, log, "fuel.material");
        // Bounded to 0.0..0.9, e.g. 1.5 becomes 0.9 and -0.2 becomes 0.0.
        fuelSpeedBoost = clamp(c.getDouble("fuel.speed-boost", 0.25), 0.0, 0.9);
        fuelSecondsPerUnit = Math.max(1, c.getLong("fuel.seconds-per-unit", 1800));

        autoSmeltMaterial = matOr(c.getString("modules.auto-smelt.material", "FURNACE"), Material.FURNACE, log, "modules.auto-smelt.material");
        compactorMaterial = matOr(c.getString("modules.compactor.material", "PISTON"), Material.PISTON, log, "modules.compactor.material");
        loadMatMap(c.getConfigurationSection("modules.auto-smelt.map"), smeltMap, log, "auto-smelt");
        loadMatMap(c.getConfigurationSection("modules.compactor.map"), compactMap, log, "compactor");

        // tiers (+ upgrade costs merged in)
        tiers.clear();
        maxTier = 1;
        ConfigurationSection tiersSec = c.getConfigurationSection("tiers");
        ConfigurationSection costsSec = c.getConfigurationSection("upgrade-costs");
        if (tiersSec != null) {
            // getKeys(false) returns only the direct children, so each key is one tier number.
            for (String key : tiersSec.getKeys(false)) {
                int level;
                try {
                    level = Integer.parseInt(key);
                } catch (NumberFormatException ex) {
                    log.warning("Skipping non-numeric tier key '" + key + "'.");
                    continue;
                }
                ConfigurationSection t = tiersSec.getConfigurationSection(key);
                if (t == null) continue;
                // When roman is not set, the tier number itself is used as the label, e.g. "3".
                String roman = t.getString("roman", String.valueOf(level));
                double mult = t.getDouble("interval-multiplier", 1.0);
                int slots = t.getInt("storage-slots", 9);

                Material upMat = null;
                int upAmt = 0;
                if (costsSec != null) {
                    ConfigurationSection cost = costsSec.getConfigurationSection(key);
                    if (cost != null) {
                        // The cost material has no fallback, so an invalid name leaves upMat null
                        // while the amount is still read.
                        upMat = matOr(cost.getString("material", null), null, log, "upgrade-costs." + key + ".material");
                        upAmt = cost.getInt("amount", 0);
                    }
                }
                tiers.put(level, new MinionTier(level, roman, mult, slots, upMat, upAmt));
                // maxTier is the highest key, not the number of tiers: keys 1, 2 and 5 give
                // maxTier 5 with levels 3 and 4 missing.
                if (level > maxTier) {
                    maxTier = level;
                }
            }
        }
        // Ensures at least one tier always exists, so tier(1) is never null after a refresh.
        if (tiers.isEmpty()) {
            tiers.put(1, new MinionTier(1, "I", 1.0, 9, null, 0));
            maxTier = 1;
            log.warning("No tiers defined in config - falling back to a single tier I.");
        }

        // types
        types.clear();
        ConfigurationSection typesSec = c.getConfigurationSection("types");
        if (typesSec != null) {
            for (String key : typesSec.getKeys(false)) {
                ConfigurationSection t = typesSec.getConfigurationSection(key);
                if (t == null) continue;
                // Lowercasing matches the lookup in type(); two keys differing only by case end up
                // as one entry, with the later one's values.
                String id = key.toLowerCase(Locale.ROOT);
                String display = t.getString("display", capitalize(id));
                String headOwner = t.getString("head-owner", "MHF_Question");
                Material output = matOr(t.getString("output", null), null, log, "types." + key + ".output");
                // The output material is the one field a type cannot do without; the whole type is
                // dropped if it is invalid.
                if (output == null) {
                    log.warning("Skipping minion type '" + key + "' - invalid output material.");
                    continue;
                }
                int amount = t.getInt("amount", 1);
                int interval = t.getInt("base-interval", 20);
                Material workBlock = matOr(t.getString("work-block", null), null, log, "types." + key + ".work-block");
                // A missing or non-block work block falls back to the output when that is a block,
                // e.g. an OAK_LOG output gives OAK_LOG, while a DIAMOND output gives COBBLESTONE.
                if (workBlock == null || !workBlock.isBlock()) {
                    workBlock = output.isBlock() ? output : Material.COBBLESTONE;
                }
                // STONE_PICKAXE is used both when the tool is missing and when its name is
                // unknown.
                Material tool = matOr(t.getString("tool", null), Material.STONE_PICKAXE, log, "types." + key + ".tool");
                types.put(id, new MinionType(id, display, headOwner, output, amount, interval, workBlock, tool));
            }
        }
        if (types.isEmpty()) {
            log.warning("No valid minion types defined in config - /minion give will not work.");
        }
    }

    /**
     * Each key-to-value pair maps one material to another; a pair is dropped if either side fails
     * to resolve, while the rest still load.
     */
    private void loadMatMap(ConfigurationSection sec, Map<Material, Material> into, Logger log, String label) {
        into.clear();
        if (sec == null) return;
        for (String from : sec.getKeys(false)) {
            Material fromMat = matOr(from, null, log, "modules." + label + ".map key");
            Material toMat = matOr(sec.getString(from), null, log, "modules." + label + ".map value");
            if (fromMat != null && toMat != null) {
                into.put(fromMat, toMat);
            }
        }
    }

    private static Material matOr(String name, Material def, Logger log, String where) {
        // A null or empty name returns the default without logging; only names that fail to match
        // produce a warning.
        if (name == null || name.isEmpty()) {
            return def;
        }
        // The name is trimmed and uppercased before matching, so " iron_ingot" resolves to
        // IRON_INGOT.
        Material m = Material.matchMaterial(name.trim().toUpperCase(Locale.ROOT));
        if (m == null) {
            log.warning("Invalid material '" + name + "' at " + where + " - using fallback.");
            return def;
        }
        return m;
    }

    private static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    private static String capitalize(String s) {
        if (s == null || s.isEmpty()) return s;
        // Uppercases only the first character, e.g. "cobblestone" becomes "Cobblestone".
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    // ---- accessors ----
    public boolean placeBlocks() { return placeBlocks; }
    public boolean ownerOnly() { return ownerOnly; }
    public int tickPeriodTicks() { return tickPeriodTicks; }
    public int autosaveSeconds() { return autosaveSeconds; }
    public int maxPerChunk() { return maxPerChunk; }
    public int maxPerPlayer() { return maxPerPlayer; }
    public boolean showParticles() { return showParticles; }
    public String actionParticle() { return actionParticle; }

    public Material fuelMaterial() { return fuelMaterial; }
    public double fuelSpeedBoost() { return fuelSpeedBoost; }
    public long fuelSecondsPerUnit() { return fuelSecondsPerUnit; }

    public Material autoSmeltMaterial() { return autoSmeltMaterial; }
    public Material compactorMaterial() { return compactorMaterial; }
    public Map<Material, Material> smeltMap() { return smeltMap; }
    public Map<Material, Material> compactMap() { return compactMap; }

    public MinionType type(String id) {
        // A null id returns null instead of throwing; other ids are lowercased to match how types
        // were stored.
        return id == null ? null : types.get(id.toLowerCase(Locale.ROOT));
    }
    public Map<String, MinionType> types() { return types; }

    public MinionTier tier(int level) { return tiers.get(level); }
    public Map<Integer, MinionTier> tiers() { return tiers; }
    public int maxTier() { return maxTier; }
    /**
     * Below 1 gives 1 and above maxTier gives maxTier; a level inside the range that has no tier
     * entry also gives 1, e.g. with keys 1, 2 and 5, level 3 gives 1 and level 7 gives 5.
     */
    public int clampTier(int level) {
        if (level < 1) return 1;
        if (level > maxTier) return maxTier;
        return tiers.containsKey(level) ? level : 1;
    }
}
