/*
 * Plugin entry point that wires together the config, the persistent-data keys, the helpers, the
 * manager, the command, the listener and two repeating tasks. onEnable orders these so the config
 * and keys exist before minions are loaded and reconciled, and reconciliation finishes before the
 * engine starts ticking. onDisable cancels both tasks and then saves once.
 */
package com.ixlelin.minions;

import org.bukkit.NamespacedKey;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Minions: simulated stand-based auto-producers.
 */
public final class Minions extends JavaPlugin {

    private static final String COMMAND_NAME = "minion";

    private final MinionConfig config = new MinionConfig();
    private MinionManager manager;
    private MinionItems items;
    private MinionGui gui;
    private MinionEngine engine;
    private BukkitTask engineTask;
    private BukkitTask autosaveTask;

    private NamespacedKey standKey;
    private NamespacedKey guiButtonKey;

    @Override
    public void onEnable() {
        // First-run config creation.
        saveDefaultConfig();
        // Refreshed before anything reads cfg(), since load clamps tiers and reconcile resolves
        // types through it.
        config.refresh(getConfig(), getLogger());

        // The stand key has to exist before load and reconcile, because reconciliation reads stand
        // tags with it.
        this.standKey = new NamespacedKey(this, "minion_stand_id");
        this.guiButtonKey = new NamespacedKey(this, "minion_gui_button");

        this.items = new MinionItems(this);
        this.gui = new MinionGui(this);
        this.manager = new MinionManager(this);

        manager.load();
        // Must follow load(), which fills the registry that stand tags are checked against.
        manager.reconcileLoaded();

        PluginCommand pc = getCommand(COMMAND_NAME);
        MinionCommand cmd = new MinionCommand(this, manager);
        // When the command entry is missing, only commands are disabled; the listener and tasks
        // still run.
        if (pc != null) {
            pc.setExecutor(cmd);
            pc.setTabCompleter(cmd);
        } else {
            getLogger().severe("Command '" + COMMAND_NAME + "' missing from plugin.yml - commands disabled.");
        }

        getServer().getPluginManager().registerEvents(new MinionListener(this, manager, gui), this);

        startEngine();
        startAutosave();

        getLogger().info("Minions enabled. " + manager.size() + " minion(s) loaded.");
    }

    @Override
    public void onDisable() {
        stopEngine();
        stopAutosave();
        // Null check covers an onEnable that failed before the manager was created.
        if (manager != null) manager.save();
        getLogger().info("Minions disabled. Data saved.");
    }

    private void startEngine() {
        stopEngine();
        this.engine = new MinionEngine(this, manager);
        int period = Math.max(1, config.tickPeriodTicks());
        // The first run comes after 40 ticks (2 s), then repeats every period ticks, with a
        // minimum of 1.
        this.engineTask = engine.runTaskTimer(this, 40L, period);
    }

    private void stopEngine() {
        // Clearing the reference lets start methods call stop first, so a reload never leaves two
        // timers running.
        if (engineTask != null) { try { engineTask.cancel(); } catch (Throwable ignored) { } engineTask = null; }
        engine = null;
    }

    private void startAutosave() {
        stopAutosave();
        // 300 seconds gives 6000 ticks; any setting under 10 s, including 0, is raised to 200
        // ticks.
        long ticks = Math.max(200L, config.autosaveSeconds() * 20L); // ≥10 s guard against 0
        this.autosaveTask = getServer().getScheduler().runTaskTimer(this, () -> {
            if (manager != null) manager.save();
        }, ticks, ticks);
    }

    private void stopAutosave() {
        if (autosaveTask != null) { try { autosaveTask.cancel(); } catch (Throwable ignored) { } autosaveTask = null; }
    }

    /** Reload config + restart tasks. */
    public void reloadAll() {
        // Only the config and tasks are reloaded; minions.yml and the registry are not re-read.
        reloadConfig();
        config.refresh(getConfig(), getLogger());
        startEngine();
        startAutosave();
    }

    public MinionConfig cfg() { return config; }
    public MinionManager manager() { return manager; }
    public MinionItems items() { return items; }
    public MinionGui gui() { return gui; }
    public NamespacedKey standKey() { return standKey; }
    public NamespacedKey guiButtonKey() { return guiButtonKey; }
}
