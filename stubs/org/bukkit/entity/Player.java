package org.bukkit.entity;

import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

// Stand-in for Bukkit's Player: an op flag, granted permissions (an op holds all), an inventory, and the
// messages it gets and the lines it chats printed, each naming the player.
public class Player implements CommandSender {
	private final String name;
	private final PrintStream out;
	private final Set<String> permissions = new HashSet<String>();
	private final PlayerInventory inventory = new PlayerInventory();
	private boolean op;

	public Player(String name, PrintStream out) {
		this.name = name;
		this.out = out;
	}

	public String getName() {
		return name;
	}

	public boolean isOp() {
		return op;
	}

	public void setOp(boolean value) {
		op = value;
	}

	public void addPermission(String permission) {
		permissions.add(permission.toLowerCase());
	}

	public boolean hasPermission(String permission) {
		return op || permissions.contains(permission.toLowerCase());
	}

	@Override
	public void sendMessage(String message) {
		out.println(name + " <- " + message);
	}

	/**
	 * This only prints the line. Bukkit's chat runs a line starting with / as a command.
	 */
	public void chat(String message) {
		out.println(name + (op ? " (op)" : "") + " chats: " + message);
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	public ItemStack getItemInHand() {
		return inventory.getItemInHand();
	}

	public void setItemInHand(ItemStack item) {
		inventory.setItemInHand(item);
	}
}
