/*
 * A listener with no event handlers, so registering it reacts to nothing.
 */
package npccommand.events;

import org.bukkit.event.Listener;

public class RightClick implements Listener {

}
