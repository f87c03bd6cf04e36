/* Stand-in for the server host, not the real server API: written for this project so the plug-in can be built and run here. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

import standin.server.ConfigSection;
import standin.server.StandInServer;

/** A configuration read from and written to YAML text through SnakeYAML. */
public class YamlConfiguration extends ConfigSection {
    /**
     * Parses YAML with SnakeYAML's SafeConstructor into the ConfigSection tree, and writes it back
     * in block style with two-space indent and each header line prefixed by "# ". Whether defaults
     * are copied is read from options().
     */
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    public YamlConfiguration() {
    }

    public YamlConfigurationOptions options() {
        return options;
    }

    @Override
    protected boolean copyDefaults() {
        return options.copyDefaults();
    }

    /** Reads the file; a missing file gives an empty configuration, a broken one also a log line. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration c = new YamlConfiguration();
        if (!file.exists()) return c;
        try {
            c.load(file);
        } catch (IOException | InvalidConfigurationException e) {
            StandInServer.log("[Server] Cannot load " + file + ": " + e);
        }
        return c;
    }

    public void load(File file) throws IOException, InvalidConfigurationException {
        loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
    }

    public void loadFromString(String text) throws InvalidConfigurationException {
        Object data;
        try {
            data = new Yaml(new SafeConstructor(new LoaderOptions())).load(text);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException("invalid YAML: " + e.getMessage(), e);
        }
        clear();
        if (data instanceof Map) putAll((Map<?, ?>) data);
        else if (data != null) throw new InvalidConfigurationException("top level is not a map", null);
    }

    public String saveToString() {
        DumperOptions o = new DumperOptions();
        o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        o.setIndent(2);
        o.setWidth(4096);
        o.setAllowUnicode(true);
        StringBuilder sb = new StringBuilder();
        if (options.header() != null) {
            for (String line : options.header().split("\n", -1)) sb.append(line.isEmpty() ? "#" : "# " + line).append('\n');
        }
        Map<String, Object> map = toMap();
        if (!map.isEmpty()) sb.append(new Yaml(o).dump(map));
        return sb.toString();
    }

    public void save(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) Files.createDirectories(parent.toPath());
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }
}
