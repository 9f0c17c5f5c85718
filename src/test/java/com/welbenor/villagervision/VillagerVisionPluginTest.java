/*
 * Loads the plug-in into the stub server before each test and drives it through events, commands
 * and its data files. Sneaking right-clicks open a 54-slot preview of a villager's current and
 * planned trades. Level-ups fire acquire events that the plug-in answers from its plan. Reloads, a
 * restart and hand-written files check what config.yml and trade-plans.yml keep. Each test reads
 * its results back from the player's open inventory, the data folder and counts of texts in the
 * captured server output.
 */
package com.welbenor.villagervision;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.Event;
import org.bukkit.event.entity.VillagerAcquireTradeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the plug-in as the stand-in server loads it: plugin.yml, then VillagerVisionPlugin.onEnable.
 */
final class VillagerVisionPluginTest {
    @TempDir
    File folder;
    /**
     * Collects everything the server prints, player messages and console replies alike, with
     * colour codes stripped; printed counts texts in it.
     */
    private final ByteArrayOutputStream screen = new ByteArrayOutputStream();
    private Server server;
    private JavaPlugin plugin;
    private Player player;

    @BeforeEach
    void start() throws Exception {
        server = new Server(folder, new PrintStream(screen, true, UTF_8));
        // Reads the plug-in's own plugin.yml from the test class path and has run onEnable before
        // any test step.
        plugin = server.load(getClass().getClassLoader());
        player = new Player(server);
    }

    @Test
    void enablingWritesDefaultConfigAndRegistersListener() throws IOException {
        String config = Files.readString(new File(plugin.getDataFolder(), "config.yml").toPath());
        assertTrue(config.contains("max-preview-entries: 45") && config.contains("require-sneak: true"));
        assertTrue(rightClick(librarian(), true).isCancelled());
    }

    @Test
    void previewShowsCurrentThenPlannedTradesAndLeavesVillagerAsItWas() {
        Villager villager = librarian();
        villager.setVillagerExperience(7);

        assertTrue(rightClick(villager, true).isCancelled());
        Inventory preview = player.getOpenInventory();
        List<String> states = new ArrayList<>();
        for (int slot = 0; preview.getItem(slot) != null; slot++) {
            String name = preview.getItem(slot).getItemMeta().getDisplayName();
            // Keeps only the state label before the " §f" that starts the trade name, e.g. "§c🔒
            // Nivel 2".
            states.add(name.substring(0, name.indexOf(" §f")));
        }
        assertEquals(54, preview.getSize());
        // Ten entries: the two trades the level-1 villager has, then two planned per level from 2
        // to 5, in level order.
        assertEquals(List.of("§a✓ Disponible", "§a✓ Disponible", "§c🔒 Nivel 2", "§c🔒 Nivel 2", "§c🔒 Nivel 3", "§c🔒 Nivel 3",
                "§c🔒 Nivel 4", "§c🔒 Nivel 4", "§c🔒 Nivel 5", "§c🔒 Nivel 5"), states);
        assertEquals(Material.BOOK, preview.getItem(49).getType());
        assertEquals(1, villager.getVillagerLevel());
        assertEquals(7, villager.getVillagerExperience());
        assertEquals(2, villager.getRecipes().size());
        // Levels 2 to 5 are already written to trade-plans.yml once the preview is built.
        assertEquals(4, plans().getConfigurationSection("villagers." + villager.getUniqueId() + ".levels").getKeys(false).size());

        // Stub trades are random, so an equal second preview with a single "preparó" shows the
        // stored plan was reused, not drawn again.
        rightClick(villager, true);
        assertEquals(shown(preview), shown(player.getOpenInventory()));
        assertEquals(1, printed("preparó"));
    }

