// Stand-in for Bukkit's item types: the ones VillagerVision names and the stand-in villagers trade.
package org.bukkit;

public enum Material {
    BARRIER, BOOK, EMERALD, PAPER, BOOKSHELF, GLASS, LANTERN, COMPASS, CLOCK, NAME_TAG, LAPIS_LAZULI, BREAD, IRON_INGOT
}
