// Stand-in for the Bukkit/Paper API and server (stubs/bukkit): loads, enables and disables plugins and runs their events.
package org.bukkit.plugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * A final class here; in Bukkit PluginManager is an interface, implemented by SimplePluginManager.
 */
public final class PluginManager {
    private record Loaded(PluginDescriptionFile description, URL base, ClassLoader loader) {}

    private record Registered(Listener listener, Method method, Class<?> event, EventPriority priority,
                              boolean ignoreCancelled, Plugin plugin, int order) {}

    /** A plugin jar's classes, then those of the plugins it depends on. */
    private static final class PluginClassLoader extends URLClassLoader {
        private final List<ClassLoader> dependencies = new ArrayList<>();

        PluginClassLoader(URL jar, ClassLoader parent) { super(new URL[] { jar }, parent); }

        @Override protected Class<?> findClass(String name) throws ClassNotFoundException {
            try {
                return super.findClass(name);
            } catch (ClassNotFoundException e) {
                for (ClassLoader d : dependencies) {
                    try {
                        return d.loadClass(name);
                    } catch (ClassNotFoundException ignored) {
                        // try the next dependency
                    }
                }
                throw e;
            }
        }
    }

    private final Server server;
    private final Map<String, Loaded> loaded = new LinkedHashMap<>();
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final List<Registered> handlers = new ArrayList<>();
    private int registrations;

    public PluginManager(Server server) { this.server = server; }

    /** Reads every jar in the folder and its plugin.yml; enablePlugins then starts them. */
    public void loadPlugins(File folder) throws IOException {
        File[] jars = folder.listFiles((d, n) -> n.endsWith(".jar"));
        if (jars == null) return;
        for (File jar : jars) {
            URL url = jar.toURI().toURL();
            PluginClassLoader loader = new PluginClassLoader(url, getClass().getClassLoader());
            URL yml = loader.findResource("plugin.yml");
            if (yml == null) {
                server.print("No plugin.yml in " + jar.getName());
                continue;
            }
            add(yml, loader);
        }
    }

    /** Finds every plugin.yml on the classpath, as the tests run before the jars exist. */
    public void loadClasspathPlugins() throws IOException {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        for (URL yml : Collections.list(cl.getResources("plugin.yml"))) add(yml, cl);
    }

    private void add(URL yml, ClassLoader loader) throws IOException {
        try (InputStream in = yml.openStream()) {
            PluginDescriptionFile d = new PluginDescriptionFile(in);
            String s = yml.toString();
            loaded.put(d.getName(), new Loaded(d, URI.create(s.substring(0, s.length() - "plugin.yml".length())).toURL(), loader));
        }
    }

    /** Enables every loaded plugin after the ones it depends on; one whose dependency is missing stays off. */
    public void enablePlugins() {
        List<String> pending = new ArrayList<>(loaded.keySet());
        boolean progress = true;
        while (progress) {
            progress = false;
            for (String name : List.copyOf(pending)) {
                PluginDescriptionFile d = loaded.get(name).description();
                List<String> deps = new ArrayList<>(d.getDepend());
                for (String soft : d.getSoftDepend()) if (loaded.containsKey(soft)) deps.add(soft);
                if (loaded.keySet().containsAll(deps) && !plugins.keySet().containsAll(deps)) continue;
                pending.remove(name);
                progress = true;
                if (loaded.keySet().containsAll(deps)) enable(loaded.get(name), deps);
                else server.print("Could not load '" + name + "': missing dependency " + d.getDepend());
            }
        }
        for (String name : pending) server.print("Could not load '" + name + "': a dependency did not enable");
    }

    private void enable(Loaded l, List<String> deps) {
        String name = l.description().getName();
        if (l.loader() instanceof PluginClassLoader pcl) {
            for (String d : deps) pcl.dependencies.add(loaded.get(d).loader());
        }
        try {
            JavaPlugin plugin = (JavaPlugin) Class.forName(l.description().getMain(), true, l.loader())
                    .getDeclaredConstructor().newInstance();
            plugin.init(l.description(), new File(new File(server.getRoot(), "plugins"), name), l.base(), logger(name));
            plugins.put(name, plugin);
            server.print("Enabling " + name + " v" + l.description().getVersion());
            plugin.setEnabled(true);
        } catch (Throwable t) {
            server.printError("Error occurred while enabling " + name, t);
            JavaPlugin failed = plugins.remove(name);
            if (failed != null) disable(failed);
        }
    }

    private Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord r) { server.print("[" + name + "] " + r.getMessage()); }

            @Override public void flush() {}

            @Override public void close() {}
        });
        return logger;
    }

    /** Last enabled first. */
    public void disablePlugins() {
        List<JavaPlugin> all = new ArrayList<>(plugins.values());
        Collections.reverse(all);
        for (JavaPlugin p : all) disable(p);
        plugins.clear();
    }

    /** The host's part of disabling: onDisable, then its listeners and tasks go. */
    private void disable(JavaPlugin plugin) {
        server.print("Disabling " + plugin.getName());
        try {
            plugin.setEnabled(false);
        } catch (Throwable t) {
            server.printError("Error occurred while disabling " + plugin.getName(), t);
        }
        synchronized (handlers) {
            handlers.removeIf(h -> h.plugin() == plugin);
        }
        server.getScheduler().cancelTasks(plugin);
    }

    public Plugin getPlugin(String name) { return plugins.get(name); }

    public Collection<JavaPlugin> getPlugins() { return List.copyOf(plugins.values()); }

    /** The enabled plugins' command with this name or alias, or null. */
    public PluginCommand findCommand(String label) {
        for (JavaPlugin p : plugins.values()) {
            PluginCommand c = p.findCommand(label);
            if (c != null) return c;
        }
        return null;
    }

    /**
     * Unlike Bukkit, there is no check that the plugin is enabled (Bukkit throws
     * IllegalPluginAccessException), and only the listener class's own declared methods are
     * scanned, so handlers inherited from a superclass are not registered, whereas Bukkit also
     * takes public inherited ones.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method m : listener.getClass().getDeclaredMethods()) {
            EventHandler h = m.getAnnotation(EventHandler.class);
            if (h == null || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
            m.setAccessible(true);
            synchronized (handlers) {
                handlers.add(new Registered(listener, m, m.getParameterTypes()[0], h.priority(), h.ignoreCancelled(),
                        plugin, registrations++));
            }
        }
    }

    /** LOWEST to MONITOR, in registration order within one priority; ignoreCancelled handlers skip a cancelled event. */
    public void callEvent(Event event) {
        List<Registered> due;
        synchronized (handlers) {
            // Handlers match by isInstance, so one declared for a parent event type receives every
            // subtype; Bukkit instead registers per handler list and refuses an event class that
            // has none.
            due = handlers.stream().filter(h -> h.event().isInstance(event))
                    .sorted(Comparator.comparing(Registered::priority).thenComparingInt(Registered::order)).toList();
        }
        // There is no isEnabled check before invoking, unlike Bukkit, which skips handlers of
        // plugins that are not enabled; here their removal on disable stands in for it, but the
        // snapshot taken above can still reach a plugin disabled during this dispatch.
        for (Registered h : due) {
            if (h.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                Throwable cause = e instanceof InvocationTargetException ite ? ite.getCause() : e;
                server.printError("Could not pass " + event.getClass().getSimpleName() + " to " + h.plugin().getName(), cause);
            }
        }
    }
}
