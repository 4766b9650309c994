/*
 * Runs the plugin inside a Server that prints to an in-memory buffer, feeds it console lines and
 * compares the printed text. Each test gets a fresh temporary folder as the server root, so
 * config.yml and data.yml start absent. restart stops the server, which calls onDisable, can
 * overwrite data.yml, then loads a new server over the same folder to check what persists.
 * Expected text follows Server's formats: messages as [name] text, menus and inventories listing
 * only filled slots, and items in ItemStack.toString form.
 */
package com.fentedex.perks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.Server;

/**
 * Loads the plugin as the stand-in server does and drives it with console lines.
 */
public class PerksTest {
    /**
     * What alice receives before each plugin message: Server's [alice] tag, then the configured
     * prefix with its colour codes translated, then the §7 that each message body starts with.
     */
    private static final String PREFIX = "[alice] §8[§6Perks§8] §7";
    /**
     * A menu entry in ItemStack.toString form; tests swap x1 for x64 where they expect a full
     * stack.
     */
    private static final String BLAZE_ROD = "BLAZE_ROD:0 x1 name=§6Blaze Rod lore=[§7Hot to the touch]";
    private static final String RED_CLAY = "STAINED_CLAY:14 x1 name=§cRed Clay lore=[§7Bright red blocks]";

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    /**
     * Kept across restarts, so one buffer collects the output of every server a test starts.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private Server server;

    @Before
    public void start() throws Exception {
        server = new Server(folder.getRoot(), new PrintStream(output, true, "UTF-8"));
        // Reads plugin.yml through the test class loader, builds the main class and calls
        // onEnable; the next run drops the Enabling line this prints.
        server.load(getClass().getClassLoader());
    }

    private String run(final String... lines) throws Exception {
        // Cleared first, so the result holds only the output of these lines, delayed tasks
        // included.
        output.reset();
        for (final String line : lines) {
            server.run(line);
        }
        return output.toString("UTF-8");
    }

    private File file(final String name) {
        return new File(folder.getRoot(), "plugins/Perks/" + name);
    }

    private void restart(final String data) throws Exception {
        // Calls onDisable, which is where tests expect choices to be saved. Players and their perm
        // grants belong to the old server, so tests grant them again afterwards.
        server.stop();
        if (data != null) {
            Files.write(file("data.yml").toPath(), data.getBytes(StandardCharsets.UTF_8));
        }
        start();
    }

    @Test
    public void startWritesTheFilesAndRegistersTheCommands() throws Exception {
        assertTrue(new String(Files.readAllBytes(file("config.yml").toPath()), StandardCharsets.UTF_8).contains("Sticks:"));
        assertTrue(file("data.yml").exists());
        final String notPlayer = "[console] §8[§6Perks§8] §7You are not a player!\n";
        assertEquals(notPlayer + notPlayer + notPlayer, run("console /sticks", "console /blocks", "console /perks"));
    }

    @Test
    public void sticksOpensTheStickMenuWithTheCurrentStickStripped() throws Exception {
        assertEquals("alice opens §6Stick perks:\n  0: " + BLAZE_ROD + "\n  1: BONE:0 x1 name=§fBone lore=[§7A dog would love it]\n"
                + "  2: TORCH:0 x1 name=§eTorch lore=[§7Lights the way]\n  8: STICK:0 x1\n", run("alice /sticks"));
        // The menu opened above is still open, so click 0 picks the Blaze Rod. After the teleport
        // swaps the knockback stick, slot 8 must show the rod without its enchantment.
        final String menu = run("alice perm perks.sticks.blazerod", "alice click 0", "alice give 0 280 knockback", "alice tp mlgrush1", "alice /sticks");
        assertTrue(menu, menu.endsWith("  8: " + BLAZE_ROD + "\n"));
    }

    @Test
    public void blocksOpensTheBlockMenu() throws Exception {
        assertEquals("alice opens §6Block perks:\n  0: " + RED_CLAY + "\n  1: WOOL:11 x1 name=§9Blue Wool lore=[§7Soft blue blocks]\n"
                + "  8: SANDSTONE:0 x1\n", run("alice /blocks"));
    }

    @Test
    public void perksNamesTheChosenPerks() throws Exception {
        assertTrue(run("alice /perks").startsWith(PREFIX + "Stick perk: §6none§7, block perk: §6none\n"));
        final String perks = run("alice perm perks.sticks.blazerod", "alice /sticks", "alice click 0", "alice /perks");
        // The name reads §6§6Blaze Rod because PerksCommands puts §6 before a display name that
        // already starts with §6.
        assertTrue(perks, perks.contains(PREFIX + "Stick perk: §6§6Blaze Rod§7, block perk: §6none\n"));
    }

    @Test
    public void aStickClickChoosesTheStickAndEveryClickIsCancelled() throws Exception {
        assertEquals("alice opens §6Stick perks:", run("alice perm perks.sticks.bone", "alice /sticks").split("\n")[0]);
        // Slot 20 lies past the listed menu slots; the click is cancelled yet chooses nothing.
        assertEquals("alice clicks slot 20: cancelled\n", run("alice click 20"));
        // The handler sends the message and closes the menu before Server prints the click result,
        // which gives this order.
        assertEquals(PREFIX + "You have chosen a §fBone§7!\nalice closes §6Stick perks\nalice clicks slot 1: cancelled\n", run("alice click 1"));
    }

    @Test
    public void aBlockClickChoosesTheBlock() throws Exception {
        final String click = run("alice perm perks.blocks.redclay", "alice /blocks", "alice click 0");
        assertTrue(click, click.endsWith(PREFIX + "You have chosen a §cRed Clay§7!\nalice closes §6Block perks\nalice clicks slot 0: cancelled\n"));
    }

    @Test
    public void clicksWithoutPermissionOrOnThePlaceholderChooseNothing() throws Exception {
        run("alice /sticks");
        // Slot 8 holds the plain stick shown when nothing is chosen, so the click is only
        // cancelled.
        assertEquals("alice clicks slot 8: cancelled\n", run("alice click 8"));
        assertEquals("[alice] §8[§6Perks§8] §7You may not use this stick!\nalice closes §6Stick perks\nalice clicks slot 0: cancelled\n", run("alice click 0"));
        assertTrue(run("alice /perks").contains("Stick perk: §6none"));
    }

    @Test
    public void clickingTheChosenStickAgainRemovesItAndItsSavedEntry() throws Exception {
        run("alice perm perks.sticks.blazerod", "alice /sticks", "alice click 0");
        restart(null);
        assertTrue(run("alice perm perks.sticks.blazerod", "alice /sticks", "alice click 8").contains(PREFIX + "You've removed your §6§6Blaze Rod §7perk!\n"));
        restart(null);
        // The second restart saved again, so data.yml must no longer name the rod.
        assertFalse(new String(Files.readAllBytes(file("data.yml").toPath()), StandardCharsets.UTF_8).contains("BLAZE_ROD"));
        assertTrue(run("alice /perks").contains("Stick perk: §6none"));
    }

    @Test
    public void teleportingIntoAnMlgrushWorldSwapsInTheChosenPerks() throws Exception {
        run("alice perm perks.sticks.blazerod", "alice perm perks.blocks.redclay", "alice /sticks", "alice click 0", "alice /blocks", "alice click 0",
                "alice give 0 280 knockback", "alice give 1 24 5", "alice tp mlgrush1");
        // The stick in slot 0 becomes the chosen rod and keeps its knockback; the five sandstone
        // in slot 1 become 64 red clay.
        assertEquals("alice's inventory, hand slot 0:\n  0: " + BLAZE_ROD + " {KNOCKBACK=1}\n  1: " + RED_CLAY.replace("x1", "x64") + "\n", run("alice inv"));
        assertTrue(run("alice /blocks", "alice click 8").contains(PREFIX + "You've removed your §6§cRed Clay §7perk!\n"));
    }

    @Test
    public void teleportingIntoAClearWorldRemovesItsDroppedItems() throws Exception {
        assertEquals("Lobby has 2 dropped items\n", run("drop Lobby 280", "drop Lobby 24", "items Lobby"));
        // Lobby is expected to be a world whose dropped items are removed on arrival.
        assertEquals("alice is in Lobby\nLobby has 0 dropped items\n", run("alice tp Lobby", "items Lobby"));
    }

    @Test
    public void anotherWorldKeepsItsItemsAndTheInventory() throws Exception {
        run("alice perm perks.sticks.blazerod", "alice /sticks", "alice click 0", "alice give 0 280 knockback", "drop world2 280");
        assertEquals("alice is in world2\nworld2 has 1 dropped items\nalice's inventory, hand slot 0:\n  0: STICK:0 x1 {KNOCKBACK=1}\n",
                run("alice tp world2", "items world2", "alice inv"));
    }

    @Test
    public void placingInAnMlgrushWorldClearsStickBlocksAndRefillsTheChosenBlocks() throws Exception {
        run("alice perm perks.sticks.torch", "alice perm perks.blocks.redclay", "alice /sticks", "alice click 2", "alice /blocks", "alice click 0",
                "alice give 3 280 knockback", "alice give 4 24", "alice tp mlgrush1", "alice hold 3");
        // The torch perk counts as a block to Server, so it can be placed. The test expects the
        // placed block turned to AIR and the torch kept at x1, now listed in slot 0. Server itself
        // would empty the hand slot if the handlers left its single item alone.
        assertEquals("alice places a block, now AIR\nalice's inventory, hand slot 3:\n  0: TORCH:0 x1 name=§eTorch lore=[§7Lights the way] {KNOCKBACK=1}\n"
                + "  4: " + RED_CLAY.replace("x1", "x64") + "\n", run("alice place", "alice inv"));
        final String block = run("alice hold 4", "alice place", "alice inv");
        // Slot 4 reads x64 rather than 63, which shows the handler replaced or reset the stack;
        // Server decrements only an untouched stack.
        assertTrue(block, block.startsWith("alice places a block, now STAINED_CLAY\n") && block.endsWith("  4: " + RED_CLAY.replace("x1", "x64") + "\n"));
    }

    @Test
    public void stopSavesTheChoicesAndTheNextStartRestoresThem() throws Exception {
        run("alice perm perks.blocks.redclay", "alice /blocks", "alice click 0");
        restart(null);
        assertTrue(run("alice /blocks").endsWith("  8: " + RED_CLAY + "\n"));
    }

    @Test
    public void aDataFileWithoutASectionGivesNoChoicesThere() throws Exception {
        // data.yml has only a blocks entry for alice, giving name, lore, type and the damage value
        // 14, with no sticks section.
        restart("blocks:\n  alice:\n    name: §cRed Clay\n    lore: §7Bright red blocks\n    type: STAINED_CLAY\n    id: 14\n");
        assertTrue(run("alice /perks").contains("Stick perk: §6none§7, block perk: §6§cRed Clay\n"));
    }
}
