package org.bukkit.inventory;

import org.bukkit.Material;

// Stand-in for Bukkit's PlayerInventory: 36 slots, the held one among the first nine; an empty hand holds air.
public class PlayerInventory {
	private final ItemStack[] slots = new ItemStack[36];
	private int held;

	public ItemStack getItemInHand() {
		return slots[held] == null ? new ItemStack(Material.AIR) : slots[held];
	}

	public void setItemInHand(ItemStack item) {
		slots[held] = item;
	}

	public void setHeldItemSlot(int slot) {
		if (slot < 0 || slot > 8)
			throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
		held = slot;
	}

	/**
	 * Unlike Bukkit, items that fit nowhere vanish unreported.
	 */
	public void addItem(ItemStack... items) {
		for (ItemStack item : items) {
			for (int i = 0; i < slots.length; i++) {
				if (slots[i] == null) {
					slots[i] = item;
					break;
				}
			}
		}
	}
}
