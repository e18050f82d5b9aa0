package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/*
 * Stand-in for the Bukkit server API: the server, with its worlds, players, scheduler, events and
 * commands. The methods marked "Host" do what a real server does by itself: make worlds, let
 * players join, load and enable plug-ins, dispatch command lines and tick.
 */
public class Server {

    private final Logger logger = Logger.getLogger("Server");
    private final Map<UUID, World> worlds = new LinkedHashMap<>();
    private final Map<String, Player> online = new LinkedHashMap<>();
    private final Map<UUID, String> seen = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender();

    /** A new server becomes the one that Bukkit's static calls reach. */
    public Server() {
        Bukkit.setServer(this);
    }

    public Logger getLogger() { return logger; }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public Collection<Player> getOnlinePlayers() { return List.copyOf(online.values()); }
    public List<World> getWorlds() { return new ArrayList<>(worlds.values()); }
    public World getWorld(UUID id) { return worlds.get(id); }
    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }

    /** The whole name, in any case. */
    public Player getPlayerExact(String name) { return online.get(name.toLowerCase(Locale.ROOT)); }

    /** Entities are found only while their chunk is loaded. */
    public Entity getEntity(UUID id) {
        for (World w : worlds.values()) {
            for (Entity e : w.getEntities()) {
                Location l = e.getLocation();
                if (e.getUniqueId().equals(id) && w.isChunkLoaded(l.getBlockX() >> 4, l.getBlockZ() >> 4)) return e;
            }
        }
        return null;
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        for (Player p : online.values()) if (p.getUniqueId().equals(id)) return p;
        return new Offline(id, seen.get(id));
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        Player p = getPlayerExact(name);
        return p != null ? p : new Offline(offlineId(name), name);
    }

    public Inventory createInventory(InventoryHolder holder, int size, String title) {
        return new Inventory(holder, size, title);
    }

    /** The id an offline-mode server gives a player name. */
    public static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** The plugin.yml default of a permission: true, false, op or not op; op when undeclared. */
    public boolean defaultPermission(String permission, boolean op) {
        return switch (permissionDefaults.getOrDefault(permission, "op")) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    /** Host: a world with its spawn area (5 x 5 chunks around 0, 0) loaded. */
    public World createWorld(String name) {
        World world = new World(name);
        worlds.put(world.getUID(), world);
        for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) world.loadChunk(x, z);
        return world;
    }

    /** Host: a player joins, standing at the world's spawn. */
    public Player addPlayer(String name, World world) {
        Player player = new Player(name, new Location(world, 0.5, 65, 0.5));
        online.put(name.toLowerCase(Locale.ROOT), player);
        seen.put(player.getUniqueId(), name);
        return player;
    }

    /** Host: reads plugin.yml through the loader, makes the main class and registers its commands. */
    public JavaPlugin loadPlugin(ClassLoader loader, File pluginsFolder) throws Exception {
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalArgumentException("plugin.yml not found");
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(pluginsFolder, description.getName()));
        for (String name : description.getCommands()) {
            commands.put(name.toLowerCase(Locale.ROOT), new PluginCommand(name, plugin));
        }
        permissionDefaults.putAll(description.getPermissionDefaults());
        return plugin;
    }

    /** Host: a plug-in that throws while enabling is logged and disabled, as a server does. */
    public void enablePlugin(JavaPlugin plugin) {
        try {
            plugin.onEnable();
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), t);
            disablePlugin(plugin);
        }
    }

    /** Host: calls onDisable, then drops the plug-in's tasks and listeners. */
    public void disablePlugin(JavaPlugin plugin) {
        try {
            plugin.onDisable();
        } finally {
            scheduler.cancelTasks(plugin);
            pluginManager.unregisterAll(plugin);
        }
    }

    /** Host: runs a command line ("minion give Steve iron") for the sender. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] parts = line.startsWith("/") ? line.substring(1).split(" ") : line.split(" ");
        PluginCommand command = getPluginCommand(parts[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    /** Host: the completions for a partly typed line; a trailing space starts an empty argument. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] parts = line.split(" ", -1);
        PluginCommand command = getPluginCommand(parts[0]);
        return command == null ? List.of()
                : command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    /** Host: one server tick, 1/20 s. */
    public void tick() { scheduler.tick(); }

    private record Offline(UUID getUniqueId, String getName) implements OfflinePlayer { }
}
