// Stand-in for the Bukkit/Paper API (stubs/bukkit): only the members ProgressionTools and the stand-in server call.
package org.bukkit.command;

import java.util.List;

public final class PluginCommand extends Command {
    private final List<String> aliases;
    private final String usage;
    private CommandExecutor executor;

    public PluginCommand(String name, List<String> aliases, String usage) {
        super(name);
        this.aliases = aliases;
        this.usage = usage;
    }

    public List<String> getAliases() { return aliases; }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    /** Without an executor, or when it answers false, the sender gets the usage from plugin.yml. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (executor != null && executor.onCommand(sender, this, label, args)) return true;
        if (usage != null) sender.sendMessage(usage.replace("<command>", label));
        return false;
    }
}
