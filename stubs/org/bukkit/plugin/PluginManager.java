package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

// Stand-in for Bukkit's PluginManager: enabled plug-ins by name, and their listeners' @EventHandler methods,
// which get each fired event that they take, in priority order.
public class PluginManager {
	private final Map<String, Plugin> plugins = new HashMap<String, Plugin>();
	// plug-in, listener, method
	private final List<Object[]> handlers = new ArrayList<Object[]>();

	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	public void enablePlugin(String name, Plugin plugin) {
		plugins.put(name, plugin);
		plugin.onEnable();
	}

	public void disablePlugin(Plugin plugin) {
		// Unlike Bukkit, a disabled plug-in leaves the lookup map, so getPlugin then gives null.
		if (plugins.values().remove(plugin)) {
			handlers.removeIf(handler -> handler[0] == plugin);
			plugin.onDisable();
		}
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method method : listener.getClass().getMethods())
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1)
				handlers.add(new Object[] { plugin, listener, method });
		handlers.sort(Comparator.comparing(handler -> ((Method) handler[2]).getAnnotation(EventHandler.class).priority()));
	}

	/**
	 * Unlike Bukkit, ignoreCancelled is ignored and handler exceptions propagate instead of being
	 * logged.
	 */
	public void callEvent(Event event) throws Exception {
		for (Object[] handler : new ArrayList<Object[]>(handlers)) {
			Method method = (Method) handler[2];
			if (method.getParameterTypes()[0].isInstance(event))
				method.invoke(handler[1], event);
		}
	}
}
