/*
 * Binds the command on a held, named command block, together with its permission if it has one, to
 * the id of the NPC the player left-clicks.
 */
package npccommand.events;

import net.citizensnpcs.api.event.NPCLeftClickEvent;
import net.citizensnpcs.api.npc.NPC;

import dorradex.DorraDex;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class LeftClick implements Listener {

	@EventHandler
	public void onPlayerLeftClickOnNPC(NPCLeftClickEvent event) {
		NPC npc = event.getNPC();
		Player player = event.getClicker();
		if (!DorraDex.isCommandBlockInHand(player))
			return;
		if (!DorraDex.hasCommandInCommandBlock(player))
			return;
		String command = DorraDex.getCommandInItem(player);
		// The permission is null when the block has no lore.
		DorraDex.addCommandNPC(npc.getId(), command, DorraDex.getPermissionInCommandBlock(player));
	}

}