    @Test
    void levellingUpHandsOutThePlannedTradesInOrderButACancelledTradeTakesNone() {
        Villager villager = librarian();
        rightClick(villager, true);
        List<List<String>> planned = shown(player.getOpenInventory()).subList(2, 4);
        villager.setVillagerLevel(2);
        // A cancelled acquire event must not use up a planned trade, or cursor.2 below would not
        // be 2.
        VillagerAcquireTradeEvent cancelled = new VillagerAcquireTradeEvent(villager, null);
        cancelled.setCancelled(true);
        call(cancelled);
        // Back to level 1 so that increaseLevel performs the level-2 unlock itself.
        villager.setVillagerLevel(1);

        villager.increaseLevel(1);
        rightClick(villager, true);
        // After the level-up, entries 2 and 3 are the current level-2 trades and must be the two
        // planned for level 2 before.
        assertEquals(planned, shown(player.getOpenInventory()).subList(2, 4));
        assertEquals(2, plans().getInt("villagers." + villager.getUniqueId() + ".cursor.2"));

        Villager changed = librarian();
        rightClick(changed, true);
        planned = shown(player.getOpenInventory()).subList(2, 4);
        // A new profession makes the stub clear and redraw the trades; different level-2 trades
        // and a third "preparó" show a new plan was made.
        changed.setProfession(Villager.Profession.FARMER);
        changed.increaseLevel(1);
        rightClick(changed, true);
        assertNotEquals(planned, shown(player.getOpenInventory()).subList(2, 4));
        assertEquals(3, printed("preparó"));
    }

    @Test
    void previewIsReadOnlyButTradeScreenIsNot() {
        rightClick(librarian(), true);
        Inventory trades = Bukkit.createInventory(null, 27, "Trades");
        assertTrue(call(new InventoryClickEvent(player.getOpenInventory())).isCancelled());
        assertTrue(call(new InventoryDragEvent(player.getOpenInventory())).isCancelled());
        assertFalse(call(new InventoryClickEvent(trades)).isCancelled());
        assertFalse(call(new InventoryDragEvent(trades)).isCancelled());
    }

    @Test
    void reloadNeedsAdminThenReplacesPlansAndRereadsConfig() throws IOException {
        Villager villager = librarian();
        rightClick(villager, true);
        write("trade-plans.yml", "villagers: {}\n");
        // Files on disk change nothing until a reload succeeds.
        write("config.yml", "require-sneak: false\n");
        server.dispatch(player, "villagervision reload");
        server.dispatch(player, "villagervision help");
        assertEquals(1, printed("No tienes permiso para recargar VillagerVision."));
        assertEquals(1, printed("/villagervision reload - recarga configuración y datos."));
        // The refused reload left require-sneak at true, so a plain click is not taken.
        assertFalse(rightClick(villager, false).isCancelled());

        player.setOp(true);
        server.dispatch(player, "villagervision reload");
        assertEquals(1, printed("VillagerVision recargado."));
        // require-sneak false now applies, and the emptied plans file makes the plug-in draw a
        // second plan.
        assertTrue(rightClick(villager, false).isCancelled());
        assertEquals(2, printed("preparó"));
    }

    @Test
    void plansAndCursorsSurviveARestart() throws Exception {
        Villager villager = librarian();
        rightClick(villager, true);
        // Level 2's planned trades are handed out before the plug-in is disabled and loaded again
        // on the same data folder.
        villager.increaseLevel(1);
        server.disable();
        plugin = server.load(getClass().getClassLoader());

        MerchantRecipe offered = new MerchantRecipe(new ItemStack(Material.PAPER), 0, 1, false, 0, 0f, 0, 0);
        // Passes through unchanged, as the restored cursor counts level 2's planned trades as
        // already handed out.
        assertEquals(offered, call(new VillagerAcquireTradeEvent(villager, offered)).getRecipe());
        rightClick(villager, true);
        // Still one "preparó": the plan was read back from trade-plans.yml.
        assertEquals(1, printed("preparó"));
        List<List<String>> planned = shown(player.getOpenInventory()).subList(6, 8);
        villager.increaseLevel(1);
        rightClick(villager, true);
        assertEquals(planned, shown(player.getOpenInventory()).subList(4, 6));
    }

    @Test
    void villagersWithoutTradesGetMessageAndNoPreview() {
        for (Villager.Profession profession : List.of(Villager.Profession.NONE, Villager.Profession.NITWIT)) {
            rightClick(new Villager(server.getPluginManager(), profession, 1), true);
        }
        assertNull(player.getOpenInventory());
        assertEquals(2, printed("todavía no tiene una profesión"));
    }

