// Stand-in for the Bukkit/Paper API (stubs/bukkit): only the members ProgressionTools and the stand-in server call.
package org.bukkit.command;

import org.bukkit.Server;

/** The server console: holds every permission, and what it is told is printed. */
public final class ConsoleCommandSender implements CommandSender {
    private final Server server;

    public ConsoleCommandSender(Server server) { this.server = server; }

    @Override public String getName() { return "CONSOLE"; }

    @Override public void sendMessage(String message) { server.print(message); }

    @Override public boolean hasPermission(String permission) { return true; }
}
