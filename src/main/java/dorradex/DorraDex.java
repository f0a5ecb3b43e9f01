/*
 * Keeps a static in-memory map from NPC id to lowercase command entries, and reads a command and
 * an optional permission from the command block a player holds. The item's display name carries
 * the command and its first lore line carries the permission. giveCommandBlock creates such an
 * item and addPermission writes its lore. Each held-item check builds on the one before it:
 * isCommandBlockInHand, then hasCommandInCommandBlock, then hasPermissionInCommandBlock, and the
 * getters return null when their check fails.
 */
package dorradex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import npccommand.NPCCommandUtil;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class DorraDex {

	/**
	 * Keys are the decimal NPC id, so id 7 is stored under "7". Values keep entries in insertion
	 * order and allow duplicates.
	 */
	public static HashMap<String, List<String>> commands = new HashMap<String, List<String>>();

	/**
	 * Both strings are lowercased and the entry is appended to any existing list. Command "Warp"
	 * with permission "Admin.Use" is stored as "warp%;%admin.use", while a null or empty
	 * permission stores the bare command.
	 */
	public static void addCommandNPC(int id, String command, String permission) {
		String newid = Integer.toString(id);
		command = command.toLowerCase();
		if (permission != null)
			permission = permission.toLowerCase();
		List<String> cmds = new ArrayList<String>();
		if (commands.containsKey(newid))
			cmds = commands.get(newid);
		// Stored as "command%;%permission" when a permission is attached
		if (permission != null && !permission.isEmpty())
			command = command + "%;%" + permission;
		cmds.add(command);
		commands.put(newid, cmds);
	}

	/**
	 * Only the first entry whose command part (the text before "%;%") matches, ignoring case, is
	 * removed. The method returns right after that removal, so the loop never goes on over the
	 * changed list.
	 */
	public static NPCCommandUtil.NPCResult removeCommandNPC(int id, String command) {
		String newid = Integer.toString(id);
		command = command.toLowerCase();
		if (DorraDex.getNPCCommands(id) == null)
			return NPCCommandUtil.NPCResult.NO_COMMAND_FOUND;
		List<String> cmds = DorraDex.getNPCCommands(id);
		for (String cmd : cmds) {
			if (cmd != null) {
				if (cmd.contains("%;%")) {
					if (cmd.split("%;%")[0].equalsIgnoreCase(command)) {
						cmds.remove(cmd);
						commands.put(newid, cmds);
						return NPCCommandUtil.NPCResult.SUCCESS;
					}
				} else {
					if (cmd.equalsIgnoreCase(command)) {
						cmds.remove(cmd);
						commands.put(newid, cmds);
						return NPCCommandUtil.NPCResult.SUCCESS;
					}
				}
			}
		}
		return NPCCommandUtil.NPCResult.NO_COMMAND_FOUND;
	}

	/**
	 * Returns the stored list itself, not a copy. Null means the id was never added, while an
	 * empty list means it was cleared.
	 */
	public static List<String> getNPCCommands(int id) {
		String newid = Integer.toString(id);
		if (!commands.containsKey(newid))
			return null;
		return commands.get(newid);
	}

	/**
	 * Puts an empty list in place of the old one, so getNPCCommands returns empty rather than null
	 * afterwards. An unknown id stays absent.
	 */
	public static void removeAllNPCCommands(int id) {
		String newid = Integer.toString(id);
		if (!commands.containsKey(newid))
			return;
		commands.put(newid, new ArrayList<String>());
	}

	/**
	 * The lowercased name becomes the display name, which getCommandInItem later reads back as the
	 * command. A null or empty name gives an unnamed block.
	 */
	@SuppressWarnings("deprecation")
	public static void giveCommandBlock(Player player, String name) {
		if (name != null)
			name = name.toLowerCase();
		if (player == null)
			return;
		ItemStack block = new ItemStack(Material.COMMAND, 1);
		if (name != null && !name.isEmpty()) {
			ItemMeta meta = block.getItemMeta();
			meta.setDisplayName(name);
			block.setItemMeta(meta);
		}
		player.getInventory().addItem(block);
	}

	/**
	 * Replaces the held block's whole lore with a single line holding the permission. Returns
	 * false for an empty permission or when the held item is not a command block.
	 */
	@SuppressWarnings("deprecation")
	public static boolean addPermission(Player player, String permission) {
		if (permission != null)
			permission = permission.toLowerCase();
		if (permission != null && !permission.isEmpty()) {
			if (player == null)
				return false;
			if (player.getInventory().getItemInHand() == null)
				return false;
			if (player.getInventory().getItemInHand().getType() != Material.COMMAND)
				return false;
			ItemMeta meta = player.getInventory().getItemInHand().getItemMeta();
			List<String> lore = new ArrayList<String>();
			lore.add(permission);
			meta.setLore(lore);
			player.getInventory().getItemInHand().setItemMeta(meta);
			return true;
		} else {
			return false;
		}
	}

	@SuppressWarnings("deprecation")
	public static boolean isCommandBlockInHand(Player player) {
		if (player.getInventory().getItemInHand() == null)
			return false;
		if (player.getInventory().getItemInHand().getType() != Material.COMMAND)
			return false;
		return true;
	}

	/**
	 * A null item meta or a null display name counts as having no command.
	 */
	public static boolean hasCommandInCommandBlock(Player player) {
		if (!DorraDex.isCommandBlockInHand(player))
			return false;
		if (player.getInventory().getItemInHand().getItemMeta() == null)
			return false;
		if (player.getInventory().getItemInHand().getItemMeta().getDisplayName() == null)
			return false;
		return true;
	}

	public static String getCommandInItem(Player player) {
		if (!DorraDex.hasCommandInCommandBlock(player))
			return null;
		return player.getInventory().getItemInHand().getItemMeta().getDisplayName().toLowerCase();
	}

	/**
	 * A block with lore but no display name fails the first check, so it counts as having no
	 * permission.
	 */
	public static boolean hasPermissionInCommandBlock(Player player) {
		if (!DorraDex.hasCommandInCommandBlock(player))
			return false;
		if (player.getInventory().getItemInHand().getItemMeta() == null)
			return false;
		if (player.getInventory().getItemInHand().getItemMeta().getLore() == null)
			return false;
		return true;
	}

	public static String getPermissionInCommandBlock(Player player) {
		if (!DorraDex.hasPermissionInCommandBlock(player))
			return null;
		return player.getInventory().getItemInHand().getItemMeta().getLore().get(0).toLowerCase();
	}

}
