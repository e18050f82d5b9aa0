package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.util.EulerAngle;

/* Stand-in for the Bukkit server API: an armor stand with its equipment, name, pose and flags. */
public class ArmorStand extends Entity {

    public enum LockType { ADDING_OR_CHANGING, REMOVING_OR_CHANGING, ADDING }

    private final EntityEquipment equipment = new EntityEquipment();
    private final Set<String> locks = new HashSet<>();
    private EulerAngle rightArmPose = new EulerAngle(0, 0, 0);
    private String customName;
    private boolean customNameVisible;
    private boolean small;
    private boolean gravity = true;
    private boolean invulnerable;
    private boolean arms;
    private boolean basePlate = true;
    private boolean marker;
    private boolean canPickupItems;
    private boolean persistent;
    private boolean removeWhenFarAway = true;

    public ArmorStand(Location location) {
        super(UUID.randomUUID(), location);
    }

    public EntityEquipment getEquipment() { return equipment; }

    public void addEquipmentLock(EquipmentSlot slot, LockType type) { locks.add(slot + ":" + type); }
    public boolean hasEquipmentLock(EquipmentSlot slot, LockType type) { return locks.contains(slot + ":" + type); }

    public EulerAngle getRightArmPose() { return rightArmPose; }
    public void setRightArmPose(EulerAngle pose) { this.rightArmPose = pose; }
    public String getCustomName() { return customName; }
    public void setCustomName(String name) { this.customName = name; }
    public boolean isCustomNameVisible() { return customNameVisible; }
    public void setCustomNameVisible(boolean visible) { this.customNameVisible = visible; }

    public boolean isSmall() { return small; }
    public void setSmall(boolean small) { this.small = small; }
    public boolean hasGravity() { return gravity; }
    public void setGravity(boolean gravity) { this.gravity = gravity; }
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    public boolean hasArms() { return arms; }
    public void setArms(boolean arms) { this.arms = arms; }
    public boolean hasBasePlate() { return basePlate; }
    public void setBasePlate(boolean basePlate) { this.basePlate = basePlate; }
    public boolean isMarker() { return marker; }
    public void setMarker(boolean marker) { this.marker = marker; }
    public boolean getCanPickupItems() { return canPickupItems; }
    public void setCanPickupItems(boolean pickup) { this.canPickupItems = pickup; }
    public boolean isPersistent() { return persistent; }
    public void setPersistent(boolean persistent) { this.persistent = persistent; }
    public boolean getRemoveWhenFarAway() { return removeWhenFarAway; }
    public void setRemoveWhenFarAway(boolean remove) { this.removeWhenFarAway = remove; }
}
