// Stand-in for Bukkit's command; not the real API.
package org.bukkit.command;

/**
 * VillagerVision reads nothing from the command it is handed, so the stand-in carries nothing.
 */
public final class Command {
}
