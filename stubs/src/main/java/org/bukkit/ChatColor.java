// Stand-in for Bukkit's colour codes; not the real API.
package org.bukkit;

public final class ChatColor {
    private ChatColor() {
    }

    /**
     * Drops every "§x" colour or format code, so text can be printed plainly.
     */
    public static String stripColor(String input) {
        return input == null ? null : input.replaceAll("(?i)§[0-9a-fk-orx]", "");
    }
}
