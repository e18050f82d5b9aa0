package com.ixlelin.minions;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** Runs Minions on the stand-in server as a server does: from plugin.yml, through events, commands and ticks. */
final class Host {

    final Server server = new Server();
    final World world = server.createWorld("world");
    final Player steve = server.addPlayer("Steve", world);
    final Player alex = server.addPlayer("Alex", world);
    final ConsoleCommandSender console = server.getConsoleSender();
    final List<String> log = new ArrayList<>();
    final Minions plugin;

    /** Loads and enables the plug-in with plugins/ in the given folder; no tick has run yet. */
    Host(Path plugins) throws Exception {
        plugin = (Minions) server.loadPlugin(getClass().getClassLoader(), plugins.toFile());
        plugin.getLogger().addHandler(new Handler() {
            @Override public void publish(LogRecord r) { log.add(r.getMessage()); }
            @Override public void flush() { }
            @Override public void close() { }
        });
        server.enablePlugin(plugin);
    }

    /** Enabled and past the engine's first pass at tick 40; later passes come every 20 ticks. */
    static Host start(Path plugins) throws Exception {
        Host h = new Host(plugins);
        h.ticks(40);
        return h;
    }

    void ticks(int n) { for (int i = 0; i < n; i++) server.tick(); }

    /** One engine pass at the default tick-period-ticks of 20. */
    void pass() { ticks(20); }

    void fire(Event e) { server.getPluginManager().callEvent(e); }

    void command(CommandSender sender, String line) { server.dispatchCommand(sender, line); }

    /** Edits config.yml, runs /minion reload and waits for the restarted engine's first pass. */
    void setConfig(String path, Object value) throws IOException {
        File file = new File(plugin.getDataFolder(), "config.yml");
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(file);
        yml.set(path, value);
        yml.save(file);
        command(console, "minion reload");
        ticks(40);
    }

    /** /minion give, then a right-click on the top of a stone block at (x, 64, z). */
    Minion place(Player p, String type, int tier, int x, int z) {
        command(console, "minion give " + p.getName() + " " + type + " " + tier);
        return rightClickBlock(p, x, z);
    }

    Minion rightClickBlock(Player p, int x, int z) {
        Block base = world.getBlockAt(x, 64, z);
        base.setType(Material.STONE, false);
        fire(new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, p.getInventory().getItemInMainHand(), base, EquipmentSlot.HAND));
        return plugin.manager().all().stream()
                .filter(m -> m.rawLocation().getBlockX() == x && m.rawLocation().getBlockZ() == z)
                .findFirst().orElse(null);
    }

    ArmorStand stand(Minion m) { return plugin.manager().standOf(m); }

    /** Right-clicks the minion's stand: the GUI, or a pick-up while sneaking. */
    InventoryView rightClick(Player p, Minion m) {
        fire(new PlayerInteractAtEntityEvent(p, stand(m), EquipmentSlot.HAND));
        return p.getOpenInventory();
    }

    InventoryClickEvent click(Player p, int rawSlot, boolean shift, InventoryAction action) {
        InventoryClickEvent e = new InventoryClickEvent(p.getOpenInventory(), rawSlot, shift, action);
        fire(e);
        return e;
    }

    /** Makes the minion's last action lie the given time in the past. */
    static void due(Minion m, long millis) { m.setLastActionMillis(System.currentTimeMillis() - millis); }

    static int count(Inventory inv, Material mat) {
        int n = 0;
        for (ItemStack s : inv.getContents()) if (s != null && s.getType() == mat) n += s.getAmount();
        return n;
    }

    static int count(ItemStack[] storage, Material mat) {
        return Arrays.stream(storage).filter(s -> s != null && s.getType() == mat).mapToInt(ItemStack::getAmount).sum();
    }

    /** The last message the sender got, without colours. */
    static String last(CommandSender s) {
        List<String> said = s instanceof Player p ? p.getMessages() : ((ConsoleCommandSender) s).getMessages();
        return said.isEmpty() ? null : ChatColor.stripColor(said.get(said.size() - 1));
    }

    static String name(ItemStack item) { return ChatColor.stripColor(item.getItemMeta().getDisplayName()); }
}
