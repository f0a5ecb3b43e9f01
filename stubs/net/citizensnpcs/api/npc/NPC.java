package net.citizensnpcs.api.npc;

// Stand-in for the Citizens plug-in's NPC: its id and name.
public class NPC {
	private final int id;
	private final String name;

	public NPC(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
