package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.citizensnpcs.api.event.DespawnReason;
import net.citizensnpcs.api.event.NPCDespawnEvent;
import net.citizensnpcs.api.event.NPCLeftClickEvent;
import net.citizensnpcs.api.event.NPCRightClickEvent;
import net.citizensnpcs.api.npc.NPC;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

// Stand-in for the Minecraft server: a console host. It loads the plug-in that plugin.yml names, with a Citizens
// stand-in present, enables it, plays one input line at a time (a command that returns false prints its usage, as
// the server does) and disables it at the end of the input.
public class ConsoleHost {
	private final PluginDescriptionFile description = new PluginDescriptionFile(ConsoleHost.class.getClassLoader().getResourceAsStream("plugin.yml"));
	private final Map<String, Player> players = new HashMap<String, Player>();
	private final Map<Integer, NPC> npcs = new HashMap<Integer, NPC>();
	private final PrintStream out;
	private final Server server;
	public final JavaPlugin plugin;

	public ConsoleHost(File folder, PrintStream out, boolean citizens) throws Exception {
		this.out = out;
		server = new Server(folder);
		if (citizens)
			server.getPluginManager().enablePlugin("Citizens", new Plugin() {
			});
		plugin = (JavaPlugin) Class.forName(description.getMain()).getConstructor().newInstance();
		server.getPluginManager().enablePlugin(description.getName(), plugin);
	}

	public static void main(String[] args) throws Exception {
		ConsoleHost host = new ConsoleHost(new File(args.length > 0 ? args[0] : "server"), System.out, true);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			try {
				host.run(line);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		host.stop();
	}

	public void stop() {
		server.getPluginManager().disablePlugin(plugin);
	}

	private Player player(String name) {
		return players.computeIfAbsent(name, key -> new Player(key, out));
	}

	private NPC npc(String id) {
		return npcs.computeIfAbsent(Integer.valueOf(id), key -> new NPC(key, "npc" + key));
	}

	public void run(String line) throws Exception {
		String[] words = line.trim().split(" ");
		if (words.length < 2) {
			out.println("Lines: <player> /<command> [args] | op | perm <node> | hold <slot> | hand | left <npc> | right <npc>; console /<command> [args]; despawn <npc> [CHUNK_UNLOAD]");
			return;
		}
		if (words[0].equals("despawn")) {
			server.getPluginManager().callEvent(new NPCDespawnEvent(npc(words[1]), words.length > 2 ? DespawnReason.valueOf(words[2]) : DespawnReason.REMOVAL));
			return;
		}
		Player player = player(words[0]);
		String verb = words[1];
		if (verb.startsWith("/")) {
			CommandSender sender = words[0].equals("console") ? message -> out.println("console <- " + message) : player;
			String label = verb.substring(1);
			for (String name : description.getCommands().keySet()) {
				if (name.equalsIgnoreCase(label) && server.getPluginManager().getPlugin(description.getName()) == plugin) {
					if (!plugin.onCommand(sender, new Command(name), label, Arrays.copyOfRange(words, 2, words.length)))
						sender.sendMessage("/" + name);
					return;
				}
			}
			sender.sendMessage("Unknown command.");
		} else if (verb.equals("op")) {
			player.setOp(true);
		} else if (verb.equals("perm")) {
			player.addPermission(words[2]);
		} else if (verb.equals("hold")) {
			player.getInventory().setHeldItemSlot(Integer.parseInt(words[2]));
		} else if (verb.equals("hand")) {
			ItemStack item = player.getItemInHand();
			ItemMeta meta = item.getItemMeta();
			out.println(player.getName() + " holds " + item.getType() + (meta == null ? "" : ", name " + meta.getDisplayName() + ", lore " + meta.getLore()));
		} else if (verb.equals("left")) {
			server.getPluginManager().callEvent(new NPCLeftClickEvent(npc(words[2]), player));
		} else if (verb.equals("right")) {
			server.getPluginManager().callEvent(new NPCRightClickEvent(npc(words[2]), player));
		} else {
			out.println("Unknown line: " + line);
		}
	}
}
