package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.util.EulerAngle;

/*
 * Stand-in for the Bukkit server API: an armor stand with its equipment, name, pose and size.
 * Gravity, damage, pick-up, despawning and players taking equipment are not simulated, so the
 * flags for them change nothing here.
 */
public class ArmorStand extends Entity {

    public enum LockType { ADDING_OR_CHANGING, REMOVING_OR_CHANGING, ADDING }

    private final EntityEquipment equipment = new EntityEquipment();
    private EulerAngle rightArmPose = new EulerAngle(0, 0, 0);
    private String customName;
    private boolean small;

    public ArmorStand(Location location) {
        super(UUID.randomUUID(), location);
    }

    public EntityEquipment getEquipment() { return equipment; }
    public EulerAngle getRightArmPose() { return rightArmPose; }
    public void setRightArmPose(EulerAngle pose) { this.rightArmPose = pose; }
    public String getCustomName() { return customName; }
    public void setCustomName(String name) { this.customName = name; }
    public boolean isSmall() { return small; }
    public void setSmall(boolean small) { this.small = small; }

    public void setCustomNameVisible(boolean visible) { }
    public void addEquipmentLock(EquipmentSlot slot, LockType type) { }
    public void setGravity(boolean gravity) { }
    public void setInvulnerable(boolean invulnerable) { }
    public void setArms(boolean arms) { }
    public void setBasePlate(boolean basePlate) { }
    public void setMarker(boolean marker) { }
    public void setCanPickupItems(boolean pickup) { }
    public void setPersistent(boolean persistent) { }
    public void setRemoveWhenFarAway(boolean remove) { }
}
