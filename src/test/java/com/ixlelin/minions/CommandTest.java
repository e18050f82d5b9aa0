/*
 * Drives the /minion command through Host as a server would: lines are dispatched as the console,
 * Steve or Alex, then the test checks the chat each sender got, the heads handed out and the
 * tab-completion lists. Each test builds its own Host over a fresh JUnit folder. Only the reload
 * test uses Host.start, which also waits for the engine's first pass. Messages are compared after
 * ChatColor.stripColor, so colour codes never affect a check.
 */
package com.ixlelin.minions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J3 help, J4 give, J5 list, J6 info, J7 reload, J8 tab completion. */
class CommandTest {

    /**
     * JUnit makes a new empty folder for each test and Host uses it as the plugins folder, so no
     * config or minion data carries over between tests.
     */
    @TempDir
    Path dir;

    @Test
    void noOrUnknownSubcommandShowsHelp() throws Exception {
        // Bare /minion and an unknown subcommand print the same five-line help, so two commands
        // give 10 lines. Index 5 is the header of the second copy and index 9 is its last line.
        Host h = new Host(dir);
        h.command(h.steve, "minion");
        h.command(h.steve, "minion dance");
        List<String> said = h.steve.getMessages().stream().map(ChatColor::stripColor).toList();
        assertEquals(10, said.size());
        assertEquals("Minions commands:", said.get(5));
        assertEquals("/minion reload - reload config (admin)", said.get(9));
    }

    @Test
    void giveHandsOverATaggedHeadAndRefusesMistakes() throws Exception {
        Host h = new Host(dir);
        // The player name is given in lower case here and still matches Steve. The head lands in
        // his first free slot, 0, and readType and readTier read the tag stored on the item.
        h.command(h.console, "minion give steve iron 2");
        ItemStack head = h.steve.getInventory().getItem(0);
        assertEquals("Iron Minion II", Host.name(head));
        assertEquals("iron", h.plugin.items().readType(head));
        assertEquals(2, h.plugin.items().readTier(head));
        assertEquals("You received a Iron Minion II.", Host.last(h.steve));

        // Tier 99 is clamped to the top tier, IV, and the second head goes to slot 1 because slot
        // 0 already holds the first.
        h.command(h.console, "minion give Steve iron 99");
        assertEquals("Iron Minion IV", Host.name(h.steve.getInventory().getItem(1)), "clamped");

        Map<String, String> refusals = Map.of(
                "minion give Steve", "Usage: /minion give <player> <type> [tier]",
                "minion give Nobody iron", "Player 'Nobody' is not online.",
                "minion give Steve dirt", "Unknown minion type 'dirt'. Types: cobblestone, iron, oak",
                "minion give Steve iron two", "Tier must be a number 1..4.");
        // Map.of has no fixed order, but each line is checked against the console's newest message
        // straight after it is dispatched, so the order does not matter.
        refusals.forEach((line, message) -> {
            h.command(h.console, line);
            assertEquals(message, Host.last(h.console));
        });
        // Alex is not an op and is refused, and no head reaches him.
        h.command(h.alex, "minion give Alex iron");
        assertEquals("You do not have permission to do that.", Host.last(h.alex));
        assertEquals(0, Host.count(h.alex.getInventory(), Material.PLAYER_HEAD));

        // Every one of the 36 main slots is filled with a full stack, so the head has no room and
        // is dropped into the world; it is the world's first drop.
        for (int i = 0; i < 36; i++) h.alex.getInventory().setItem(i, new ItemStack(Material.STONE, 64));
        h.command(h.console, "minion give Alex oak");
        assertEquals("Oak Minion I", Host.name(h.world.getDrops().get(0)), "dropped at his feet");
    }

    @Test
    void listShowsOwnMinionsOrTheServerTotal() throws Exception {
        Host h = new Host(dir);
        h.command(h.steve, "minion list");
        assertEquals("You have no placed minions.", Host.last(h.steve));

        // The base block is at y 64, so the minion stands at y 65, as the list line shows.
        h.place(h.steve, "iron", 2, 3, -7);
        h.command(h.steve, "minion list");
        List<String> said = h.steve.getMessages();
        // The list prints a header and then one line per minion, so with one minion the header is
        // the second-to-last message.
        assertEquals("Your minions (1):", ChatColor.stripColor(said.get(said.size() - 2)));
        assertEquals(" - Iron II at world 3, 65, -7", Host.last(h.steve));
        // The console owns no minions, so it gets the server-wide total instead of a personal
        // list.
        h.command(h.console, "minion list");
        assertEquals("Total minions on the server: 1", Host.last(h.console));
    }

    @Test
    void infoShowsVersionTypesTiersAndCounts() throws Exception {
        Host h = new Host(dir);
        h.place(h.steve, "oak", 1, 3, 3);
        h.command(h.steve, "minion info");
        List<String> said = h.steve.getMessages().stream().map(ChatColor::stripColor).toList();
        // containsAll ignores order and extra lines, and the supplier prints every line if the
        // check fails. The 25 and the "on" state come from the default config.
        assertTrue(said.containsAll(List.of("Minions v1.0.0", "Types: cobblestone, iron, oak", "Tiers: 1..4",
                "Minions placed (total): 1", "Your minions: 1/25", "Terrain editing: on (places + mines its ring)")), said::toString);
    }

    @Test
    void reloadReadsTheConfigAgainForAdminsOnly() throws Exception {
        Host h = Host.start(dir);
        h.command(h.alex, "minion reload");
        assertEquals("You do not have permission to do that.", Host.last(h.alex));

        // setConfig runs /minion reload for each call, so the newest console message comes from
        // the second reload.
        h.setConfig("types.gold", Map.of("output", "GOLD_INGOT", "base-interval", 5));
        h.setConfig("settings.place-blocks", false);
        assertEquals("Minions config reloaded.", Host.last(h.console));
        assertNotNull(h.plugin.cfg().type("gold"));
        h.command(h.console, "minion info");
        assertEquals("Terrain editing: off (silent production into storage)", Host.last(h.console));

        Minion m = h.place(h.steve, "gold", 1, 3, 3);
        // Backdating the last action by 5,500 ms makes the gold minion due on the next 20-tick
        // pass.
        Host.due(m, 5_500);
        h.pass();
        assertEquals(new ItemStack(Material.GOLD_INGOT), m.storage()[0], "the restarted engine runs");
        // With place-blocks off, output goes straight to storage and the ring block at (4, 64, 4)
        // stays air.
        assertEquals(Material.AIR, h.world.getBlockAt(4, 64, 4).getType(), "no work blocks");
    }

    @Test
    void tabCompletionOffersWhatTheSenderMayRun() throws Exception {
        Host h = new Host(dir);
        // Alex is not an op, so only info and list are offered and give completes to nothing.
        // Results are sorted alphabetically.
        assertEquals(List.of("info", "list"), h.server.tabComplete(h.alex, "minion "));
        assertEquals(List.of(), h.server.tabComplete(h.alex, "minion give "));
        h.steve.setOp(true);
        assertEquals(List.of("give", "info", "list", "reload"), h.server.tabComplete(h.steve, "minion "));
        assertEquals(List.of("Alex", "Steve"), h.server.tabComplete(h.steve, "minion give "));
        // "I" matches iron because the type prefix is matched regardless of case.
        assertEquals(List.of("iron"), h.server.tabComplete(h.steve, "minion give Steve I"));
        assertEquals(List.of("1", "2", "3", "4"), h.server.tabComplete(h.steve, "minion give Steve iron "));
    }
}
