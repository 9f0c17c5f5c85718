/*
 * Builds, for one villager, a plan of the trades each higher level will unlock, shows it beside
 * the current trades in a locked chest view, and later hands the planned trades back when the
 * villager really gains them. openPreview fetches the plan from the repository or creates one, and
 * createPlan records the recipes that appear at each level. The simulations set is the state
 * shared between createPlan and applyPlannedTrade. Outside a simulation, applyPlannedTrade swaps
 * each newly acquired trade for the next planned one at the villager's current level and stores
 * the advanced cursor.
 */
package com.welbenor.villagervision;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.entity.VillagerAcquireTradeEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.meta.ItemMeta;

public final class VillagerPreviewService {
    /**
     * The simulation loop never asks for a level above this one.
     */
    private static final int MAX_VILLAGER_LEVEL = 5;

    private final VillagerVisionPlugin plugin;
    private final TradePlanRepository repository;
    /**
     * Holds villager ids only while createPlan runs; its finally block removes each entry again.
     */
    private final Set<UUID> simulations = new HashSet<>();

    public VillagerPreviewService(VillagerVisionPlugin plugin, TradePlanRepository repository) {
        this.plugin = plugin;
        this.repository = repository;
    }

    public void openPreview(Player player, Villager villager) {
        // Villagers with no profession, and nitwits, are turned away before any plan is built or
        // stored.
        if (villager.getProfession() == Villager.Profession.NONE || villager.getProfession() == Villager.Profession.NITWIT) {
            player.sendMessage("§eEse aldeano todavía no tiene una profesión con trades para previsualizar.");
            return;
        }

        // A plan is computed once per villager and then reused while its profession stays the same,
        // so repeated previews show the same future trades.
        VillagerTradePlan plan = repository.get(villager.getUniqueId());
        // The stored key is the namespaced profession key string, so a villager that changed
        // profession gets a fresh plan that replaces the old one, cursors included.
        if (plan == null || !plan.professionKey().equals(villager.getProfession().getKey().toString())) {
            try {
                plan = createPlan(villager);
                repository.put(villager.getUniqueId(), plan);
                player.sendMessage("§aVillagerVision preparó los trades futuros de este aldeano.");
            } catch (RuntimeException exception) {
                plugin.getLogger().warning("Could not simulate future trades for " + villager.getUniqueId() + ": " + exception.getMessage());
                player.sendMessage("§cNo pude preparar el preview de este aldeano. Revisa la consola del servidor.");
                return;
            }
        }

        drawPreview(player, villager, plan);
    }

    public void applyPlannedTrade(VillagerAcquireTradeEvent event) {
        // Only villagers are handled; other merchants keep the trade the game chose.
        if (!(event.getEntity() instanceof Villager villager)) return;
        // Trades generated while simulating a plan must not consume the plan itself.
        if (simulations.contains(villager.getUniqueId())) return;

        VillagerTradePlan plan = repository.get(villager.getUniqueId());
        // A missing plan, or one made for another profession, leaves the generated trade
        // unchanged.
        if (plan == null || !plan.professionKey().equals(villager.getProfession().getKey().toString())) return;

        int level = villager.getVillagerLevel();
        // Each acquired trade at a level takes the next unused planned trade for that level; with
        // three planned level-2 trades and cursor 1 this returns the second and moves the cursor
        // to 2, and once the list is used up the game's own trade stays.
        MerchantRecipe planned = plan.nextForLevel(level);
        if (planned == null) return;

        // The event gets its own copy rather than the recipe object stored in the plan.
        event.setRecipe(copyRecipe(planned));
        // Putting the same plan again persists the cursor that nextForLevel just advanced.
        repository.put(villager.getUniqueId(), plan);
    }

    private VillagerTradePlan createPlan(Villager villager) {
        int originalLevel = villager.getVillagerLevel();
        int originalExperience = villager.getVillagerExperience();
        // Level, experience and a deep copy of the recipes are captured before anything changes so
        // the finally block can put those three back.
        List<MerchantRecipe> originalRecipes = copyRecipes(villager.getRecipes());
        Map<Integer, List<MerchantRecipe>> future = new HashMap<>();

        // Levels the villager up temporarily to record the trades each level unlocks, then restores its state.
        UUID id = villager.getUniqueId();
        simulations.add(id);
        try {
            // Each level's unlocks are taken as the entries past the previous recipe count; with 2
            // recipes before and 4 after reaching level 3, indexes 2 and 3 are recorded as level
            // 3's trades.
            int knownRecipes = originalRecipes.size();
            for (int level = originalLevel + 1; level <= MAX_VILLAGER_LEVEL; level++) {
                // If the villager cannot gain another level, the loop ends and the plan simply has
                // no entries for the remaining levels.
                if (!villager.increaseLevel(1)) break;
                // Copies keep the recorded trades independent of the villager's own recipe
                // objects.
                List<MerchantRecipe> generated = copyRecipes(villager.getRecipes());
                List<MerchantRecipe> unlockedAtLevel = new ArrayList<>();
                for (int index = knownRecipes; index < generated.size(); index++) {
                    unlockedAtLevel.add(generated.get(index));
                }
                future.put(level, unlockedAtLevel);
                knownRecipes = generated.size();
            }
        } finally {
            // Restoring in finally returns the villager to its prior state even when the
            // simulation throws, and removing the id last keeps any trade event raised while
            // restoring away from applyPlannedTrade.
            villager.setVillagerLevel(originalLevel);
            villager.setVillagerExperience(originalExperience);
            villager.setRecipes(originalRecipes);
            simulations.remove(id);
        }

        // The new plan starts with no cursors, so every level begins at its first planned trade.
        return new VillagerTradePlan(villager.getProfession().getKey().toString(), future, new HashMap<>());
    }

