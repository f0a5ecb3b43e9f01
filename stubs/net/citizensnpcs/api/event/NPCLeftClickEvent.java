package net.citizensnpcs.api.event;

import net.citizensnpcs.api.npc.NPC;

import org.bukkit.entity.Player;

// Stand-in for the Citizens plug-in's event: a player left-clicked an NPC.
public class NPCLeftClickEvent extends NPCClickEvent {
	public NPCLeftClickEvent(NPC npc, Player clicker) {
		super(npc, clicker);
	}
}
