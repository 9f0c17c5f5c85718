// Stand-in for the Minecraft server that loads VillagerVision, with a console to play it; not the real server.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.Event;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Loads plug-ins from their plugin.yml, passes events and commands to them, and, as the console
 * sender, holds every permission.
 */
public final class Server implements CommandSender {
    private final File folder;
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, JavaPlugin> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();

    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /**
     * Reads plugin.yml from the loader, creates the main class with data folder plugins/NAME,
     * registers its commands and permission defaults, and enables it.
     */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader loader) throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(folder, "plugins/" + name), name);
        for (Object command : ((Map<?, ?>) description.getOrDefault("commands", Map.of())).keySet()) {
            // Only command names are registered; Bukkit also registers the aliases declared in
            // plugin.yml, which this stub ignores.
            commands.put(command.toString(), plugin);
        }
        for (Map.Entry<String, Map<String, Object>> permission : ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of())).entrySet()) {
            permissionDefaults.put(permission.getKey(), String.valueOf(permission.getValue().getOrDefault("default", "op")));
        }
        plugins.add(plugin);
        // Bukkit calls onLoad on each plug-in before onEnable; this stub goes straight to
        // onEnable.
        plugin.onEnable();
        return plugin;
    }

    public void disable() {
        for (JavaPlugin plugin : plugins) plugin.onDisable();
        plugins.clear();
        commands.clear();
        pluginManager.unregisterAll();
    }

    /**
     * plugin.yml's "default" for the permission: true, or else op only.
     */
    public boolean permissionDefault(String permission, boolean op) {
        // Bukkit also knows the defaults false and "not op"; this stub treats every value except
        // true as op-only.
        return permissionDefaults.getOrDefault(permission, "op").equals("true") || op;
    }

    /**
     * Runs "label args..." for the sender, as typed after the slash.
     */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        JavaPlugin plugin = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (plugin == null) {
            sender.sendMessage("Unknown command: " + words[0]);
            return;
        }
        // Bukkit checks a command's plugin.yml permission before calling onCommand and passes the
        // registered command; this stub does neither and passes an empty Command.
        plugin.onCommand(sender, new Command(), words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public void print(String line) {
        out.println(ChatColor.stripColor(line));
    }

    @Override
    public void sendMessage(String message) {
        print(message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    /**
     * The console: loads every jar in plugins/ of the working directory, then reads one line at a
     * time until "stop" or the end of input.
     */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%n");
        Server server = new Server(new File("."), new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
        }
        Player player = new Player(server);
        List<Villager> villagers = new ArrayList<>();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            String[] words = line.trim().split("\\s+");
            try {
                switch (words[0]) {
                    case "" -> { }
                    case "villager" -> {
                        villagers.add(new Villager(server.pluginManager, Villager.Profession.valueOf(words[1].toUpperCase(Locale.ROOT)),
                                words.length > 2 ? Integer.parseInt(words[2]) : 1));
                        server.printTrades(villagers.size(), villagers.get(villagers.size() - 1));
                    }
                    case "rightclick" -> {
                        Villager villager = villagers.get(Integer.parseInt(words[1]) - 1);
                        player.setSneaking(words.length > 2 && words[2].equals("sneak"));
                        PlayerInteractEntityEvent event = new PlayerInteractEntityEvent(player, villager);
                        server.pluginManager.callEvent(event);
                        if (event.isCancelled()) continue;
                        Inventory screen = Bukkit.createInventory(null, 27, "Trades of villager " + words[1]);
                        List<MerchantRecipe> recipes = villager.getRecipes();
                        for (int slot = 0; slot < recipes.size(); slot++) screen.setItem(slot, recipes.get(slot).getResult().clone());
                        player.openInventory(screen);
                    }
                    case "profession" -> villagers.get(Integer.parseInt(words[1]) - 1).setProfession(Villager.Profession.valueOf(words[2].toUpperCase(Locale.ROOT)));
                    case "levelup" -> {
                        Villager villager = villagers.get(Integer.parseInt(words[1]) - 1);
                        if (!villager.increaseLevel(1)) server.print("Villager " + words[1] + " is at its highest level.");
                        server.printTrades(Integer.parseInt(words[1]), villager);
                    }
                    case "click", "drag" -> {
                        Inventory open = player.getOpenInventory();
                        int slot = Integer.parseInt(words[1]);
                        Event event = words[0].equals("click") ? new InventoryClickEvent(open) : new InventoryDragEvent(open);
                        server.pluginManager.callEvent(event);
                        server.print(event.isCancelled() ? words[0] + " cancelled." : "Took " + describe(open.getItem(slot)) + " from slot " + slot + ".");
                        if (!event.isCancelled()) open.setItem(slot, null);
                    }
                    case "op", "deop" -> player.setOp(words[0].equals("op"));
                    default -> server.dispatch(line.startsWith("/") ? player : server, line.trim().replaceFirst("^/", ""));
                }
            } catch (RuntimeException exception) {
                server.print("Error: " + exception);
            }
        }
        server.disable();
    }

    private void printTrades(int number, Villager villager) {
        print("Villager " + number + ": " + villager.getProfession() + ", level " + villager.getVillagerLevel());
        for (MerchantRecipe recipe : villager.getRecipes()) {
            print("  " + describe(recipe.getResult()) + " for " + recipe.getIngredients().stream().map(Server::describe).collect(Collectors.joining(" + ")));
        }
    }

    private static String describe(ItemStack item) {
        return item == null ? "nothing" : item.getAmount() + "x " + item.getType();
    }
}
