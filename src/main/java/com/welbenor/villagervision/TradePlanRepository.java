/*
 * Keeps each villager's trade plan in memory, keyed by villager UUID, and mirrors the whole map to
 * trade-plans.yml in the plugin data folder. The constructor loads the file, and every put
 * rewrites the full file, so the file follows each stored change. On disk each villager is a
 * section under "villagers" holding the profession key, one list of serialized recipes per level
 * under "levels", and each level's next-trade index under "cursor". Reading skips villagers whose
 * section cannot be parsed and individual recipes that fail to rebuild.
 */
package com.welbenor.villagervision;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;

public final class TradePlanRepository {
    private final VillagerVisionPlugin plugin;
    private final File file;
    /**
     * get hands out the stored object itself, so a cursor advanced on a plan reaches disk only on
     * the next put or save.
     */
    private final Map<UUID, VillagerTradePlan> plans = new HashMap<>();

    public TradePlanRepository(VillagerVisionPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "trade-plans.yml");
        // Loading here makes the repository ready to query as soon as it is built; a missing file
        // just leaves the map empty.
        reload();
    }

    public VillagerTradePlan get(UUID villagerId) {
        return plans.get(villagerId);
    }

    public void put(UUID villagerId, VillagerTradePlan plan) {
        plans.put(villagerId, plan);
        // Saving on every put keeps the file current, but each call rewrites all stored villagers,
        // so its cost grows with the number of plans.
        save();
    }

    public void reload() {
        // Clearing first makes reload replace memory with the file's contents, so anything not yet
        // saved is dropped; a missing file or missing villagers section leaves nothing loaded.
        plans.clear();
        if (!file.exists()) return;

        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection root = config.getConfigurationSection("villagers");
        if (root == null) return;

        // A key that is not a UUID, or a level or cursor key inside it that is not an integer
        // (NumberFormatException is an IllegalArgumentException), skips that whole villager with
        // the same warning while the other villagers still load.
        for (String key : root.getKeys(false)) {
            try {
                UUID id = UUID.fromString(key);
                VillagerTradePlan plan = deserialize(root.getConfigurationSection(key));
                if (plan != null) plans.put(id, plan);
            } catch (IllegalArgumentException ignored) {
                plugin.getLogger().warning("Skipping malformed VillagerVision plan id: " + key);
            }
        }
    }

    public void save() {
        // A fresh configuration is built each time, so the file ends up holding exactly the
        // in-memory map and nothing left over from earlier saves.
        YamlConfiguration config = new YamlConfiguration();
        ConfigurationSection root = config.createSection("villagers");

        for (Map.Entry<UUID, VillagerTradePlan> entry : plans.entrySet()) {
            serialize(root.createSection(entry.getKey().toString()), entry.getValue());
        }

        try {
            config.save(file);
        } catch (IOException exception) {
            plugin.getLogger().severe("Could not save VillagerVision trade plans: " + exception.getMessage());
        }
    }

    /**
     * Writes levels.<n> as a list of recipe maps and cursor.<n> as an integer; for example a plan
     * with two level-3 trades and cursor 1 for that level yields levels.3 with two entries and
     * cursor.3 set to 1.
     */
    private void serialize(ConfigurationSection section, VillagerTradePlan plan) {
        section.set("profession", plan.professionKey());

        for (Map.Entry<Integer, List<MerchantRecipe>> entry : plan.tradesByLevel().entrySet()) {
            List<Map<String, Object>> recipes = new ArrayList<>();
            for (MerchantRecipe recipe : entry.getValue()) {
                recipes.add(serializeRecipe(recipe));
            }
            section.set("levels." + entry.getKey(), recipes);
        }

        for (Map.Entry<Integer, Integer> entry : plan.nextIndexByLevel().entrySet()) {
            section.set("cursor." + entry.getKey(), entry.getValue());
        }
    }

    /**
     * A missing levels or cursor section gives an empty map, and a missing profession becomes
     * UNKNOWN, which never equals a namespaced profession key, so the service builds a new plan
     * for that villager on its next preview.
     */
    private VillagerTradePlan deserialize(ConfigurationSection section) {
        if (section == null) return null;

        Map<Integer, List<MerchantRecipe>> byLevel = new HashMap<>();
        ConfigurationSection levels = section.getConfigurationSection("levels");
        if (levels != null) {
            for (String levelKey : levels.getKeys(false)) {
                int level = Integer.parseInt(levelKey);
                List<MerchantRecipe> recipes = new ArrayList<>();
                for (Map<?, ?> raw : levels.getMapList(levelKey)) {
                    MerchantRecipe recipe = deserializeRecipe(raw);
                    // Recipes that fail to rebuild are dropped, so the level keeps only the
                    // readable ones in their saved order.
                    if (recipe != null) recipes.add(recipe);
                }
                byLevel.put(level, recipes);
            }
        }

        Map<Integer, Integer> cursors = new HashMap<>();
        ConfigurationSection cursor = section.getConfigurationSection("cursor");
        if (cursor != null) {
            for (String key : cursor.getKeys(false)) {
                cursors.put(Integer.parseInt(key), cursor.getInt(key));
            }
        }

        return new VillagerTradePlan(section.getString("profession", "UNKNOWN"), byLevel, cursors);
    }

    /**
     * Stores the result and ingredients through ItemStack.serialize and the recipe's numeric
     * settings under fixed keys that deserializeRecipe reads back.
     */
    private Map<String, Object> serializeRecipe(MerchantRecipe recipe) {
        Map<String, Object> map = new HashMap<>();
        map.put("result", recipe.getResult().serialize());

        List<Map<String, Object>> ingredients = new ArrayList<>();
        for (ItemStack ingredient : recipe.getIngredients()) {
            ingredients.add(ingredient.serialize());
        }

        map.put("ingredients", ingredients);
        map.put("uses", recipe.getUses());
        map.put("max-uses", recipe.getMaxUses());
        map.put("reward-exp", recipe.hasExperienceReward());
        map.put("villager-exp", recipe.getVillagerExperience());
        map.put("price-multiplier", recipe.getPriceMultiplier());
        map.put("demand", recipe.getDemand());
        map.put("special-price", recipe.getSpecialPrice());
        return map;
    }

    /**
     * Any runtime failure, such as a result entry that is not a map and fails the cast, turns the
     * whole recipe into null instead of aborting the load.
     */
    private MerchantRecipe deserializeRecipe(Map<?, ?> raw) {
        try {
            @SuppressWarnings("unchecked")
            Map<String, Object> resultMap = (Map<String, Object>) raw.get("result");
            ItemStack result = ItemStack.deserialize(resultMap);

            List<ItemStack> ingredients = new ArrayList<>();
            Object ingredientData = raw.get("ingredients");
            // Ingredient entries that are not maps are skipped instead of failing the recipe.
            if (ingredientData instanceof List<?> list) {
                for (Object item : list) {
                    if (item instanceof Map<?, ?> itemMap) {
                        @SuppressWarnings("unchecked")
                        Map<String, Object> itemMapTyped = (Map<String, Object>) itemMap;
                        ingredients.add(ItemStack.deserialize(itemMapTyped));
                    }
                }
            }

            // Missing or non-numeric settings read as 0 and a missing reward-exp as false, through
            // the helpers below.
            MerchantRecipe recipe = new MerchantRecipe(
                    result == null ? new ItemStack(Material.BARRIER) : result,
                    number(raw, "uses"),
                    number(raw, "max-uses"),
                    bool(raw, "reward-exp"),
                    number(raw, "villager-exp"),
                    decimal(raw, "price-multiplier"),
                    number(raw, "demand"),
                    number(raw, "special-price")
            );
            // Ingredients are set after construction because this constructor takes none.
            recipe.setIngredients(ingredients);
            return recipe;
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Accepts any Number, so values YAML reads back as Integer, Long or Double all convert;
     * anything else, including an absent key, gives 0.
     */
    private int number(Map<?, ?> raw, String key) {
        Object value = raw.get(key);
        return value instanceof Number number ? number.intValue() : 0;
    }

    /**
     * price-multiplier can come back as a Double; floatValue narrows it, and missing or
     * non-numeric values give 0.
     */
    private float decimal(Map<?, ?> raw, String key) {
        Object value = raw.get(key);
        return value instanceof Number number ? number.floatValue() : 0f;
    }

    /**
     * Only an actual Boolean true counts; a string "true" or an absent key gives false.
     */
    private boolean bool(Map<?, ?> raw, String key) {
        Object value = raw.get(key);
        return value instanceof Boolean bool && bool;
    }
}
