/*
 * Hands a CustomItemProvider to the API plugin's item service without compiling against that
 * service's class. It first finds the service object, through the Bukkit services manager by class
 * name or by calling an accessor on the API plugin. It then tries a fixed sequence of method names
 * and argument shapes and stops at the first call that succeeds. If none match, it scans the
 * service's public methods. Every reflective failure is swallowed, and only success is logged.
 */
package de.branotor.progressiontools.api;

import de.branotor.progressionapi.item.CustomItemProvider;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Tries to register the provider into ProgressionAPI's CustomItemService
 * via multiple reflective signatures.
 */
public final class ProgressionApiCustomItemRegistrar {

    /**
     * Static helpers only; no instances are made.
     */
    private ProgressionApiCustomItemRegistrar() {}

    public static void tryRegisterIntoApi(Plugin owner, CustomItemProvider provider) {
        // Null arguments end the call silently.
        if (owner == null || provider == null) return;

        Object service = locateCustomItemService();
        if (service == null) return;

        // Nothing is logged on failure, so a missing or incompatible API leaves no trace in the
        // log.
        boolean ok = tryInvoke(service, provider);
        if (ok) {
            owner.getLogger().info("ProgressionAPI CustomItemService: Provider registriert: " + provider.getProviderId());
        }
    }

    private static Object locateCustomItemService() {
        // 1) Bukkit ServiceManager
        try {
            Class<?> svcClass = Class.forName("de.branotor.progressionapi.item.CustomItemService");
            // A null result from load is returned as is, so the plugin-instance route below runs
            // only when the class lookup or load throws.
            return Bukkit.getServicesManager().load(svcClass);
        } catch (Throwable ignored) {}

        // 2) Plugin instance (name variations)
        Plugin api = Bukkit.getPluginManager().getPlugin("progressionAPI");
        // getPlugin matches the exact name, so three spellings are tried in turn.
        if (api == null) api = Bukkit.getPluginManager().getPlugin("ProgressionAPI");
        if (api == null) api = Bukkit.getPluginManager().getPlugin("progressionapi");
        if (api == null) return null;

        // 3) Common accessor methods
        for (String m : List.of("getCustomItemService", "getItemService")) {
            // The first accessor that exists and returns non-null wins; any exception counts as
            // null.
            Object out = invokeNoArg(api, m);
            if (out != null) return out;
        }
        return null;
    }

    /**
     * Candidates are tried in a fixed order: (provider, 0), then (provider), then (id, provider),
     * each with the names registerProvider, register and addProvider. The first call that resolves
     * and runs without throwing ends the search.
     */
    private static boolean tryInvoke(Object service, CustomItemProvider provider) {
        if (service == null) return false;

        // (provider, int)
        if (invoke(service, "registerProvider", provider, 0)) return true;
        if (invoke(service, "register", provider, 0)) return true;
        if (invoke(service, "addProvider", provider, 0)) return true;

        // (provider)
        if (invoke(service, "registerProvider", provider)) return true;
        if (invoke(service, "register", provider)) return true;
        if (invoke(service, "addProvider", provider)) return true;

        // (id, provider)
        String id = provider.getProviderId();
        // The id comes from the provider itself, e.g. "ProgressionTools" for
        // ProgressionToolsItemProvider.
        if (invoke(service, "registerProvider", id, provider)) return true;
        if (invoke(service, "register", id, provider)) return true;
        if (invoke(service, "addProvider", id, provider)) return true;

        // Last resort: scan methods for "provider-ish" args
        for (Method m : service.getClass().getMethods()) {
            // The last resort scans public methods in the JVM's unspecified order. A method
            // qualifies when its parameter type is the provider's class or a supertype such as
            // CustomItemProvider or Object, and its lowercased name contains "register",
            // "provider" or "add". The first one that runs without throwing wins.
            if (m.getParameterCount() == 1 && m.getParameterTypes()[0].isAssignableFrom(provider.getClass())) {
                String n = m.getName().toLowerCase(Locale.ROOT);
                if (n.contains("register") || n.contains("provider") || n.contains("add")) {
                    try {
                        m.invoke(service, provider);
                        return true;
                    } catch (Throwable ignored) {}
                }
            }
            // The two-argument form needs the first parameter to be exactly String; the provider
            // id is passed there.
            if (m.getParameterCount() == 2
                    && m.getParameterTypes()[0] == String.class
                    && m.getParameterTypes()[1].isAssignableFrom(provider.getClass())) {
                String n = m.getName().toLowerCase(Locale.ROOT);
                if (n.contains("register") || n.contains("provider") || n.contains("add")) {
                    try {
                        m.invoke(service, provider.getProviderId(), provider);
                        return true;
                    } catch (Throwable ignored) {}
                }
            }
        }
        return false;
    }

    /**
     * getMethod sees only public methods, including inherited ones; a missing method or a throwing
     * call both yield null.
     */
    private static Object invokeNoArg(Object target, String method) {
        if (target == null || method == null) return null;
        try {
            Method m = target.getClass().getMethod(method);
            return m.invoke(target);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static boolean invoke(Object target, String method, Object... args) {
        if (target == null || method == null) return false;
        try {
            // best-effort find
            Method m = findMethod(target.getClass(), method, args);
            // No method of that name and shape means failure without an exception.
            if (m == null) return false;
            // An exception thrown inside the target method is caught below and also reported as
            // false, so the caller moves on to its next candidate.
            m.invoke(target, args);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Returns the first public method with the given name and arity whose parameters accept each
     * argument after boxing. A null argument matches any parameter type.
     */
    private static Method findMethod(Class<?> cls, String name, Object... args) {
        if (cls == null || name == null) return null;
        for (Method m : cls.getMethods()) {
            if (!m.getName().equals(name)) continue;
            Class<?>[] pt = m.getParameterTypes();
            // A null args array matches only zero-parameter methods.
            if (pt.length != (args == null ? 0 : args.length)) continue;
            boolean ok = true;
            for (int i = 0; i < pt.length; i++) {
                Object a = args[i];
                if (a == null) continue;
                // Both sides are boxed so a boxed argument fits a primitive parameter: the literal
                // 0 arrives as Integer, int.class maps to Integer, and the check passes.
                if (!wrap(pt[i]).isAssignableFrom(wrap(a.getClass()))) {
                    ok = false;
                    break;
                }
            }
            if (ok) return m;
        }
        return null;
    }

    /**
     * Maps each primitive class to its wrapper. void.class is primitive but has no case, so it is
     * returned unchanged.
     */
    private static Class<?> wrap(Class<?> c) {
        // Null maps to Object, which accepts any argument type.
        if (c == null) return Object.class;
        if (!c.isPrimitive()) return c;
        if (c == int.class) return Integer.class;
        if (c == long.class) return Long.class;
        if (c == double.class) return Double.class;
        if (c == boolean.class) return Boolean.class;
        if (c == byte.class) return Byte.class;
        if (c == float.class) return Float.class;
        if (c == short.class) return Short.class;
        if (c == char.class) return Character.class;
        return c;
    }
}
