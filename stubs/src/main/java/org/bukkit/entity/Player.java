package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

/*
 * Stand-in for the Bukkit server API: an online player with his inventory, permissions, the
 * messages sent to him and the inventory he has open.
 */
public class Player extends Entity implements CommandSender, OfflinePlayer {

    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final List<String> messages = new ArrayList<>();
    private boolean op;
    private boolean sneaking;
    private GameMode gameMode = GameMode.SURVIVAL;
    private InventoryView openView;

    public Player(String name, Location location) {
        super(Server.offlineId(name), location);
        this.name = name;
    }

    @Override
    public String getName() { return name; }

    public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }

    /** A permission set on the player wins; otherwise the plugin.yml default applies. */
    @Override
    public boolean hasPermission(String permission) {
        Boolean set = permissions.get(permission);
        return set != null ? set : Bukkit.getServer().defaultPermission(permission, op);
    }

    /** Host: grants or denies one permission, as a permissions plug-in would. */
    public void setPermission(String permission, boolean value) { permissions.put(permission, value); }

    public boolean isSneaking() { return sneaking; }
    public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode mode) { this.gameMode = mode; }
    public PlayerInventory getInventory() { return inventory; }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[to " + name + "] " + ChatColor.stripColor(message));
    }

    /** Host: every message sent to this player so far. */
    public List<String> getMessages() { return messages; }

    public InventoryView openInventory(Inventory top) {
        closeInventory();
        openView = new InventoryView(top, inventory, this);
        return openView;
    }

    /** The open view, or null when none is open. */
    public InventoryView getOpenInventory() { return openView; }

    public void closeInventory() {
        if (openView == null) return;
        InventoryView view = openView;
        openView = null;
        Bukkit.getServer().getPluginManager().callEvent(new InventoryCloseEvent(view));
    }
}
