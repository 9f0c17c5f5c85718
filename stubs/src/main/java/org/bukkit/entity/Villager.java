// Stand-in for Bukkit's villager and for the server's villager trading; not the real interface.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.event.entity.VillagerAcquireTradeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.plugin.PluginManager;

/**
 * Levels 1 to 5. Each level a working villager reaches unlocks two trades drawn at random, each
 * offered to the plug-ins in a VillagerAcquireTradeEvent first.
 */
public final class Villager extends Entity {
    private static final int MAX_LEVEL = 5;
    private static final Material[] POOL = {Material.BOOK, Material.PAPER, Material.BOOKSHELF, Material.GLASS, Material.LANTERN,
            Material.COMPASS, Material.CLOCK, Material.NAME_TAG, Material.LAPIS_LAZULI, Material.BREAD, Material.IRON_INGOT};
    private static final Random RANDOM = new Random();

    private final PluginManager events;
    private Profession profession;
    private int level = 1;
    private int experience;
    private List<MerchantRecipe> recipes = new ArrayList<>();

    /**
     * Starts with the level 1 trades and levels up from there, as a villager that traded its way up.
     */
    public Villager(PluginManager events, Profession profession, int level) {
        this.events = events;
        this.profession = profession;
        unlockTrades();
        increaseLevel(level - 1);
    }

    public Profession getProfession() {
        return profession;
    }

    /**
     * Drops the old trades and unlocks new ones, as a villager that lost its job and took another.
     */
    public void setProfession(Profession profession) {
        this.profession = profession;
        recipes.clear();
        unlockTrades();
    }

    public int getVillagerLevel() {
        return level;
    }

    public void setVillagerLevel(int level) {
        this.level = level;
    }

    public int getVillagerExperience() {
        return experience;
    }

    public void setVillagerExperience(int experience) {
        this.experience = experience;
    }

    public List<MerchantRecipe> getRecipes() {
        return new ArrayList<>(recipes);
    }

    public void setRecipes(List<MerchantRecipe> recipes) {
        this.recipes = new ArrayList<>(recipes);
    }

    /**
     * False, and nothing changes, when the levels would pass 5.
     */
    public boolean increaseLevel(int amount) {
        if (amount < 1 || level + amount > MAX_LEVEL) return false;
        for (int step = 0; step < amount; step++) {
            level++;
            unlockTrades();
        }
        return true;
    }

    private void unlockTrades() {
        if (profession == Profession.NONE || profession == Profession.NITWIT) return;
        for (int trade = 0; trade < 2; trade++) {
            MerchantRecipe recipe = new MerchantRecipe(new ItemStack(POOL[RANDOM.nextInt(POOL.length)], 1 + RANDOM.nextInt(4)),
                    0, 12, true, 5, 0.05f, 0, 0);
            recipe.setIngredients(List.of(new ItemStack(Material.EMERALD, 1 + RANDOM.nextInt(16))));
            VillagerAcquireTradeEvent event = new VillagerAcquireTradeEvent(this, recipe);
            events.callEvent(event);
            if (!event.isCancelled()) recipes.add(event.getRecipe());
        }
    }

    public enum Profession {
        NONE, NITWIT, ARMORER, CLERIC, FARMER, FISHERMAN, LIBRARIAN;

        public NamespacedKey getKey() {
            return new NamespacedKey("minecraft", name().toLowerCase(Locale.ROOT));
        }
    }
}
