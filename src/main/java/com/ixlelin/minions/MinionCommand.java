/*
 * Routes /minion subcommands by their lowercased first argument and answers on the sender's chat.
 * give and reload need the minion.admin permission, while list and info are open to anyone. Type
 * and tier data come from plugin.cfg(), and placed-minion data comes from the manager. No
 * arguments or an unknown subcommand shows the help text. Tab completion follows the same
 * permission split and narrows options by case-insensitive prefix.
 */
package com.ixlelin.minions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** Subcommand routing and tab completion for /minion. */
public final class MinionCommand implements CommandExecutor, TabCompleter {

    private final Minions plugin;
    private final MinionManager manager;

    public MinionCommand(Minions plugin, MinionManager manager) {
        this.plugin = plugin;
        this.manager = manager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            sendHelp(sender, label);
            return true;
        }
        // Locale.ROOT keeps the case folding independent of the server's default locale, which
        // matters for letters such as the Turkish dotted I.
        String sub = args[0].toLowerCase(Locale.ROOT);
        switch (sub) {
            case "give" -> handleGive(sender, args);
            case "list" -> handleList(sender);
            case "info" -> handleInfo(sender);
            case "reload" -> handleReload(sender);
            default -> sendHelp(sender, label);
        }
        // Always true, so Bukkit never prints the plugin.yml usage line on top of the messages
        // sent here.
        return true;
    }

    private void handleGive(CommandSender sender, String[] args) {
        if (!sender.hasPermission("minion.admin")) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to do that.");
            return;
        }
        if (args.length < 3) {
            sender.sendMessage(ChatColor.RED + "Usage: /minion give <player> <type> [tier]");
            return;
        }
        // getPlayerExact needs the full name and finds only online players; a partial name or an
        // offline player ends the command here.
        Player target = plugin.getServer().getPlayerExact(args[1]);
        if (target == null) {
            sender.sendMessage(ChatColor.RED + "Player '" + args[1] + "' is not online.");
            return;
        }
        // The lookup lowercases the name, so "Cobblestone" and "cobblestone" find the same type.
        MinionType type = plugin.cfg().type(args[2]);
        if (type == null) {
            sender.sendMessage(ChatColor.RED + "Unknown minion type '" + args[2]
                    + "'. Types: " + String.join(", ", plugin.cfg().types().keySet()));
            return;
        }
        // Tier 1 is used when the fourth argument is left out.
        int tier = 1;
        if (args.length >= 4) {
            try {
                // Out-of-range numbers are pulled into range instead of rejected, e.g. with
                // maxTier 5, "99" gives 5 and "0" gives 1; only text that is not a number ends the
                // command.
                tier = plugin.cfg().clampTier(Integer.parseInt(args[3]));
            } catch (NumberFormatException ex) {
                sender.sendMessage(ChatColor.RED + "Tier must be a number 1.." + plugin.cfg().maxTier() + ".");
                return;
            }
        }

        ItemStack item = plugin.items().createMinionItem(type, tier);
        // addItem returns whatever did not fit; those stacks are dropped at the player's position,
        // so a full inventory loses nothing.
        Map<Integer, ItemStack> leftover = target.getInventory().addItem(item);
        for (ItemStack l : leftover.values()) {
            target.getWorld().dropItemNaturally(target.getLocation(), l);
        }
        String roman = romanOf(tier);
        sender.sendMessage(ChatColor.GREEN + "Gave " + target.getName() + " a " + type.display() + " Minion " + roman + ".");
        target.sendMessage(ChatColor.GREEN + "You received a " + type.display() + " Minion " + roman + ".");
    }

    private void handleList(CommandSender sender) {
        // Players see their own minions listed; any other sender gets only the server-wide total.
        if (sender instanceof Player player) {
            List<Minion> mine = manager.forOwner(player.getUniqueId());
            if (mine.isEmpty()) {
                player.sendMessage(ChatColor.GRAY + "You have no placed minions.");
                return;
            }
            player.sendMessage(ChatColor.AQUA + "Your minions (" + mine.size() + "):");
            for (Minion m : mine) {
                MinionType type = plugin.cfg().type(m.typeId());
                // If a minion's type is gone from the config after a reload, its raw type id is
                // shown instead of a display name.
                String name = type != null ? type.display() : m.typeId();
                Location l = m.rawLocation();
                // Guards against a location whose world is null; "?" is printed instead.
                String world = l.getWorld() != null ? l.getWorld().getName() : "?";
                player.sendMessage(ChatColor.GRAY + " - " + ChatColor.WHITE + name + " " + romanOf(m.tier())
                        + ChatColor.GRAY + " at " + world + " " + l.getBlockX() + ", " + l.getBlockY() + ", " + l.getBlockZ());
            }
        } else {
            sender.sendMessage(ChatColor.YELLOW + "Total minions on the server: " + manager.size());
        }
    }

    private void handleInfo(CommandSender sender) {
        sender.sendMessage(ChatColor.AQUA + "Minions " + ChatColor.GRAY + "v" + plugin.getDescription().getVersion());
        sender.sendMessage(ChatColor.GRAY + "Skyblock-style automated resource minions. Original concept by Alex Doe.");
        sender.sendMessage(ChatColor.GRAY + "Types: " + ChatColor.WHITE + String.join(", ", plugin.cfg().types().keySet()));
        sender.sendMessage(ChatColor.GRAY + "Tiers: " + ChatColor.WHITE + "1.." + plugin.cfg().maxTier());
        sender.sendMessage(ChatColor.GRAY + "Minions placed (total): " + ChatColor.WHITE + manager.size());
        // The owner count against the per-player cap is only meaningful for a player sender.
        if (sender instanceof Player p) {
            sender.sendMessage(ChatColor.GRAY + "Your minions: " + ChatColor.WHITE
                    + manager.countForOwner(p.getUniqueId()) + "/" + plugin.cfg().maxPerPlayer());
        }
        sender.sendMessage(ChatColor.GRAY + "Terrain editing: " + ChatColor.WHITE
                + (plugin.cfg().placeBlocks() ? "on (places + mines its ring)" : "off (silent production into storage)"));
    }

    private void handleReload(CommandSender sender) {
        if (!sender.hasPermission("minion.admin")) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to do that.");
            return;
        }
        plugin.reloadAll();
        sender.sendMessage(ChatColor.GREEN + "Minions config reloaded.");
    }

    private void sendHelp(CommandSender sender, String label) {
        sender.sendMessage(ChatColor.AQUA + "Minions commands:");
        sender.sendMessage(ChatColor.GRAY + "/" + label + " give <player> <type> [tier]" + ChatColor.DARK_GRAY + " - give a minion item (admin)");
        sender.sendMessage(ChatColor.GRAY + "/" + label + " list" + ChatColor.DARK_GRAY + " - list your minions");
        sender.sendMessage(ChatColor.GRAY + "/" + label + " info" + ChatColor.DARK_GRAY + " - plugin info");
        sender.sendMessage(ChatColor.GRAY + "/" + label + " reload" + ChatColor.DARK_GRAY + " - reload config (admin)");
    }

    private String romanOf(int tier) {
        // falls back to the plain number for unknown tiers
        var t = plugin.cfg().tier(tier);
        // Tiers not present in the config print as plain numbers, e.g. tier 7 with no tier 7 entry
        // shows "7".
        return t != null ? t.roman() : String.valueOf(tier);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Admin-only subcommands are offered only to senders with minion.admin, so others never
        // see give or reload suggested.
        if (args.length == 1) {
            List<String> subs = new ArrayList<>();
            subs.add("list");
            subs.add("info");
            if (sender.hasPermission("minion.admin")) {
                subs.add("give");
                subs.add("reload");
            }
            return filter(subs, args[0]);
        }
        // For give, argument positions map to player, type and tier; anything beyond the fourth
        // argument gets no suggestions.
        if (args.length >= 2 && args[0].equalsIgnoreCase("give")) {
            if (!sender.hasPermission("minion.admin")) {
                return Collections.emptyList();
            }
            if (args.length == 2) {
                List<String> names = new ArrayList<>();
                for (Player p : plugin.getServer().getOnlinePlayers()) {
                    names.add(p.getName());
                }
                return filter(names, args[1]);
            }
            if (args.length == 3) {
                return filter(new ArrayList<>(plugin.cfg().types().keySet()), args[2]);
            }
            if (args.length == 4) {
                List<String> tiers = new ArrayList<>();
                // Suggests every number from 1 to maxTier, even levels missing from the tier map,
                // which clampTier then turns into 1.
                for (int i = 1; i <= plugin.cfg().maxTier(); i++) {
                    tiers.add(String.valueOf(i));
                }
                return filter(tiers, args[3]);
            }
        }
        return Collections.emptyList();
    }

    /**
     * Keeps options whose lowercased text starts with the lowercased prefix, returning them with
     * their original case and sorted; an empty prefix keeps everything.
     */
    private List<String> filter(List<String> options, String prefix) {
        String p = prefix.toLowerCase(Locale.ROOT);
        List<String> out = new ArrayList<>();
        for (String o : options) {
            if (o.toLowerCase(Locale.ROOT).startsWith(p)) {
                out.add(o);
            }
        }
        Collections.sort(out);
        return out;
    }
}
