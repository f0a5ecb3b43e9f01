/*
 * Drives the plug-in end to end through ConsoleHost. Each test can write a config.yml into a
 * temporary server folder, then plays console lines such as "Steve left 1". It checks the printed
 * text, the files under plugins/NPCCommand and the messages caught from the root logger. The host
 * starts lazily on the first run() call, and stop() is what makes the plug-in save. tearDown stops
 * any host, shuts any local HTTP server and clears the static DorraDex.commands map. Tests that
 * need a config write it before their first run().
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import npccommand.NPCCommandUtil.NPCResult;

import org.bukkit.entity.Player;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import dorradex.DorraDex;
import host.ConsoleHost;

public class NPCCommandTest {
  /**
   * Shared by every test and never cleared. Assertions therefore use contains and never rely on
   * positions, since messages from earlier tests stay in the list.
   */
  private static final List<String> logs = new ArrayList<String>();

  static {
    // The handler sits on the root logger and keeps the raw message of each record it receives.
    // Parameters are not substituted.
    Logger.getLogger("").addHandler(new Handler() {
      @Override
      public void publish(final LogRecord record) {
        logs.add(record.getMessage());
      }

      @Override
      public void flush() {
      }

      @Override
      public void close() {
      }
    });
  }

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  /**
   * Collects everything players and the console print. run() drains it, so each call returns only
   * its own output.
   */
  private final ByteArrayOutputStream output = new ByteArrayOutputStream();
  private ConsoleHost host;
  private HttpServer files;

  // Starts the host on the first call; plays the lines and gives what they printed.
  private String run(final String... lines) throws Exception {
    // Built with Citizens present. A test that needs other settings assigns host itself before
    // calling run().
    if (host == null)
      host = new ConsoleHost(folder.getRoot(), new PrintStream(output, true, "UTF-8"), true);
    for (final String line : lines)
      host.run(line);
    final String printed = output.toString("UTF-8");
    // Resetting here keeps consecutive run() calls in one test from seeing each other's output.
    output.reset();
    return printed;
  }

  private void stop() {
    final ConsoleHost stopping = host;
    // Cleared before stopping so tearDown skips this host even if stop() throws. The next run()
    // then builds a fresh host that reads the saved files.
    host = null;
    stopping.stop();
  }

  @After
  public void tearDown() {
    if (host != null)
      stop();
    if (files != null)
      files.stop(0);
    // The map is static and outlives every host, so it is emptied to start each test clean.
    DorraDex.commands.clear();
  }

  private File file(final String name) {
    // file("") gives the data folder itself, which config() creates before writing.
    return new File(folder.getRoot(), "plugins/NPCCommand/" + name);
  }

  private String read(final String name) throws IOException {
    return new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8);
  }

  private void config(final String yaml) throws IOException {
    file("").mkdirs();
    Files.write(file("config.yml").toPath(), yaml.getBytes(StandardCharsets.UTF_8));
  }

  // Serves the file list for project 81139 and points the Updater at it.
  private void serve(final String list) throws IOException {
    // Port 0 lets the system pick a free port, which is read back below for the property.
    files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    files.createContext("/servermods/files", exchange -> {
      final byte[] body = list.getBytes(StandardCharsets.UTF_8);
      // Only the query projectIds=81139 gets status 200. Any other id gets 404, and on that status
      // HttpURLConnection.getInputStream throws.
      exchange.sendResponseHeaders("projectIds=81139".equals(exchange.getRequestURI().getQuery()) ? 200 : 404, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    files.start();
    // The property is never cleared, so later Updater constructions in this JVM keep this address
    // after the server stops.
    System.setProperty("updater.address", "http://127.0.0.1:" + files.getAddress().getPort());
  }

  @Test
  public void enableWritesDefaultConfig() throws Exception {
    run();
    // An exact match pins the saved defaults, including their key order and block style.
    assertEquals("Debug Mode: false\nAuto Updater: false\nNPC Data: {}\n", read("config.yml"));
  }

  @Test
  public void withoutCitizensDisablesItself() throws Exception {
    // With citizens false the plug-in is enabled without Citizens, and run() reuses this host.
    host = new ConsoleHost(folder.getRoot(), new PrintStream(output, true, "UTF-8"), false);
    assertTrue(logs.contains("[NPCCommand] - Disabling plugin because citizens not found! Have it been enabled?"));
    // Three lines print one message. The command is unknown once the plug-in is gone, and op and
    // the left click print nothing.
    assertEquals("Steve <- Unknown command.\n", run("Steve op", "Steve /npccommand set /a", "Steve left 1"));
  }

  @Test
  public void oldFormatIsConvertedToList() throws Exception {
    config("NPC Data:\n  4: /say old\n");
    assertTrue(run("Alex op", "Alex right 4").contains("Alex (op) chats: /say old"));
    assertTrue(logs.contains("[NPCCommand] NPC 4 converted data to new config format!"));
    // The key comes back quoted ('4') because the stub turns YAML keys into text, and SnakeYAML
    // quotes a string that looks like a number.
    assertTrue(read("config.yml").contains("'4':\n  - /say old\n"));
  }

  @Test
  public void stopSavesWhatTheNextStartRuns() throws Exception {
    // Alex has neither op nor npccommand.use, so the click is refused. stop() then writes the file
    // the next host reads.
    assertTrue(run("Steve op", "Steve /npccommand set /say hi &aall %name% %npcname%", "Steve left 1", "Alex right 1")
            .endsWith("Alex <- §cYou don't have enought permissions.\n"));
    stop();
    assertTrue(read("config.yml").contains("'1':\n  - /say hi &aall %name% %npcname%\n"));
    // &a becomes §a, %name% becomes the clicker and %npcname% becomes the NPC's name, which
    // ConsoleHost makes "npc" plus the id.
    assertEquals("Alex chats: /say hi §aall Alex npc1\n", run("Alex perm npccommand.use", "Alex right 1"));
  }

  @Test
  public void debugModeWritesLogs() throws Exception {
    config("Debug Mode: true\nNPC Data:\n  1: [/a]\n");
    run();
    stop();
    final String written = read("Logs.txt");
    assertTrue(written.contains("Enable") && written.contains("Loading 1 of 1") && written.contains("Disable") && written.contains("ID:1"));
  }

  @Test
  public void autoUpdaterLogsNewVersion() throws Exception {
    // The last entry, v9.9, is the newest and differs from the plug-in's 1.6, so it is logged.
    serve("[{\"name\":\"NPCCommand v1.6\"},{\"name\":\"NPCCommand v9.9\"}]");
    config("Auto Updater: true\n");
    run();
    assertTrue(logs.contains("New version available! NPCCommand v9.9"));
  }

  @Test
  public void updaterComparesNewestFileWithPluginVersion() throws Exception {
    run();
    // Now the last entry is v1.6, equal to the plug-in version, so the result is NO_UPDATE
    // although v9.9 is listed.
    serve("[{\"name\":\"NPCCommand v9.9\"},{\"name\":\"NPCCommand v1.6\"}]");
    Updater updater = new Updater(host.plugin, 81139, null, Updater.UpdateType.NO_DOWNLOAD, true);
    assertEquals(Updater.UpdateResult.NO_UPDATE, updater.getResult());
    files.stop(0);
    // Set to null so tearDown does not stop the server a second time. The next Updater cannot
    // connect and reports FAIL_DBO.
    files = null;
    updater = new Updater(host.plugin, 81139, null, Updater.UpdateType.NO_DOWNLOAD, true);
    assertEquals(Updater.UpdateResult.FAIL_DBO, updater.getResult());
  }

  @Test
  public void noOrUnknownArgumentShowsMenu() throws Exception {
    // Both lines print the menu, so "Commands:" occurs twice and the split gives 3 parts. The -1
    // limit keeps a trailing empty part.
    assertEquals(3, run("Steve /NPCCommand", "Steve /npccommand what").split("Commands:", -1).length);
  }

  @Test
  public void infoShowsVersion() throws Exception {
    assertTrue(run("Steve /npccommand info").contains("Plugin created by §6sample_author§b. Version : §61.6\n"));
    assertEquals("console <- §cOnly players can use this command.\n", run("console /npccommand info"));
  }

  @Test
  public void setGivesNamedCommandBlock() throws Exception {
    assertEquals("Steve <- §cYou don't have enought permissions.\n", run("Steve /npccommand set /a"));
    assertEquals("Steve <- §cFew arguments: /NPCCommand Set <Command>\n", run("Steve perm npccommand.set", "Steve /npccommand set"));
    // The words after set are joined with spaces into the block's display name, and the block has
    // no lore.
    assertTrue(run("Steve /npccommand set /say two words", "Steve hand").endsWith("Steve holds COMMAND, name /say two words, lore null\n"));
  }

  @Test
  public void getClearAndRemoveGiveMarkedBlocks() throws Exception {
    assertEquals("Steve holds AIR\n", run("Steve /npccommand clear", "Steve hand"));
    assertTrue(run("Steve /npccommand get").contains("You don't have permission to do that!"));
    assertTrue(run("Steve /npccommand remove /a").contains("You don't have permission to do that!"));
    assertEquals("Steve <- §cFew arguments: /NPCCommand Remove <Command to remove>\n", run("Steve op", "Steve /npccommand remove"));
    // The three marker blocks must fill slots 0 to 2, because the hand is read at each of those
    // slots. The remove marker keeps the command's case.
    final String out = run("Steve /npccommand get", "Steve /npccommand clear", "Steve /npccommand remove /say a", "Steve hand",
            "Steve hold 1", "Steve hand", "Steve hold 2", "Steve hand");
    assertTrue(out.contains("name %get%,") && out.contains("name %clear%,") && out.contains("name %remove%/say a,"));
  }

  @Test
  public void renameRenamesBlockInHand() throws Exception {
    assertTrue(run("Steve /npccommand rename /b").contains("You don't have permission to do that!"));
    assertEquals("Steve <- §cFew arguments: /NPCCommand Rename <New command>\n", run("Steve op", "Steve /npccommand rename"));
    // Rename with an empty hand prints nothing at all.
    assertEquals("", run("Steve /npccommand rename /b"));
    assertTrue(run("Steve /npccommand set /a", "Steve /npccommand rename /b c", "Steve hand").endsWith("renamed.\nSteve holds COMMAND, name /b c, lore null\n"));
  }

  @Test
  public void permissionSetsLoreOfBlockInHand() throws Exception {
    assertTrue(run("Steve /npccommand permission a.b").contains("You don't have permission to do that!"));
    final String out = run("Steve op", "Steve /npccommand permission a.b", "Steve /npccommand set /a", "Steve /npccommand permission",
            "Steve /npccommand permission a b", "Steve /npccommand permission A.b", "Steve hand");
    // The lore keeps the node as typed (A.b). The earlier call without a block in hand gave the
    // in-hand error.
    assertTrue(out.contains("You need to have an command block in hand!") && out.contains("§cFew arguments: /NPCCommand permission")
            && out.contains("§cToo many arguments") && out.endsWith("Permission add to command : §6/a\nSteve holds COMMAND, name /a, lore [A.b]\n"));
  }

  @Test
  public void leftClickEditsNpcCommands() throws Exception {
    assertEquals("Steve <- §cYou don't have permission to do that!\n", run("Steve left 1"));
    // When the block is assigned, its permission is joined to the command with %;%.
    assertTrue(run("Steve op", "Steve /npccommand set /b", "Steve /npccommand permission p", "Steve left 1")
            .endsWith("Command §e/b%;%p§a assigned to NPC §e1§a.\n"));
    assertTrue(run("Steve /npccommand get", "Steve hold 1", "Steve left 1", "Steve hand")
            .endsWith("name §aNPC ID: §61, lore [§aCommands in the npc : , §6/b%;%p]\n"));
    // The used get block was renamed to the NPC info shown above, so another click finds no
    // command in it.
    assertEquals("Steve <- §cThe block must have an command.\n", run("Steve left 1"));
    assertTrue(run("Steve /npccommand remove /b%;%p", "Steve hold 2", "Steve left 1", "Steve left 1")
            .endsWith("Command §6/b%;%p §a removed from NPC §61\nSteve <- §cNPC §61 §cdoes not contain the command §6/b%;%p\n"));
    assertTrue(run("Steve /npccommand set /c", "Steve hold 3", "Steve left 1", "Steve /npccommand clear", "Steve hold 4", "Steve left 1")
            .endsWith("All commands removed successfully from §61§a!\n"));
    assertTrue(run("Steve /npccommand get", "Steve hold 5", "Steve left 1").endsWith("Steve <- §aThis NPC don't have any command.\n"));
  }

  @Test
  public void rightClickRunsCommands() throws Exception {
    // %op% makes the line run as op although Alex is not. %;%need.it guards a command by that
    // node, which is stripped before running.
    config("NPC Data:\n  2: ['&ahi %name% at %npcname%', '%op%/op only', '/guarded%;%need.it']\n");
    assertEquals("Alex <- §cYou don't have enought permissions.\n", run("Alex right 2"));
    assertEquals("Alex chats: §ahi Alex at npc2\nAlex (op) chats: /op only\n", run("Alex perm npccommand.use", "Alex right 2"));
    assertTrue(run("Alex perm need.it", "Alex right 2").endsWith("Alex chats: /guarded\n"));
  }

  @Test
  public void despawnRemovesNpcFromConfig() throws Exception {
    config("NPC Data:\n  1: [/a]\n  2: [/b]\n");
    // Only an outright removal deletes the entry, and the file is written without stop(). A chunk
    // unload keeps the entry.
    run("despawn 1", "despawn 2 CHUNK_UNLOAD");
    assertTrue(!read("config.yml").contains("'1'") && read("config.yml").contains("'2'"));
  }

  @Test
  public void dorraDexCommandsAreRunAndSaved() throws Exception {
    run();
    DorraDex.addCommandNPC(2, "/say API", null);
    // The API lowercases the command (/say API becomes /say api). stop() later saves it like a
    // clicked one.
    assertEquals("Alex (op) chats: /say api\n", run("Alex op", "Alex right 2"));
    stop();
    assertTrue(read("config.yml").contains("'2':\n  - /say api\n"));
  }

  @Test
  public void dorraDexReadsAndChangesClickedCommands() throws Exception {
    run("Steve op", "Steve /npccommand set /a", "Steve left 1", "Steve /npccommand set /b", "Steve hold 1", "Steve left 1");
    assertEquals(Arrays.asList("/a", "/b"), DorraDex.getNPCCommands(1));
    // Matching ignores case, so /A removes the stored /a and the second call finds nothing.
    assertEquals(NPCResult.SUCCESS, DorraDex.removeCommandNPC(1, "/A"));
    assertEquals(NPCResult.NO_COMMAND_FOUND, DorraDex.removeCommandNPC(1, "/a"));
    assertEquals("Steve (op) chats: /b\n", run("Steve right 1"));
    DorraDex.removeAllNPCCommands(1);
    assertEquals("", run("Steve right 1"));
  }

  @Test
  public void dorraDexItemCalls() throws Exception {
    // This Player comes from no host and prints into the same buffer. The item calls here work on
    // its inventory alone.
    final Player player = new Player("Steve", new PrintStream(output));
    assertFalse(DorraDex.addPermission(player, "a.b") || DorraDex.isCommandBlockInHand(player) || DorraDex.hasCommandInCommandBlock(player));
    assertNull(DorraDex.getCommandInItem(player));
    DorraDex.giveCommandBlock(player, "/Say X");
    // The command stored in the block is lowercased.
    assertEquals("/say x", DorraDex.getCommandInItem(player));
    assertNull(DorraDex.getPermissionInCommandBlock(player));
    assertTrue(DorraDex.addPermission(player, "A.B"));
    // The permission is lowercased too (A.B becomes a.b).
    assertEquals("a.b", DorraDex.getPermissionInCommandBlock(player));
  }

  @Test(timeout = 10000)
  public void stopEndsAndSavesEveryNpc() throws Exception {
    // The key x is not a number. The assertion expects it saved unchanged next to the new entry
    // for NPC 0.
    config("NPC Data:\n  x: [/x]\n");
    run("Steve op", "Steve /npccommand set /zero", "Steve left 0");
    stop();
    assertTrue(read("config.yml").contains("'0':\n  - /zero\n") && read("config.yml").contains("x:\n  - /x\n"));
  }
}
