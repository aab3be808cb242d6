// Stand-in for the Bukkit/Paper API (stubs/bukkit): only the members ProgressionTools and the stand-in server call.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private final Plugin owner;
    private final List<String> aliases;
    private final String usage;
    private CommandExecutor executor;

    public PluginCommand(String name, Plugin owner, List<String> aliases, String usage) {
        super(name);
        this.owner = owner;
        this.aliases = aliases;
        this.usage = usage;
    }

    public Plugin getPlugin() { return owner; }

    public List<String> getAliases() { return aliases; }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    /** Without an executor, or when it answers false, the sender gets the usage from plugin.yml. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (executor != null && executor.onCommand(sender, this, label, args)) return true;
        if (usage != null) sender.sendMessage(usage.replace("<command>", label));
        return false;
    }
}
