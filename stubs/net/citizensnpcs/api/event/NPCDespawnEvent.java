package net.citizensnpcs.api.event;

import net.citizensnpcs.api.npc.NPC;

import org.bukkit.event.Event;

// Stand-in for the Citizens plug-in's event: an NPC despawned.
public class NPCDespawnEvent extends Event {
	private final NPC npc;
	private final DespawnReason reason;

	public NPCDespawnEvent(NPC npc, DespawnReason reason) {
		this.npc = npc;
		this.reason = reason;
	}

	public NPC getNPC() {
		return npc;
	}

	public DespawnReason getReason() {
		return reason;
	}
}
