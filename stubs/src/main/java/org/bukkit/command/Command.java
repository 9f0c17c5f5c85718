// Stand-in for Bukkit's command; not the real API.
package org.bukkit.command;

public final class Command {
}
