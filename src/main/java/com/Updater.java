/*
 * Fetches a project's file list from the servermods endpoint, takes the last entry's name as the
 * newest release and compares the text after its last " v" with the running plug-in's version. The
 * network call and the comparison both run in the constructor. The getters only return what it
 * stored.
 */
package com;

import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import org.bukkit.plugin.java.JavaPlugin;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Checks the servermods API for the project's newest file. The address is https://api.curseforge.com unless the
 * system property updater.address names another.
 */
public class Updater {
  public enum UpdateType {
    NO_DOWNLOAD
  }

  public enum UpdateResult {
    UPDATE_AVAILABLE, NO_UPDATE, FAIL_DBO
  }

  private UpdateResult result;
  private String latestName;

  public Updater(final JavaPlugin plugin, final int id, final File file, final UpdateType type, final boolean announce) {
    try {
      final URLConnection connection = new URL(System.getProperty("updater.address", "https://api.curseforge.com")
              + "/servermods/files?projectIds=" + id).openConnection();
      connection.setConnectTimeout(5000);
      connection.setReadTimeout(5000);
      final JSONArray files = (JSONArray) JSONValue.parseWithException(
              new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
      // The last array element counts as the newest. An empty array makes get(-1) throw, and that
      // ends in FAIL_DBO.
      latestName = (String) ((JSONObject) files.get(files.size() - 1)).get("name");
      final int at = latestName.lastIndexOf(" v");
      if (at < 0)
        throw new IllegalArgumentException("no version in " + latestName);
      // This is an exact string match. For "NPCCommand v9.9", at is 10 and the suffix "9.9"
      // differs from "1.6", so the result is UPDATE_AVAILABLE. An older file would count as an
      // update too.
      result = latestName.substring(at + 2).equals(plugin.getDescription().getVersion()) ? UpdateResult.NO_UPDATE
              : UpdateResult.UPDATE_AVAILABLE;
    } catch (final Exception e) {
      result = UpdateResult.FAIL_DBO;
      plugin.getLogger().warning("Could not check for updates: " + e);
    }
  }

  public UpdateResult getResult() {
    return result;
  }

  public String getLatestName() {
    return latestName;
  }
}
