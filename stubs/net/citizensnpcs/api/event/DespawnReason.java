package net.citizensnpcs.api.event;

// Stand-in for the Citizens plug-in's reason why an NPC despawned.
public enum DespawnReason {
	/**
	 * Only two of Citizens' despawn reasons are defined here.
	 */
	CHUNK_UNLOAD, REMOVAL
}