    /**
     * Fills a 54-slot chest with current trades first, then future trades by ascending level,
     * until max-preview-entries slots are used, and puts the help book in slot 49.
     */
    private void drawPreview(Player player, Villager villager, VillagerTradePlan plan) {
        // A new holder per view lets the listener recognize and lock this inventory by its holder
        // type.
        PreviewInventoryHolder holder = new PreviewInventoryHolder();
        Inventory inventory = Bukkit.createInventory(holder, 54, "§8VillagerVision: " + pretty(villager.getProfession().getKey().getKey()));

        int slot = 0;
        for (MerchantRecipe recipe : villager.getRecipes()) {
            // The limit is read again for each slot and defaults to 45, which leaves the bottom
            // row of the chest free.
            if (slot >= plugin.getConfig().getInt("max-preview-entries", 45)) break;
            inventory.setItem(slot++, displayRecipe(recipe, "§a✓ Disponible", List.of("§7Este trade ya está desbloqueado.")));
        }

        List<Map.Entry<Integer, List<MerchantRecipe>>> future = new ArrayList<>(plan.tradesByLevel().entrySet());
        // Levels come out of a HashMap in no set order, so they are sorted here to list level 2
        // before level 3 and so on.
        future.sort(Comparator.comparingInt(Map.Entry::getKey));
        for (Map.Entry<Integer, List<MerchantRecipe>> entry : future) {
            for (MerchantRecipe recipe : entry.getValue()) {
                // This break leaves only the inner loop; each later level then stops at the same
                // check before adding anything.
                if (slot >= plugin.getConfig().getInt("max-preview-entries", 45)) break;
                inventory.setItem(slot++, displayRecipe(recipe,
                        "§c🔒 Nivel " + entry.getKey(),
                        List.of("§7Se desbloquea cuando el aldeano", "§7llegue al nivel " + entry.getKey() + ".")));
            }
        }

        ItemStack info = new ItemStack(Material.BOOK);
        ItemMeta infoMeta = info.getItemMeta();
        infoMeta.setDisplayName("§6Cómo funciona");
        infoMeta.setLore(List.of("§7Verde: trade disponible", "§7Rojo: trade futuro bloqueado", "§7Este menú es solo lectura."));
        info.setItemMeta(infoMeta);
        inventory.setItem(49, info);

        player.openInventory(inventory);
    }

    private ItemStack displayRecipe(MerchantRecipe recipe, String state, List<String> stateLore) {
        // The result is cloned so the display item never alters the recipe, and its amount is
        // raised to at least 1.
        ItemStack display = recipe.getResult().clone();
        display.setAmount(Math.max(1, display.getAmount()));
        ItemMeta meta = display.getItemMeta();
        meta.setDisplayName(state + " §f" + pretty(display.getType().name()));

        List<String> lore = new ArrayList<>(stateLore);
        lore.add(" ");
        lore.add("§eCosto: §f" + formatIngredients(recipe));
        lore.add("§bRecibes: §f" + display.getAmount() + "x " + pretty(display.getType().name()));
        meta.setLore(lore);
        display.setItemMeta(meta);
        return display;
    }

    /**
     * Joins amount and name per ingredient, so 12 emeralds and 1 book give 12x Emerald, then the
     * gray plus separator, then 1x Book.
     */
    private String formatIngredients(MerchantRecipe recipe) {
        List<String> costs = new ArrayList<>();
        for (ItemStack ingredient : recipe.getIngredients()) {
            costs.add(ingredient.getAmount() + "x " + pretty(ingredient.getType().name()));
        }
        return String.join(" §8+ §f", costs);
    }

    private List<MerchantRecipe> copyRecipes(List<MerchantRecipe> recipes) {
        List<MerchantRecipe> copied = new ArrayList<>();
        for (MerchantRecipe recipe : recipes) copied.add(copyRecipe(recipe));
        return copied;
    }

    /**
     * Clones the result and each ingredient and carries over every constructor setting, so the
     * copy shares no ItemStack with the source.
     */
    private MerchantRecipe copyRecipe(MerchantRecipe source) {
        MerchantRecipe copy = new MerchantRecipe(
                source.getResult().clone(),
                source.getUses(),
                source.getMaxUses(),
                source.hasExperienceReward(),
                source.getVillagerExperience(),
                source.getPriceMultiplier(),
                source.getDemand(),
                source.getSpecialPrice()
        );

        List<ItemStack> ingredients = new ArrayList<>();
        for (ItemStack ingredient : source.getIngredients()) {
            ingredients.add(ingredient.clone());
        }
        copy.setIngredients(ingredients);
        return copy;
    }

    /**
     * Turns upper-case, underscore-separated names into title case, so WRITABLE_BOOK becomes
     * Writable Book.
     */
    private String pretty(String raw) {
        String[] words = raw.toLowerCase(Locale.ROOT).split("_");
        StringBuilder result = new StringBuilder();
        for (String word : words) {
            if (!result.isEmpty()) result.append(' ');
            result.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        // Color codes are stripped from the joined name before it is returned.
        return ChatColor.stripColor(result.toString());
    }
}
