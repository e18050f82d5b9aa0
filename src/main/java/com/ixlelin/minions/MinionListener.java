/*
 * Bukkit event listener that lets players place, open, upgrade and pick up minions, which are
 * tracked by a manager through armor stands in the world. Placement reads the type and tier from
 * the held item, checks space and per-chunk and per-player caps, then asks the manager to create
 * the minion. Stand clicks and sneak-punches route to the GUI or to pickup, and every damage event
 * on a stand is cancelled. Clicks in the minion GUI are cancelled and redone by hand against the
 * minion's fuel, module and storage fields, followed by a re-render and a manager save. Chunk
 * loads schedule a reconcile one tick later.
 */
package com.ixlelin.minions;

import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public final class MinionListener implements Listener {

    /**
     * Shared collaborators: the plugin gives access to config and item helpers, the manager maps
     * stands and ids to minions and persists them, and the GUI renders and tags buttons.
     */
    private final Minions plugin;
    private final MinionManager manager;
    private final MinionGui gui;

    public MinionListener(Minions plugin, MinionManager manager, MinionGui gui) {
        this.plugin = plugin;
        this.manager = manager;
        this.gui = gui;
    }

    /* ----------------------------------------------------------------
       Chunk loading
       ---------------------------------------------------------------- */

    @EventHandler(ignoreCancelled = true)
    public void onChunkLoad(ChunkLoadEvent event) {
        // The chunk is captured for the scheduled task, which runs after this handler returns.
        Chunk chunk = event.getChunk();
        // Reconcile on the next tick, if the chunk is still loaded.
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            if (chunk.isLoaded()) manager.reconcileChunk(chunk);
        });
    }

    /* ----------------------------------------------------------------
       Placing a minion: right-click a block with the minion item
       ---------------------------------------------------------------- */

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onPlace(PlayerInteractEvent event) {
        // Only right-clicks on a block can place; air clicks and left-clicks fall through to
        // vanilla.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        // The interact event can fire once per hand, so only the main-hand pass is handled to
        // avoid placing twice.
        if (event.getHand() != EquipmentSlot.HAND) return;

        Player player = event.getPlayer();
        ItemStack inHand = event.getItem();
        String typeId = plugin.items().readType(inHand);
        // A null type id ends handling before the event is cancelled, so ordinary items keep their
        // vanilla behavior.
        if (typeId == null) return;

        // It's a minion item: consume the interaction so it never places as a block.
        event.setCancelled(true);

        if (!player.hasPermission("minion.use")) {
            player.sendMessage(ChatColor.RED + "You do not have permission to place minions.");
            return;
        }

        MinionType type = plugin.cfg().type(typeId);
        if (type == null) {
            player.sendMessage(ChatColor.RED + "That minion type no longer exists in the config.");
            return;
        }
        // The tier stored on the item passes through the config's clampTier before use.
        int tier = plugin.cfg().clampTier(plugin.items().readTier(inHand));

        Block clicked = event.getClickedBlock();
        if (clicked == null) return;
        Block above = clicked.getRelative(0, 1, 0);
        // The space above must be air or a block the player can walk through, such as tall grass;
        // anything solid stops placement.
        if (above.getType() != Material.AIR && !above.isPassable()) {
            player.sendMessage(ChatColor.RED + "There is no space above that block for a minion.");
            return;
        }

        // Placement caps.
        if (manager.countInChunk(clicked.getChunk()) >= plugin.cfg().maxPerChunk()) {
            player.sendMessage(ChatColor.RED + "This chunk already has the maximum number of minions ("
                    + plugin.cfg().maxPerChunk() + ").");
            return;
        }
        if (!player.isOp() && manager.countForOwner(player.getUniqueId()) >= plugin.cfg().maxPerPlayer()) {
            player.sendMessage(ChatColor.RED + "You have reached your minion limit ("
                    + plugin.cfg().maxPerPlayer() + ").");
            return;
        }

        // The clicked block's location is passed, not the block above; a null result aborts before
        // the item is taken, so a failed create costs nothing.
        Minion minion = manager.create(player.getUniqueId(), type, tier, clicked.getLocation());
        if (minion == null) {
            player.sendMessage(ChatColor.RED + "Could not place the minion here.");
            return;
        }

        // Creative players keep the item; everyone else loses exactly one from the main hand.
        if (player.getGameMode() != GameMode.CREATIVE) {
            consumeOne(player, EquipmentSlot.HAND);
        }
        player.sendMessage(ChatColor.GREEN + "Placed a " + type.display() + " Minion " + romanOf(tier) + ".");
    }

    /* ----------------------------------------------------------------
       Interacting with / destroying a minion
       ---------------------------------------------------------------- */

    @EventHandler(priority = EventPriority.NORMAL)
    public void onInteractStand(PlayerInteractAtEntityEvent event) {
        // Off-hand passes of the interaction are ignored so one click opens or picks up only once.
        if (event.getHand() != EquipmentSlot.HAND) return;
        Entity entity = event.getRightClicked();
        Minion minion = manager.byStand(entity);
        if (minion == null) return;

        // Not marked ignoreCancelled, so a minion stand is handled and its vanilla interaction
        // suppressed even if another listener cancelled first.
        event.setCancelled(true);
        Player player = event.getPlayer();
        if (!canAccess(player, minion)) {
            player.sendMessage(ChatColor.RED + "This minion belongs to someone else.");
            return;
        }
        if (player.isSneaking()) {
            pickup(player, minion);
        } else {
            gui.open(player, minion);
        }
    }

    /** Block ALL damage to the stand. */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onDamage(EntityDamageEvent event) {
        Minion minion = manager.byStand(event.getEntity());
        if (minion != null) event.setCancelled(true);
    }

    /** Sneak-punch to pick up; a plain punch does nothing. */
    // HIGH runs before onDamage, which would cancel the punch first and so skip this handler.
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onDamageByEntity(EntityDamageByEntityEvent event) {
        Minion minion = manager.byStand(event.getEntity());
        if (minion == null) return;
        event.setCancelled(true);
        // Only a sneaking player triggers pickup; projectiles, mobs and plain punches just have
        // the damage cancelled.
        if (event.getDamager() instanceof Player player && player.isSneaking()) {
            if (canAccess(player, minion)) {
                pickup(player, minion);
            } else {
                player.sendMessage(ChatColor.RED + "This minion belongs to someone else.");
            }
        }
    }

    /* ----------------------------------------------------------------
       Pickup: return the minion item + all stored contents
       ---------------------------------------------------------------- */

    private void pickup(Player player, Minion minion) {
        MinionType type = plugin.cfg().type(minion.typeId());
        // With the type gone from config, the minion is removed without handing back its item,
        // fuel, modules or storage.
        if (type == null) {
            player.sendMessage(ChatColor.RED + "That minion type no longer exists; removing it.");
            manager.remove(minion);
            return;
        }

        // Returns go out in a fixed order: minion item, fuel, both modules, then each storage
        // stack, and the minion is removed last. Each goes through giveOrDrop, so anything that
        // does not fit lands at the player's feet.
        ItemStack minionItem = plugin.items().createMinionItem(type, minion.tier());
        giveOrDrop(player, minionItem);

        // Return fuel.
        if (minion.fuel() != null && minion.fuel().getAmount() > 0) {
            giveOrDrop(player, minion.fuel());
        }
        // Return installed modules.
        returnModule(player, minion.moduleA());
        returnModule(player, minion.moduleB());

        // Return all stored items.
        for (ItemStack stack : minion.storage()) {
            if (stack != null && stack.getType() != Material.AIR) giveOrDrop(player, stack);
        }

        manager.remove(minion);
        player.sendMessage(ChatColor.GREEN + "Picked up your " + type.display()
                + " Minion " + romanOf(minion.tier()) + " and its contents.");
    }

    private void returnModule(Player player, Minion.Module module) {
        // NONE falls to the default branch and yields null, so an empty module slot gives nothing
        // back.
        Material mat = switch (module) {
            case AUTO_SMELT -> plugin.cfg().autoSmeltMaterial();
            case COMPACTOR -> plugin.cfg().compactorMaterial();
            default -> null;
        };
        if (mat != null) giveOrDrop(player, new ItemStack(mat, 1));
    }

    /* ----------------------------------------------------------------
       GUI interaction
       ---------------------------------------------------------------- */

    @EventHandler(priority = EventPriority.NORMAL)
    public void onInventoryClick(InventoryClickEvent event) {
        Inventory top = event.getView().getTopInventory();
        // The GUI is recognized by its holder type, not by title; other inventories are left
        // alone.
        if (!(top.getHolder() instanceof MinionGui.Holder holder)) return;
        Minion minion = manager.byId(holder.minionId());
        // If the minion no longer exists, for example after a pickup while the GUI was still open,
        // every click is blocked.
        if (minion == null) {
            event.setCancelled(true);
            return;
        }
        if (!(event.getWhoClicked() instanceof Player player)) {
            event.setCancelled(true);
            return;
        }
        if (!canAccess(player, minion)) {
            event.setCancelled(true);
            return;
        }
        // Block collecting to the cursor, which could pull items out of the GUI.
        if (event.getAction() == InventoryAction.COLLECT_TO_CURSOR) {
            event.setCancelled(true);
            return;
        }

        int raw = event.getRawSlot();
        // Raw slots number the top inventory first, so raw values from 0 to size minus 1 are GUI
        // slots; negative raw slots, such as a click outside the window, count as bottom clicks
        // here.
        boolean clickInTop = raw >= 0 && raw < top.getSize();

        if (!clickInTop) {
            // Shift-click from the player's own inventory into the GUI.
            if (event.isShiftClick()) {
                // The vanilla shift-move is always cancelled; tryInsertFromShift decides what the
                // minion takes, and only an accepted insert triggers a render and save.
                event.setCancelled(true);
                ItemStack moving = event.getCurrentItem();
                if (moving != null && tryInsertFromShift(minion, moving)) {
                    gui.render(top, minion);
                    manager.save();
                }
            }
            // Ordinary clicks in the player's own inventory are left to vanilla.
            return;
        }

        // --- Click inside the GUI ---
        String tag = gui.buttonTag(event.getCurrentItem());
        // Upgrade button.
        if (raw == MinionGui.SLOT_UPGRADE && "upgrade".equals(tag)) {
            event.setCancelled(true);
            handleUpgrade(player, top, minion);
            return;
        }
        // Collect-all button.
        if (raw == MinionGui.SLOT_COLLECT && "collect".equals(tag)) {
            event.setCancelled(true);
            collectAll(player, minion);
            gui.render(top, minion);
            manager.save();
            return;
        }
        // Info slot.
        if (raw == MinionGui.SLOT_INFO) {
            event.setCancelled(true);
            return;
        }
        // Fuel slot.
        if (raw == MinionGui.SLOT_FUEL) {
            // Fuel and module handlers cancel the event themselves and move items between the
            // cursor and the minion by hand.
            handleFuelSlot(event, top, minion, player);
            return;
        }
        // Module slots.
        if (raw == MinionGui.SLOT_MODULE_A) {
            handleModuleSlot(event, top, minion, player, true);
            return;
        }
        if (raw == MinionGui.SLOT_MODULE_B) {
            handleModuleSlot(event, top, minion, player, false);
            return;
        }

        // Storage area.
        if (raw >= 0 && raw < MinionGui.STORAGE_SLOTS_SHOWN) {
            event.setCancelled(true);
            handleStorageClick(player, top, minion, raw);
            return;
        }
        // Any other GUI slot is locked.
        event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onInventoryDrag(InventoryDragEvent event) {
        Inventory top = event.getView().getTopInventory();
        if (!(top.getHolder() instanceof MinionGui.Holder)) return;
        // Cancel the whole drag if any touched slot is inside the GUI (top inventory).
        // Raw slots count the top inventory first, so any raw slot below its size is a GUI slot.
        for (int slot : event.getRawSlots()) {
            if (slot < top.getSize()) {
                event.setCancelled(true);
                return;
            }
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        Inventory top = event.getView().getTopInventory();
        if (!(top.getHolder() instanceof MinionGui.Holder holder)) return;
        Minion minion = manager.byId(holder.minionId());
        // Saving is skipped when the minion has been removed while the GUI was open.
        if (minion == null) return;
        // Persist any changes made while the GUI was open.
        manager.save();
    }

    /* ----------------------------------------------------------------
       GUI helpers
       ---------------------------------------------------------------- */

    private void handleStorageClick(Player player, Inventory top, Minion minion, int slot) {
        // Clicking a filled storage slot transfers that stack to the player.
        MinionTier tier = plugin.cfg().tier(minion.tier());
        // Falls back to 9 usable slots when the tier is missing from config; shown slots at or
        // above the usable count act as locked and do nothing.
        int usable = tier != null ? tier.storageSlots() : 9;
        if (slot >= usable) return; // locked

        ItemStack stored = minion.storage()[slot];
        if (stored == null || stored.getType() == Material.AIR) return;

        // addItem gets a copy and returns what did not fit; for example a stored stack of 64 with
        // room for 40 leaves a leftover of 24, so the slot keeps 24 of the same stack.
        Map<Integer, ItemStack> leftover = player.getInventory().addItem(stored.clone());
        if (leftover.isEmpty()) {
            minion.storage()[slot] = null;
        } else {
            // Partial transfer: update stored amount to the remainder.
            int notFit = 0;
            for (ItemStack l : leftover.values()) notFit += l.getAmount();
            stored.setAmount(notFit);
            minion.storage()[slot] = notFit > 0 ? stored : null;
            player.sendMessage(ChatColor.YELLOW + "Your inventory is full.");
        }
        gui.render(top, minion);
        manager.save();
    }

    /**
     * Walks the whole storage array, not only the slots the GUI shows, and empties or shrinks each
     * stack like a single storage click. The caller renders and saves afterwards.
     */
    private void collectAll(Player player, Minion minion) {
        boolean any = false;
        boolean full = false;
        for (int i = 0; i < minion.storage().length; i++) {
            ItemStack stack = minion.storage()[i];
            if (stack == null || stack.getType() == Material.AIR) continue;
            Map<Integer, ItemStack> leftover = player.getInventory().addItem(stack.clone());
            if (leftover.isEmpty()) {
                minion.storage()[i] = null;
                any = true;
            } else {
                int notFit = 0;
                for (ItemStack l : leftover.values()) notFit += l.getAmount();
                stack.setAmount(notFit);
                minion.storage()[i] = notFit > 0 ? stack : null;
                // A remainder below one full stack counts as something collected; full records
                // that at least one stack did not fit, and that message wins over the success
                // message.
                if (notFit < stack.getMaxStackSize()) any = true;
                full = true;
            }
        }
        if (full) {
            player.sendMessage(ChatColor.YELLOW + "Collected what fit; your inventory is full.");
        } else if (any) {
            player.sendMessage(ChatColor.GREEN + "Collected all stored items.");
        } else {
            player.sendMessage(ChatColor.GRAY + "There was nothing to collect.");
        }
    }

    private void handleUpgrade(Player player, Inventory top, Minion minion) {
        MinionTier tier = plugin.cfg().tier(minion.tier());
        // Upgrading needs a config entry for the current tier that offers an upgrade and a current
        // tier below the configured maximum.
        if (tier == null || !tier.hasUpgrade() || minion.tier() >= plugin.cfg().maxTier()) {
            player.sendMessage(ChatColor.GOLD + "This minion is already at the maximum tier.");
            return;
        }
        Material costMat = tier.upgradeMaterial();
        int costAmt = tier.upgradeAmount();
        // The full cost is checked before anything is removed, so a player short on materials
        // loses nothing.
        if (!hasItems(player, costMat, costAmt)) {
            player.sendMessage(ChatColor.RED + "You need " + costAmt + "x "
                    + MinionItems.prettyMat(costMat) + " to upgrade.");
            return;
        }
        removeItems(player, costMat, costAmt);
        // The tier is raised before the stand is renamed, so applyName and the message both see
        // the new tier.
        minion.setTier(minion.tier() + 1);

        // Re-skin the stand.
        ArmorStand stand = manager.standOf(minion);
        MinionType type = plugin.cfg().type(minion.typeId());
        // Without a stand or a type in config, the upgrade still applies and saves; only the
        // stand's name stays as it was.
        if (stand != null && type != null) {
            manager.applyName(stand, type, minion.tier());
        }
        gui.render(top, minion);
        manager.save();
        player.sendMessage(ChatColor.GREEN + "Upgraded to Tier " + romanOf(minion.tier()) + "!");
    }

    /** FUEL slot: accepts only the configured fuel material, up to its max stack size. */
    private void handleFuelSlot(InventoryClickEvent event, Inventory top, Minion minion, Player player) {
        ItemStack cursor = event.getCursor();
        Material fuelMat = plugin.cfg().fuelMaterial();
        ItemStack current = minion.fuel();

        // Every path cancels the vanilla click, so the GUI item never moves on its own.
        boolean cursorEmpty = cursor == null || cursor.getType() == Material.AIR;

        if (cursorEmpty) {
            // Empty cursor: return the stored fuel to the player.
            event.setCancelled(true);
            if (current != null && current.getType() != Material.AIR) {
                giveOrDrop(player, current);
                minion.setFuel(null);
                // Removing the fuel also clears the remaining burn time to zero.
                minion.setFuelMillisRemaining(0L);
                gui.render(top, minion);
                manager.save();
            }
            return;
        }

        event.setCancelled(true);
        // A wrong material is refused with a message and the cursor stays as it was.
        if (cursor.getType() != fuelMat) {
            player.sendMessage(ChatColor.RED + "Only " + MinionItems.prettyMat(fuelMat)
                    + " works as fuel.");
            return;
        }
        // Merge into the existing stack up to its max size.
        if (current != null && current.getType() == fuelMat) {
            int max = fuelMat.getMaxStackSize();
            // Example with a max stack of 64: stored 50 and cursor 20 gives canAdd = min(20, 14) =
            // 14, leaving 64 stored and 6 on the cursor; a stored stack already at the max adds 0.
            int canAdd = Math.min(cursor.getAmount(), max - current.getAmount());
            current.setAmount(current.getAmount() + canAdd);
            cursor.setAmount(cursor.getAmount() - canAdd);
            event.setCursor(cursor.getAmount() > 0 ? cursor : null);
        } else if (current == null || current.getType() == Material.AIR) {
            // The whole cursor stack moves in as a copy; burn time is only started when none is
            // left over, so partly used fuel time is kept. The 1000L multiplier makes the product
            // a long, so 30 seconds becomes 30000 ms.
            minion.setFuel(cursor.clone());
            if (minion.fuelMillisRemaining() <= 0) {
                minion.setFuelMillisRemaining(plugin.cfg().fuelSecondsPerUnit() * 1000L);
            }
            event.setCursor(null);
        }
        gui.render(top, minion);
        manager.save();
    }

    private void handleModuleSlot(InventoryClickEvent event, Inventory top, Minion minion,
                                  Player player, boolean isA) {
        event.setCancelled(true);
        ItemStack cursor = event.getCursor();
        boolean cursorEmpty = cursor == null || cursor.getType() == Material.AIR;

        // isA selects slot A or slot B; all reads and writes below follow that choice.
        Minion.Module current = isA ? minion.moduleA() : minion.moduleB();

        if (cursorEmpty) {
            // Remove module back to player.
            if (current != Minion.Module.NONE) {
                returnModule(player, current);
                if (isA) minion.setModuleA(Minion.Module.NONE);
                else     minion.setModuleB(Minion.Module.NONE);
                gui.render(top, minion);
                manager.save();
            }
            return;
        }

        // Validate the installed item.
        Minion.Module toInstall = moduleForMaterial(cursor.getType());
        if (toInstall == Minion.Module.NONE) {
            player.sendMessage(ChatColor.RED + "That item is not a valid minion module.");
            return;
        }

        // Don't allow duplicate module.
        Minion.Module other = isA ? minion.moduleB() : minion.moduleA();
        // The same module cannot sit in both slots, but putting the same module over itself in one
        // slot is allowed: the old one is returned and one is taken from the cursor, so the net
        // count is unchanged.
        if (other == toInstall) {
            player.sendMessage(ChatColor.RED + "That module is already installed.");
            return;
        }

        // Return the previous module to the player first.
        if (current != Minion.Module.NONE) returnModule(player, current);

        if (isA) minion.setModuleA(toInstall);
        else     minion.setModuleB(toInstall);

        // Consume one from cursor.
        cursor.setAmount(cursor.getAmount() - 1);
        event.setCursor(cursor.getAmount() > 0 ? cursor : null);

        gui.render(top, minion);
        manager.save();
        player.sendMessage(ChatColor.GREEN + "Installed module: "
                + (toInstall == Minion.Module.AUTO_SMELT ? "Auto-Smelt" : "Compactor") + ".");
    }

    /**
     * Shift-inserting from the player's own inventory.
     * Returns true if the item was accepted (i.e., the source stack was at least partially
     * consumed), false if it was rejected.
     */
    private boolean tryInsertFromShift(Minion minion, ItemStack moving) {
        // Works on the clicked stack directly: setAmount lowers it by whatever the minion took. A
        // true return means at least one item was taken.
        Material fuelMat = plugin.cfg().fuelMaterial();
        // Fuel: only the fuel material; fill the fuel slot up to its max stack size.
        if (moving.getType() == fuelMat) {
            ItemStack current = minion.fuel();
            if (current == null || current.getType() == Material.AIR) {
                // An empty fuel slot takes the whole moving stack, with burn time started as in
                // the fuel-slot click when none remains.
                minion.setFuel(moving.clone());
                if (minion.fuelMillisRemaining() <= 0) {
                    minion.setFuelMillisRemaining(plugin.cfg().fuelSecondsPerUnit() * 1000L);
                }
                moving.setAmount(0);
                return true;
            }
            if (current.getType() == fuelMat) {
                int max = fuelMat.getMaxStackSize();
                // Same merge cap as the fuel-slot click: 64 max with 60 stored and 10 moving takes
                // 4 and leaves 6; a stored stack already at the max returns false.
                int canAdd = Math.min(moving.getAmount(), max - current.getAmount());
                current.setAmount(current.getAmount() + canAdd);
                moving.setAmount(moving.getAmount() - canAdd);
                return canAdd > 0;
            }
            // Fuel slot occupied by a different material.
            return false;
        }
        // Modules.
        Minion.Module mod = moduleForMaterial(moving.getType());
        if (mod != Minion.Module.NONE) {
            // Slot A is tried before B, and each slot is only filled when the other does not hold
            // the same module; with COMPACTOR in A and B empty, a compactor item is refused while
            // an auto-smelt item goes into B.
            if (minion.moduleA() == Minion.Module.NONE && minion.moduleB() != mod) {
                minion.setModuleA(mod);
                moving.setAmount(moving.getAmount() - 1);
                return true;
            }
            if (minion.moduleB() == Minion.Module.NONE && minion.moduleA() != mod) {
                minion.setModuleB(mod);
                moving.setAmount(moving.getAmount() - 1);
                return true;
            }
            return false;
        }
        // Anything else is rejected.
        return false;
    }

    private Minion.Module moduleForMaterial(Material mat) {
        // Auto-smelt is checked first, so if both modules are configured to the same material it
        // always resolves to AUTO_SMELT.
        if (mat == plugin.cfg().autoSmeltMaterial()) return Minion.Module.AUTO_SMELT;
        if (mat == plugin.cfg().compactorMaterial()) return Minion.Module.COMPACTOR;
        return Minion.Module.NONE;
    }

    /* ----------------------------------------------------------------
       Utility
       ---------------------------------------------------------------- */

    private boolean canAccess(Player player, Minion minion) {
        // minion.use is required by everyone, owners included; when ownerOnly is off, any holder
        // of that permission may use any minion.
        if (!player.hasPermission("minion.use")) return false;
        if (!plugin.cfg().ownerOnly()) return true;
        return player.getUniqueId().equals(minion.owner())
                || player.isOp()
                || player.hasPermission("minion.admin");
    }

    /**
     * Sums stacks of the exact material and returns as soon as the running total reaches the
     * amount; an amount of 0 or less still needs at least one matching stack.
     */
    private boolean hasItems(Player player, Material mat, int amount) {
        int have = 0;
        for (ItemStack s : player.getInventory().getContents()) {
            if (s != null && s.getType() == mat) {
                have += s.getAmount();
                if (have >= amount) return true;
            }
        }
        return false;
    }

    private void removeItems(Player player, Material mat, int amount) {
        int remaining = amount;
        ItemStack[] contents = player.getInventory().getContents();
        // Takes from the earliest slots first: removing 10 from stacks of 4 and 8 empties the
        // first and leaves 2 in the second.
        for (int i = 0; i < contents.length && remaining > 0; i++) {
            ItemStack s = contents[i];
            if (s != null && s.getType() == mat) {
                int take = Math.min(remaining, s.getAmount());
                s.setAmount(s.getAmount() - take);
                remaining -= take;
                if (s.getAmount() <= 0) contents[i] = null;
            }
        }
        // The modified array is written back with setContents so the emptied slots are stored as
        // null.
        player.getInventory().setContents(contents);
    }

    /** Removes one item from the given hand. */
    private void consumeOne(Player player, EquipmentSlot hand) {
        // Reads the stack from the hand given; the only caller here passes the main hand.
        ItemStack item = hand == EquipmentSlot.HAND
                ? player.getInventory().getItemInMainHand()
                : player.getInventory().getItemInOffHand();
        if (item == null || item.getType() == Material.AIR) return;
        item.setAmount(item.getAmount() - 1);
        if (hand == EquipmentSlot.HAND) {
            player.getInventory().setItemInMainHand(item.getAmount() > 0 ? item : null);
        } else {
            player.getInventory().setItemInOffHand(item.getAmount() > 0 ? item : null);
        }
    }

    private void giveOrDrop(Player player, ItemStack item) {
        // Null, air and non-positive stacks are ignored, which lets callers pass an empty slot
        // without checking.
        if (item == null || item.getType() == Material.AIR || item.getAmount() <= 0) return;
        // The inventory gets a copy; each stack that did not fit is dropped at the player's
        // location.
        Map<Integer, ItemStack> leftover = player.getInventory().addItem(item.clone());
        for (ItemStack l : leftover.values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), l);
        }
    }

    private String romanOf(int tier) {
        MinionTier t = plugin.cfg().tier(tier);
        // A tier missing from config falls back to its plain number, so tier 7 without an entry
        // shows as "7".
        return t != null ? t.roman() : String.valueOf(tier);
    }
}
