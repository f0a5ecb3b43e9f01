package org.bukkit.plugin;

// Stand-in for Bukkit's Plugin: what the plug-in manager enables and disables.
public interface Plugin {
	/**
	 * Empty here; abstract in Bukkit's Plugin.
	 */
	default void onEnable() {
	}

	default void onDisable() {
	}
}
