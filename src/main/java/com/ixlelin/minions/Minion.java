/*
 * Holds the state of one placed minion. Identity, owner, location and type are fixed at
 * construction, while tier, stand id, storage contents, fuel, the two module slots and the action
 * timing can change. Storage is handed out as the live array, so callers fill and empty slots in
 * place. The module setters turn null into NONE, so neither module field is ever null.
 */
package com.ixlelin.minions;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/**
 * A single placed minion: identity, owner, location, type and tier, plus its
 * storage, fuel and module layout.
 */
public final class Minion {

    /**
     * NONE marks an empty module slot, so a minion with one free slot reports true for
     * hasModule(NONE).
     */
    public enum Module {
        NONE,
        AUTO_SMELT,
        COMPACTOR
    }

    private final UUID id;
    private final UUID owner;
    private UUID standId;
    private final Location location;
    private final String typeId;
    private int tier;

    /**
     * Always 45 elements whatever the tier; empty slots stay null, as Java arrays start out.
     */
    private final ItemStack[] storage = new ItemStack[45];
    private ItemStack fuel;
    /**
     * Remaining fuel time in milliseconds; the setter keeps it at zero or above.
     */
    private long fuelMillisRemaining;

    private Module moduleA = Module.NONE;
    private Module moduleB = Module.NONE;

    /** last time this minion completed an action */
    private long lastActionMillis;
    /** offset into the work pattern */
    private int workIndex;

    public Minion(UUID id, UUID owner, UUID standId, Location location, String typeId, int tier) {
        this.id = id;
        this.owner = owner;
        this.standId = standId;
        this.location = location;
        this.typeId = typeId;
        this.tier = tier;
        // The action clock starts at creation time rather than at 0.
        this.lastActionMillis = System.currentTimeMillis();
    }

    public UUID id() {
        return id;
    }

    public UUID owner() {
        return owner;
    }

    public UUID standId() {
        return standId;
    }

    public void setStandId(UUID standId) {
        this.standId = standId;
    }

    public Location location() {
        // Returns a copy, so callers can shift or edit it without moving the minion; rawLocation
        // skips that allocation.
        return location.clone();
    }

    /** live, un-cloned reference - callers must not mutate it */
    public Location rawLocation() {
        return location;
    }

    public String typeId() {
        return typeId;
    }

    public int tier() {
        return tier;
    }

    public void setTier(int tier) {
        this.tier = tier;
    }

    public ItemStack[] storage() {
        // Returns the live array, not a copy; any write through it changes this minion's storage
        // directly.
        return storage;
    }

    public ItemStack fuel() {
        return fuel;
    }

    public void setFuel(ItemStack fuel) {
        this.fuel = fuel;
    }

    public long fuelMillisRemaining() {
        return fuelMillisRemaining;
    }

    public void setFuelMillisRemaining(long ms) {
        // Negative input is stored as 0, e.g. setFuelMillisRemaining(-500) leaves 0.
        this.fuelMillisRemaining = Math.max(0, ms);
    }

    public Module moduleA() {
        return moduleA;
    }

    public void setModuleA(Module m) {
        // A null argument becomes NONE, which keeps the field non-null for the equality checks in
        // hasModule.
        this.moduleA = m == null ? Module.NONE : m;
    }

    public Module moduleB() {
        return moduleB;
    }

    public void setModuleB(Module m) {
        this.moduleB = m == null ? Module.NONE : m;
    }

    public boolean hasModule(Module m) {
        // Compares by identity, which is safe for enum constants; true if either slot holds m.
        return moduleA == m || moduleB == m;
    }

    public long lastActionMillis() {
        return lastActionMillis;
    }

    public void setLastActionMillis(long lastActionMillis) {
        this.lastActionMillis = lastActionMillis;
    }

    public int workIndex() {
        return workIndex;
    }

    public void setWorkIndex(int workIndex) {
        this.workIndex = workIndex;
    }
}
