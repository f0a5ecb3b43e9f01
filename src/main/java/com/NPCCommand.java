/*
 * Binds chat commands to Citizens NPCs: when a player right-clicks an NPC, each command stored for
 * it is sent as that player's chat, and left-clicking with a specially named command block adds,
 * lists, removes or clears that NPC's commands. The per-NPC lists live in the commands map shared
 * with DorraDex, keyed by the NPC id as a string. onEnable fills the map from the "NPC Data"
 * config section, converting old single-string entries to lists, and onDisable writes every listed
 * entry back. The /NPCCommand handler only builds or edits command blocks whose display name and
 * lore carry the instruction that the left-click handler later reads. An entry may carry a
 * permission after a "%;%" separator, and a "%op%/" prefix runs it with temporary op.
 */
package com;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import net.citizensnpcs.api.event.DespawnReason;
import net.citizensnpcs.api.event.NPCDespawnEvent;
import net.citizensnpcs.api.event.NPCLeftClickEvent;
import net.citizensnpcs.api.event.NPCRightClickEvent;
import net.citizensnpcs.api.npc.NPC;

import dorradex.DorraDex;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class NPCCommand extends JavaPlugin implements Listener {
  /**
   * Used only for severe console messages; the debug trace goes to Logs.txt through logs instead.
   */
  private static final Logger log = Logger.getLogger("Minecraft");

  /**
   * Evaluated once when the instance is created, so changing "Debug Mode" has no effect until the
   * plugin is loaded again.
   */
  private final boolean debug = getConfig().getBoolean("Debug Mode");

  // NPC's and command of the NPC, the same map that DorraDex reads and changes
  @SuppressWarnings({ "rawtypes", "unchecked" })
  HashMap<String, ArrayList<String>> commands = (HashMap) DorraDex.commands;

  /**
   * Appends one line to Logs.txt in the data folder, only when debug is on. Each call opens and
   * closes the file, so the lines keep the order of the calls. If the writer cannot be opened, a
   * stack trace is printed and the message is dropped.
   */
  public void logs(final String msg) {
    if (debug) {
      final File file = new File(getDataFolder(), "Logs.txt");
      if (!file.exists()) {
        try {
          file.createNewFile();
        } catch (final IOException e) {
          e.printStackTrace();
        }
      }
      FileWriter fw = null;
      try {
        fw = new FileWriter(file, true);
      } catch (final IOException e) {
        e.printStackTrace();
        return;
      }
      // Closing the PrintWriter also closes the wrapped FileWriter, which flushes the line to
      // disk.
      final PrintWriter write = new PrintWriter(fw);
      write.println(msg);
      write.close();
    }
  }

  @Override
  public void onEnable() {
    // The NPC type and all three handled events come from Citizens, so without it the plugin
    // disables itself before registering any listener.
    if (getServer().getPluginManager().getPlugin("Citizens") == null) {
      getServer().getPluginManager().disablePlugin(this);
      log.severe(String.format("[%s] - Disabling plugin because citizens not found! Have it been enabled?",
              getDescription().getName()));
      return;
    }
    getServer().getPluginManager().registerEvents(this, this);
    // Defaults are copied into the in-memory config, and saveDefaultConfig writes the bundled
    // config.yml only when no file exists yet.
    getConfig().options().copyDefaults(true);
    saveDefaultConfig();

    if (getConfig().getBoolean("Auto Updater")) {
      // NO_DOWNLOAD makes the updater only check for a newer release, which is then just logged.
      final Updater updater = new Updater(this, 81139, getFile(), Updater.UpdateType.NO_DOWNLOAD, true);
      if (updater.getResult() == Updater.UpdateResult.UPDATE_AVAILABLE)
        getLogger().info("New version available! " + updater.getLatestName());
    }

    final Date now = new Date();
    final SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

    logs("=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*==*=*=*=");
    logs(format.format(now));
    logs("=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*==*=*=*=");
    logs("                  Enable");

    // getKeys(false) returns only the direct children of "NPC Data", one key per NPC id.
    final Set<String> NPCIDs = getConfig().getConfigurationSection("NPC Data").getKeys(false);

    // A 1-based counter used only for the debug trace, e.g. "Loading 2 of 5".
    int i = 1;
    for (final String s : NPCIDs) {

      ArrayList<String> npcCommands = new ArrayList<String>();
      logs(" ");
      logs("Loading " + i + " of " + NPCIDs.size());
      logs("ID : " + s);

      // Each entry is read both as a list and as a string, because an entry may be stored either
      // way.
      List<String> cmd = getConfig().getStringList("NPC Data." + s);
      final String cmd_old = getConfig().getString("NPC Data." + s);

      logs("Amount of commands : " + cmd.size());
      logs("Array of commands : " + cmd);
      logs("Command : " + cmd_old);

      // A list entry such as [/a, /b] reads back as the same text from both getters and is kept. A
      // plain string such as /spawn gives an empty list whose text "[]" differs, so the entry is
      // rewritten as the one-element list [/spawn] and saved.
      if (!cmd.toString().equalsIgnoreCase(cmd_old)) {
        final ArrayList<String> newcmd = new ArrayList<String>();
        newcmd.add(cmd_old);
        getConfig().set("NPC Data." + s, newcmd);
        saveConfig();

        log.severe(String.format("[%s] NPC " + s + " converted data to new config format!",
                getDescription().getName()));
        logs("Converted to new format!");
        // Without this reassignment the loop below would copy the empty list read from the old
        // string entry.
        cmd = newcmd;
      }

      for (final String c : cmd)
        npcCommands.add(c);

      logs(" ");
      logs(" > In HashMap:");
      logs("ID : " + s);
      logs("Commands : " + npcCommands);
      // Keys are the id strings from the config, which match Integer.toString(npc.getId()) used by
      // the event handlers.
      commands.put(s, npcCommands);

      i++;
    }
  }

  @Override
  public void onDisable() {
    logs("");
    logs("                  Disable");
    logs("");
    logs("Saved to config : ");

    // The loop runs over a copy of the key set because it removes entries from the map as it goes.
    // Removing through the live key set while iterating it would throw
    // ConcurrentModificationException.
    for (final String id : new ArrayList<String>(commands.keySet())) {
      if (commands.get(id) != null) {
        final ArrayList<String> cmd = commands.get(id);
        // Each list overwrites its "NPC Data" entry; ids that are no longer in the map keep
        // whatever the config already held.
        getConfig().set("NPC Data." + id, cmd);
        logs("================================");
        logs("ID:" + id);
        logs("Commands : " + cmd);
        commands.remove(id);
      }
    }
    logs("================================");
    // The config is saved once, after every entry has been set.
    saveConfig();
  }

  public static void menu(final Player player) {
    player.sendMessage(" ");
    player.sendMessage(ChatColor.GRAY + "[NPCCommand] Commands:");
    player.sendMessage("§6/NPCCommand §a<Info>                  §6-> §9Shows the information about NPCCommand.");
    player.sendMessage("§6/NPCCommand §a<Set> <Command>         §6-> §9Gives you an command block with a command.");
    player.sendMessage("§6/NPCCommand §a<Get>                   §6-> §9Gives you a command block that can be used to get the command from an NPC.");
    player.sendMessage("§6/NPCCommand §a<Clear>                 §6-> §9Remove all commands from an NPC.");
    player.sendMessage("§6/NPCCommand §a<Rename> <New command>  §6-> §9Rename the command block which is in your hand.");
    player.sendMessage("§6/NPCCommand §a<Remove> <Command>      §6-> §9Remove an command from a NPC.");
    player.sendMessage("§6/NPCCommand §a<Permission> <Perm>     §6-> §9Add a permission to a command for a NPC.");
    player.sendMessage(" ");
  }

  // Right click
  @EventHandler(priority = EventPriority.HIGHEST)
  public void onNPCRightClick(final NPCRightClickEvent event) {
    // Sends every stored command of the clicked NPC as the clicker's chat, in list order, skipping
    // entries whose permission the player lacks.
    final Player player = event.getClicker();

    final NPC npc = event.getNPC();
    final int ID = npc.getId();

    // NPCs with no entry are ignored before the permission check, so clicking them gives no
    // message. A cleared NPC keeps an empty list, passes this check and runs nothing.
    if (commands.get(Integer.toString(ID)) == null)
      return;

    if (!player.isOp() && !player.hasPermission("npccommand.use")) {
      player.sendMessage("§cYou don't have enought permissions.");
      return;
    }

    final ArrayList<String> cmds = commands.get(Integer.toString(ID));

    for (String cmd : cmds) {

      if (cmd != null) {

        boolean canUse = true;

        // Example: "/warp shop%;%shop.use" gives pex "shop.use" and cmd "/warp shop", which runs
        // only if the player has shop.use. Text after a second separator is ignored.
        if (cmd.contains("%;%")) {
          final String pex = cmd.split("%;%")[1];
          cmd = cmd.split("%;%")[0];
          canUse = false;

          if (player.hasPermission(pex))
            canUse = true;

        }
        if (canUse) {
          // Colour codes are translated before the placeholders are filled, so an & inside a
          // player or NPC name is left as it is.
          cmd = ChatColor.translateAlternateColorCodes('&', cmd); // Colours
          if (cmd.contains("%name%"))
            cmd = cmd.replace("%name%", player.getName());

          if (cmd.contains("%npcname%"))
            cmd = cmd.replace("%npcname%", npc.getName());

          // Example: "%op%/give %name% diamond" clicked by Steve becomes "/give Steve diamond".
          // replace strips every "%op%" in the string, not only the prefix.
          if (cmd.startsWith("%op%/")) {
            cmd = cmd.replace("%op%", "");

            // A non-op is granted op only around the single chat call, and the finally block
            // revokes it even if chat throws. Players who are already op skip this, so their
            // status is never revoked.
            if (!player.isOp()) {
              player.setOp(true);
              try {
                player.chat(cmd);
              } finally {
                player.setOp(false);
              }
            } else
              player.chat(cmd);
          } else
            player.chat(cmd);
        }
      }
    }
  }

  // Left click
  @EventHandler
  public void onNPCLeftClick(final NPCLeftClickEvent event) {
    // The display name of the command block in hand is the instruction: a command to add, or one
    // of the markers %clear%, %get% or %remove%.
    final Player player = event.getClicker();
    final NPC npc = event.getNPC();

    if (player.isOp() || player.hasPermission("npccommand.edit")) {

      if (player.getItemInHand() == null)
        return;
      if (player.getItemInHand().getType() != Material.COMMAND)
        return;

      final int ID = npc.getId();
      String cmd = player.getItemInHand().getItemMeta().getDisplayName();

      // A block without a custom name has a null display name.
      if (cmd == null) {
        player.sendMessage(ChatColor.RED + "The block must have an command.");
        return;
      }

      // && binds tighter than ||, so a name is accepted as a command when it is "/" plus at least
      // one character, or "%op%/" plus at least one. A bare "/" fails here and falls through to
      // the marker checks. This branch is tested first, so a name such as "/x%get%" is stored as a
      // command.
      if (cmd.startsWith("/") && cmd.length() >= 2 || cmd.startsWith("%op%/") && cmd.length() >= 6) {

        final ItemMeta meta = player.getItemInHand().getItemMeta();

        // Only a single lore line counts as a permission, as set by the Permission subcommand. It
        // is stored as "cmd%;%perm", which the right-click handler splits apart.
        if (meta.hasLore() && meta.getLore().size() == 1) {
          final List<String> lore = meta.getLore();
          final String pex = lore.get(0);
          cmd += "%;%" + pex;
        }

        // When the NPC already has a list, this is the same object held in the map, so add changes
        // it in place. Duplicates are kept, so using one block twice stores the command twice.
        ArrayList<String> command = new ArrayList<String>();

        if (commands.containsKey(Integer.toString(ID)))
          command = commands.get(Integer.toString(ID));

        command.add(cmd);

        commands.put(Integer.toString(ID), command);
        player.sendMessage(ChatColor.GREEN + "Command " + ChatColor.YELLOW + cmd + ChatColor.GREEN + " assigned to NPC "
                + ChatColor.YELLOW + ID + ChatColor.GREEN + ".");

      } else if (cmd.equalsIgnoreCase("%clear%")) {
        // The id keeps an empty list instead of being removed. The block is then relabelled "NPC
        // ID", which no longer matches any marker, so it does nothing on later clicks.
        ArrayList<String> command = commands.get(Integer.toString(ID));
        if (command == null)
          command = new ArrayList<String>();
        command.clear();
        commands.put(Integer.toString(ID), command);
        final ItemStack item = player.getItemInHand();
        final ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("§aNPC ID: §6" + ID);
        final List<String> lore = new ArrayList<String>();
        lore .add("§aCommands in the npc : §cEmpty");
        meta.setLore( lore );
        item.setItemMeta(meta);
        player.sendMessage(ChatColor.GREEN + "All commands removed successfully from §6" + ID + "§a!");
      } else if (cmd.contains("%get%")) {

        // The marker is matched with contains, so any name holding "%get%" that is not a command
        // or %clear% lands here. The block is relabelled to show the list in its lore.
        final ArrayList<String> command = commands.get(Integer.toString(ID));

        if (command != null && command.size() != 0) {

          final ItemStack item = player.getInventory().getItemInHand();
          final ItemMeta meta = item.getItemMeta();

          meta.setDisplayName("§aNPC ID: §6" + ID);
          final List<String> lore = new ArrayList<String>();
          lore.add("§aCommands in the npc : ");
          for (final String c : command) {
            lore.add("§6" + c);
          }

          meta.setLore(lore);
          item.setItemMeta(meta);

        } else
          player.sendMessage("§aThis NPC don't have any command.");

      } else if (cmd.contains("%remove%")) {
        // "%remove%" is 8 characters, so more than 9 means at least two characters follow it:
        // "%remove%/a" passes, "%remove%/" does not.
        if (cmd.length() > 9) {
          final String toRemove = cmd.replace("%remove%", "");

          final ArrayList<String> command = commands.get(Integer.toString(ID));
          // contains is case-sensitive, but the filter below uses equalsIgnoreCase. Once an exact
          // match exists, entries that differ from it only in case are dropped as well. An entry
          // stored with a permission must be named with its "%;%perm" suffix to match.
          if (command != null && command.contains(toRemove)) {
            final ArrayList<String> newcommand = new ArrayList<String>();

            for (final String c : command) {
              if (!c.equalsIgnoreCase(toRemove))
                newcommand.add(c);
            }
            commands.put(Integer.toString(ID), newcommand);

            player.sendMessage("§aCommand §6" + toRemove + " §a removed from NPC §6" + ID);

          } else
            player.sendMessage("§cNPC §6" + ID + " §cdoes not contain the command §6" + toRemove);

        } else
          player.sendMessage("§cSyntaxe error : §6%remove%/<command>");

      } else
        player.sendMessage(ChatColor.RED + "The block must have an command.");

    } else
      player.sendMessage("§cYou don't have permission to do that!");
  }

  @EventHandler
  public void onNPCDespawn(final NPCDespawnEvent event) {
    final NPC npc = event.getNPC();
    final int ID = npc.getId();

    // getString is non-null for both string and list entries, so this only tests whether an entry
    // exists.
    final String cmd = getConfig().getString("NPC Data." + ID);
    if (cmd != null && event.getReason() == DespawnReason.REMOVAL) {
      getConfig().set("NPC Data." + ID, null);
      saveConfig();
    }
  }

  @Override
  public boolean onCommand(final CommandSender sender, final Command cmd, final String label, final String[] args) {
    // Every branch below uses the player's inventory, so the console is turned away.
    if (!(sender instanceof Player)) {
      sender.sendMessage("§cOnly players can use this command.");
      return true;
    }
    final Player player = (Player) sender;

    // The subcommands only hand out or edit command block items. The map changes only when such a
    // block is later left-clicked on an NPC.
    if (cmd.getName().equalsIgnoreCase("NPCCommand")) {
      if (args.length >= 1) {
        if (args[0].equalsIgnoreCase("Info")) {
          player.sendMessage(ChatColor.GRAY + "[NPCCommand] " + ChatColor.AQUA + "Plugin created by " + "§6sample_author" + ChatColor.AQUA
                  + ". Version : §6" + getDescription().getVersion());
          player.sendMessage(ChatColor.AQUA + "Bukkit page : §6http://plugin-page.example");
        } else if (args[0].equalsIgnoreCase("Set")) {
          if (player.isOp() || player.hasPermission("npccommand.set")) {

            if (args.length >= 2) {
              String command = "";

              // Example: "/NPCCommand Set /warp shop" gives args ["Set", "/warp", "shop"], which
              // joins to " /warp shop". replaceFirst then drops the leading space.
              for (int i = 1; i <= args.length - 1; i++)
                command += " " + args[i];

              command = command.replaceFirst(" ", "");
              final ItemStack item = new ItemStack(Material.COMMAND);
              final ItemMeta meta = item.getItemMeta();

              // The name is stored as typed; whether it is a valid command is checked only on
              // left-click.
              meta.setDisplayName(command);

              item.setItemMeta(meta);

              player.getInventory().addItem( item);
              player.sendMessage("§aNew command block added to your inventory.");

              return true;
            }
            // Reached only with no argument after Set, because the success path has already
            // returned.
            player.sendMessage("§cFew arguments: /NPCCommand Set <Command>");

          } else
            player.sendMessage("§cYou don't have enought permissions.");

        } else if (args[0].equalsIgnoreCase("Get")) {
          if (player.isOp() || player.hasPermission("npccommand.get")) {

            final ItemStack item = new ItemStack(Material.COMMAND);
            final ItemMeta meta = item.getItemMeta();
            // The %get% marker makes the left-click handler write the NPC's list into this block's
            // lore.
            meta.setDisplayName("%get%");
            item.setItemMeta(meta);

            player.getInventory().addItem( item);
            player.sendMessage("§aNew command block added to your inventory.");

          } else
            player.sendMessage("§cYou don't have permission to do that!");

        } else if (args[0].equalsIgnoreCase("Rename")) {
          if (player.isOp() || player.hasPermission("npccommand.rename")) {
            if (args.length >= 2) {

              if (player.getInventory().getItemInHand().getType() == Material.COMMAND) {

                String command = "";

                for (int i = 1; i <= args.length - 1; i++)
                  command += " " + args[i];

                command = command.replaceFirst(" ", "");

                final ItemStack item = player.getInventory().getItemInHand();
                final ItemMeta meta = item.getItemMeta();

                meta.setDisplayName(command);

                item.setItemMeta(meta);

                // The edited item is written back into the player's hand.
                player.setItemInHand(item);
                player.sendMessage("§aCommand block renamed.");

                return true;
              }
            } else
              player.sendMessage("§cFew arguments: /NPCCommand Rename <New command>");

          } else
            player.sendMessage("§cYou don't have permission to do that!");

        } else if (args[0].equalsIgnoreCase("Remove")) {
          if (player.isOp() || player.hasPermission("npccommand.remove")) {
            if (args.length >= 1) {

              if (args.length > 1) {

                String command = "";

                for (int i = 1; i <= args.length - 1; i++)
                  command += " " + args[i];

                command = command.replaceFirst(" ", "");

                final ItemStack item = new ItemStack(Material.COMMAND, 1);
                final ItemMeta meta = item.getItemMeta();

                // Example: "/NPCCommand Remove /warp shop" yields "%remove%/warp shop", which the
                // left-click handler strips back to "/warp shop".
                meta.setDisplayName("%remove%" + command);

                item.setItemMeta(meta);

                player.getInventory().addItem( item);

                return true;
              }
              player.sendMessage("§cFew arguments: /NPCCommand Remove <Command to remove>");
            } else
              menu(player);

          } else
            player.sendMessage("§cYou don't have permission to do that!");

        } else if (args[0].equalsIgnoreCase("Clear")) {

          if (player.isOp() || player.hasPermission("npccommand.clear")) {

            final ItemStack item = new ItemStack(Material.COMMAND, 1);
            final ItemMeta meta = item.getItemMeta();

            // The left-click handler compares this marker ignoring case.
            meta.setDisplayName("%clear%");

            item.setItemMeta(meta);

            player.getInventory().addItem( item);
          }

        } else if (args[0].equalsIgnoreCase("Permission")) {

          // Exactly one argument is accepted. It replaces the whole lore with that single line,
          // which is the only lore shape the left-click handler reads as a permission.
          if (player.isOp() || player.hasPermission("npccommand.permission")) {
            final ItemStack item = player.getItemInHand();

            if (args.length > 1) {
              if (args.length < 3) {
                if (item.getType() == Material.COMMAND) {
                  final ItemMeta meta = item.getItemMeta();

                  if (meta.hasDisplayName()) {

                    final List<String> lore = new ArrayList<String>();
                    lore.add(args[1]);
                    meta.setLore(lore);
                    item.setItemMeta(meta);

                    player.sendMessage("§aPermission add to command : §6" + meta.getDisplayName());

                  } else
                    player.sendMessage("§cCommand block must have an command!");

                } else
                  player.sendMessage("§cYou need to have an command block in hand!");

              } else
                player.sendMessage("§cToo many arguments: /NPCCommand permission <permission>");

            } else
              player.sendMessage("§cFew arguments: /NPCCommand permission <permission>");

          } else
            player.sendMessage("§cYou don't have permission to do that!");

        } else
          menu(player);

      } else
        menu(player);

    }

    // Returning true in every case stops Bukkit from printing the plugin.yml usage text.
    return true;
  }

}
