package net.citizensnpcs.api.event;

import net.citizensnpcs.api.npc.NPC;

import org.bukkit.event.Event;

// Stand-in for the Citizens plug-in's event: an NPC despawned.
public class NPCDespawnEvent extends Event {
	private final NPC npc;

	public NPCDespawnEvent(NPC npc) {
		this.npc = npc;
	}

	public NPC getNPC() {
		return npc;
	}
}
