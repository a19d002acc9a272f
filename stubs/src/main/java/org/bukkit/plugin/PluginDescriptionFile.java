// Stand-in for the Minecraft server's API: a plugin's plugin.yml, read as "key: value" lines.
package org.bukkit.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PluginDescriptionFile {
	private final Properties yml = new Properties();

	public PluginDescriptionFile(InputStream in) throws IOException {
		// Parsed as Java properties, not YAML as in Bukkit.
		yml.load(in);
	}

	public String getName() { return yml.getProperty("name"); }
	public String getVersion() { return yml.getProperty("version"); }
	public String getMain() { return yml.getProperty("main"); }
}
