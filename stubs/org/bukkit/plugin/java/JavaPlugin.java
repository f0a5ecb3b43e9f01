package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

// Stand-in for Bukkit's JavaPlugin. As the server's loader does, it has its server, plugin.yml, data folder
// (plugins/<name> in the server's folder) and config ready before the plug-in's own fields are set: config.yml
// in the data folder, with the jar's config.yml as its defaults.
public abstract class JavaPlugin implements Plugin {
	private final Server server = Server.current;
	private final PluginDescriptionFile description = new PluginDescriptionFile(resource("plugin.yml"));
	private final File dataFolder = new File(server.folder, "plugins/" + description.getName());
	private final File configFile = new File(dataFolder, "config.yml");
	private FileConfiguration config;

	private InputStream resource(String name) {
		return getClass().getClassLoader().getResourceAsStream(name);
	}

	public Server getServer() {
		return server;
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	/**
	 * Bukkit gives the jar actually loaded; this stub assumes plugins/<name>.jar.
	 */
	public File getFile() {
		return new File(dataFolder.getParentFile(), description.getName() + ".jar");
	}

	/**
	 * Bukkit gives a PluginLogger prefixing messages with the plug-in name; this is a plain
	 * Logger.
	 */
	public Logger getLogger() {
		return Logger.getLogger(description.getName());
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			try (InputStream defaults = resource("config.yml")) {
				config = new FileConfiguration(configFile.exists() ? FileConfiguration.read(new FileInputStream(configFile))
						: new LinkedHashMap<String, Object>(), FileConfiguration.read(defaults));
			} catch (IOException e) {
				// Bukkit logs a failed load and keeps empty settings; this stub throws.
				throw new IllegalStateException("Cannot load " + configFile, e);
			}
		}
		return config;
	}

	public void saveConfig() {
		try {
			getConfig().save(configFile);
		} catch (IOException e) {
			getLogger().log(Level.SEVERE, "Could not save config to " + configFile, e);
		}
	}

	public void saveDefaultConfig() {
		if (configFile.exists())
			return;
		dataFolder.mkdirs();
		try (InputStream in = resource("config.yml")) {
			Files.copy(in, configFile.toPath());
		} catch (IOException e) {
			getLogger().log(Level.SEVERE, "Could not save " + configFile, e);
		}
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
