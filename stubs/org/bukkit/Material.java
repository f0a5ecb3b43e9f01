package org.bukkit;

// Stand-in for Bukkit's Material: an empty hand and the command block.
public enum Material {
	/**
	 * Only two of Bukkit's materials.
	 */
	AIR, COMMAND
}
