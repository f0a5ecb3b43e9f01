package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

// Stand-in for Bukkit's PluginDescriptionFile: plugin.yml read.
public class PluginDescriptionFile {
	private final Map<String, Object> yaml;

	/**
	 * Unlike Bukkit, this stub checks no required keys such as name or main.
	 */
	public PluginDescriptionFile(InputStream in) {
		yaml = new Yaml().load(in);
	}

	public String getName() {
		return (String) yaml.get("name");
	}

	public String getVersion() {
		return yaml.get("version").toString();
	}

	public String getMain() {
		return (String) yaml.get("main");
	}

	@SuppressWarnings("unchecked")
	public Map<String, Object> getCommands() {
		return (Map<String, Object>) yaml.get("commands");
	}
}
