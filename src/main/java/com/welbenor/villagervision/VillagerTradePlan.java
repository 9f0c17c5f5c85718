/*
 * Holds one villager's future trades per level, the profession they were made for, and a per-level
 * cursor counting how many planned trades were handed out. nextForLevel reads and advances that
 * cursor; changes persist only when the repository saves.
 */
package com.welbenor.villagervision;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.inventory.MerchantRecipe;

public final class VillagerTradePlan {
    private final String professionKey;
    private final Map<Integer, List<MerchantRecipe>> tradesByLevel;
    private final Map<Integer, Integer> nextIndexByLevel;

    public VillagerTradePlan(String professionKey, Map<Integer, List<MerchantRecipe>> tradesByLevel, Map<Integer, Integer> nextIndexByLevel) {
        this.professionKey = professionKey;
        // Both maps are copied shallowly, so the recipe lists themselves stay shared with the
        // caller.
        this.tradesByLevel = new HashMap<>(tradesByLevel);
        this.nextIndexByLevel = new HashMap<>(nextIndexByLevel);
    }

    public String professionKey() {
        return professionKey;
    }

    public Map<Integer, List<MerchantRecipe>> tradesByLevel() {
        return tradesByLevel;
    }

    public Map<Integer, Integer> nextIndexByLevel() {
        return nextIndexByLevel;
    }

    public MerchantRecipe nextForLevel(int level) {
        List<MerchantRecipe> recipes = tradesByLevel.get(level);
        if (recipes == null || recipes.isEmpty()) return null;

        int index = nextIndexByLevel.getOrDefault(level, 0);
        // Returns null once the level's list is used up; two trades give index 0, then 1, then
        // null.
        if (index >= recipes.size()) return null;

        nextIndexByLevel.put(level, index + 1);
        return recipes.get(index);
    }
}
