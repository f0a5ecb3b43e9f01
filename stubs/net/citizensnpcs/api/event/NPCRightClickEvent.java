package net.citizensnpcs.api.event;

import net.citizensnpcs.api.npc.NPC;

import org.bukkit.entity.Player;

// Stand-in for the Citizens plug-in's event: a player right-clicked an NPC.
public class NPCRightClickEvent extends NPCClickEvent {
	public NPCRightClickEvent(NPC npc, Player clicker) {
		super(npc, clicker);
	}
}
