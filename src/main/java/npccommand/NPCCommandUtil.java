/*
 * Outcome codes, as DorraDex.removeCommandNPC returns them in the tests.
 */
package npccommand;

public class NPCCommandUtil {

	public enum NPCResult {
		SUCCESS, NO_COMMAND_FOUND
	}

}
