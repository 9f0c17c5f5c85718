// Stand-in for Bukkit's trade event; not the real API.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Villager;
import org.bukkit.event.Event;
import org.bukkit.inventory.MerchantRecipe;

/**
 * Offered for each trade a villager unlocks; the recipe left in it is the one the villager gets.
 */
public final class VillagerAcquireTradeEvent extends Event {
    private final Villager villager;
    private MerchantRecipe recipe;

    public VillagerAcquireTradeEvent(Villager villager, MerchantRecipe recipe) {
        this.villager = villager;
        this.recipe = recipe;
    }

    public Entity getEntity() {
        return villager;
    }

    public MerchantRecipe getRecipe() {
        return recipe;
    }

    public void setRecipe(MerchantRecipe recipe) {
        this.recipe = recipe;
    }
}
