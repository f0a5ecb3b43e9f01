package org.bukkit;

import java.io.File;

import org.bukkit.plugin.PluginManager;

// Stand-in for Bukkit's Server: its folder and its plug-in manager. The one made last is the one that plug-ins join.
public class Server {
	public static Server current;
	public final File folder;
	private final PluginManager pluginManager = new PluginManager();

	public Server(File folder) {
		this.folder = folder;
		current = this;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}
}