    @Test
    void sneakPermissionAndConfigDecideWhatOpens() throws IOException {
        Villager villager = librarian();
        assertFalse(rightClick(villager, false).isCancelled());
        // Refused every permission, so sneaking alone must not open the preview.
        Player withoutUse = new Player(server) {
            @Override
            public boolean hasPermission(String permission) {
                return false;
            }
        };
        withoutUse.setSneaking(true);
        assertFalse(call(new PlayerInteractEntityEvent(withoutUse, villager)).isCancelled());

        write("config.yml", "require-sneak: false\nmax-preview-entries: 1\n");
        // Called directly, not through the command, so only config.yml is read again.
        plugin.reloadConfig();
        assertTrue(rightClick(villager, false).isCancelled());
        // max-preview-entries 1 cuts the preview to one entry, while slot 49 keeps its BOOK.
        assertEquals(1, shown(player.getOpenInventory()).size());
        assertEquals(Material.BOOK, player.getOpenInventory().getItem(49).getType());
    }

    @Test
    void malformedPlanIdAndUnknownItemAreSkipped() throws IOException {
        Villager villager = librarian();
        List<String> warnings = new ArrayList<>();
        // ArrayList.add always returns true, so the filter keeps each record from being logged and
        // collects its message instead.
        plugin.getLogger().setFilter(record -> !warnings.add(record.getMessage()));
        write("trade-plans.yml", """
                villagers:
                  not-a-uuid:
                    profession: x
                  %s:
                    profession: minecraft:librarian
                    levels:
                      '2':
                      - result: {type: NOT_AN_ITEM, amount: 1}
                      - result: {type: CLOCK, amount: 1}
                        ingredients: [{type: EMERALD, amount: 3}]
                """.formatted(villager.getUniqueId()));
        server.dispatch(server, "villagervision reload");

        // Exactly one warning: the unknown item type is dropped without one.
        assertEquals(List.of("Skipping malformed VillagerVision plan id: not-a-uuid"), warnings);
        rightClick(villager, true);
        // Entry 2 is the first planned level-2 trade; with NOT_AN_ITEM skipped, that is the clock
        // trade.
        assertEquals(List.of("§eCosto: §f3x Emerald", "§bRecibes: §f1x Clock"), shown(player.getOpenInventory()).get(2));
        assertEquals(3, shown(player.getOpenInventory()).size());
        // No "preparó": the written plan for this villager's id, with profession
        // minecraft:librarian, is used as is.
        assertEquals(0, printed("preparó"));
    }

    private Villager librarian() {
        // Its two level-1 trades are drawn at random and have already passed through the plug-in
        // as acquire events.
        return new Villager(server.getPluginManager(), Villager.Profession.LIBRARIAN, 1);
    }

    private PlayerInteractEntityEvent rightClick(Villager villager, boolean sneaking) {
        player.setSneaking(sneaking);
        return call(new PlayerInteractEntityEvent(player, villager));
    }

    private <T extends Event> T call(T event) {
        // Listeners run before this returns, so the caller sees what they did to the event.
        server.getPluginManager().callEvent(event);
        return event;
    }

    private void write(String file, String text) throws IOException {
        Files.writeString(new File(plugin.getDataFolder(), file).toPath(), text);
    }

    private YamlConfiguration plans() {
        return YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "trade-plans.yml"));
    }

    private int printed(String text) {
        // The text is used as a regular expression; limit -1 keeps trailing empty pieces, so "a
        // preparó b preparó" splits into 3 and counts 2.
        return screen.toString(UTF_8).split(text, -1).length - 1;
    }

    /**
     * The cost and result lines of each preview slot before the first empty one: what the trade
     * is, whatever its lock state.
     */
    private static List<List<String>> shown(Inventory preview) {
        List<List<String>> shown = new ArrayList<>();
        // The bound keeps the loop off slot 49's BOOK even if the entries reach it.
        for (int slot = 0; slot < 49 && preview.getItem(slot) != null; slot++) {
            List<String> lore = preview.getItem(slot).getItemMeta().getLore();
            shown.add(lore.subList(lore.size() - 2, lore.size()));
        }
        return shown;
    }
}
