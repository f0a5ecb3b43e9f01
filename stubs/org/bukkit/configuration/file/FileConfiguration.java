package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

// Stand-in for Bukkit's YAML FileConfiguration: a path that it does not hold is read from its defaults, and with
// copyDefaults on, saving writes the defaults it does not hold too. options() stands for its options object.
public class FileConfiguration extends ConfigurationSection {
	private final Map<String, Object> defaults;
	private boolean copyDefaults;

	public FileConfiguration(Map<String, Object> values, Map<String, Object> defaults) {
		super(values);
		this.defaults = defaults;
	}

	public static Map<String, Object> read(InputStream in) throws IOException {
		try (InputStream stream = in) {
			Object yaml = new Yaml().load(stream);
			return yaml instanceof Map ? withTextKeys((Map<?, ?>) yaml) : new LinkedHashMap<String, Object>();
		}
	}

	private static Map<String, Object> withTextKeys(Map<?, ?> yaml) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (Map.Entry<?, ?> entry : yaml.entrySet())
			map.put(entry.getKey().toString(), entry.getValue() instanceof Map ? withTextKeys((Map<?, ?>) entry.getValue()) : entry.getValue());
		return map;
	}

	@Override
	public Object get(String path) {
		Object value = super.get(path);
		return value == null ? new ConfigurationSection(defaults).get(path) : value;
	}

	public FileConfiguration options() {
		return this;
	}

	/**
	 * Here the flag only affects save. In Bukkit, copyDefaults on also makes getKeys and getValues
	 * include the defaults' keys.
	 */
	public FileConfiguration copyDefaults(boolean value) {
		copyDefaults = value;
		return this;
	}

	public void save(File file) throws IOException {
		file.getParentFile().mkdirs();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			new Yaml(options).dump(copyDefaults ? merge(defaults, map) : map, writer);
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> merge(Map<String, Object> defaults, Map<String, Object> values) {
		Map<String, Object> merged = new LinkedHashMap<String, Object>(defaults);
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			Object fallback = merged.get(entry.getKey());
			merged.put(entry.getKey(), fallback instanceof Map && entry.getValue() instanceof Map
					? merge((Map<String, Object>) fallback, (Map<String, Object>) entry.getValue()) : entry.getValue());
		}
		return merged;
	}
}
