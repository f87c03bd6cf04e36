/* Stand-in for the server host, not the real server API: written for this project so the plug-in can be built and run here. */
package standin.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;

/** In-memory configuration tree behind YamlConfiguration; paths use '.' between keys. */
public class ConfigSection implements ConfigurationSection {
    /**
     * Each section keeps its own insertion-ordered map, and nested maps become child sections that
     * share one root. A single defaults tree on the root answers reads that miss, and is copied
     * into the values at toMap or getKeys only when copyDefaults() is true.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final ConfigSection root;
    private final String fullPath;
    private ConfigSection defaults; // only used on the root

    protected ConfigSection() {
        this.root = this;
        this.fullPath = "";
    }

    private ConfigSection(ConfigSection root, String fullPath) {
        this.root = root;
        this.fullPath = fullPath;
    }

    /** Whether defaults are copied into the values (the root's options decide). */
    protected boolean copyDefaults() {
        return false;
    }

    private static String join(String a, String b) {
        return a.isEmpty() ? b : a + "." + b;
    }

    protected void clear() {
        values.clear();
    }

    protected void putAll(Map<?, ?> map) {
        for (Map.Entry<?, ?> e : map.entrySet()) {
            String key = String.valueOf(e.getKey());
            values.put(key, wrap(key, e.getValue()));
        }
    }

    private Object wrap(String key, Object value) {
        if (value instanceof ConfigSection) value = ((ConfigSection) value).toMap();
        if (value instanceof Map) {
            ConfigSection s = new ConfigSection(root, join(fullPath, key));
            s.putAll((Map<?, ?>) value);
            return s;
        }
        if (value instanceof Collection && !(value instanceof List)) return new ArrayList<>((Collection<?>) value);
        return value;
    }

    private Object getOwn(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) return values.get(path);
        Object child = values.get(path.substring(0, dot));
        return child instanceof ConfigSection ? ((ConfigSection) child).getOwn(path.substring(dot + 1)) : null;
    }

    private void applyDefaults() {
        ConfigSection r = root;
        if (r.defaults == null || !r.copyDefaults()) return;
        for (String p : r.defaults.getKeys(true)) {
            Object v = r.defaults.getOwn(p);
            if (!(v instanceof ConfigSection) && r.getOwn(p) == null) r.set(p, v);
        }
    }

    /** Plain nested maps and lists, for dumping. */
    public Map<String, Object> toMap() {
        applyDefaults();
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            m.put(e.getKey(), v instanceof ConfigSection ? ((ConfigSection) v).toMap() : v);
        }
        return m;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        applyDefaults();
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            keys.add(e.getKey());
            if (deep && e.getValue() instanceof ConfigSection) {
                for (String k : ((ConfigSection) e.getValue()).getKeys(true)) keys.add(e.getKey() + "." + k);
            }
        }
        return keys;
    }

    @Override
    public boolean contains(String path) {
        return get(path) != null;
    }

    @Override
    public boolean isSet(String path) {
        // Defaults never count here, unlike Bukkit, where with copyDefaults on isSet also reports
        // paths found only in the defaults.
        return getOwn(path) != null;
    }

    @Override
    public Object get(String path) {
        return get(path, null);
    }

    @Override
    public Object get(String path, Object def) {
        if (path.isEmpty()) return this;
        Object v = getOwn(path);
        if (v != null) return v;
        ConfigSection d = root.defaults;
        if (d != null) {
            Object dv = d.getOwn(join(fullPath, path));
            if (dv != null) return dv;
        }
        return def;
    }

    @Override
    public void set(String path, Object value) {
        // A Map value becomes a child section through wrap, unlike Bukkit's set, which stores the
        // map as given.
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) values.remove(path);
            else values.put(path, wrap(path, value));
            return;
        }
        String head = path.substring(0, dot);
        Object child = values.get(head);
        if (!(child instanceof ConfigSection)) {
            if (value == null) return;
            child = new ConfigSection(root, join(fullPath, head));
            values.put(head, child);
        }
        ((ConfigSection) child).set(path.substring(dot + 1), value);
    }

    @Override
    public void addDefault(String path, Object value) {
        if (root.defaults == null) root.defaults = new ConfigSection();
        root.defaults.set(join(fullPath, path), value);
    }

    @Override
    public String getString(String path) {
        return getString(path, null);
    }

    @Override
    public String getString(String path, String def) {
        Object v = get(path);
        return v == null || v instanceof ConfigSection ? def : v.toString();
    }

    @Override
    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        Object v = get(path);
        return v instanceof Boolean ? (Boolean) v : def;
    }

    @Override
    public int getInt(String path, int def) {
        Object v = get(path);
        return v instanceof Number ? ((Number) v).intValue() : def;
    }

    @Override
    public long getLong(String path, long def) {
        Object v = get(path);
        return v instanceof Number ? ((Number) v).longValue() : def;
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        Object v = get(path);
        if (v instanceof List) {
            for (Object o : (List<?>) v) {
                if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) out.add(o.toString());
            }
        }
        return out;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        // A section found only in the defaults is returned from the defaults tree itself, unlike
        // Bukkit, which creates an empty own section.
        Object v = get(path);
        return v instanceof ConfigSection ? (ConfigSection) v : null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + toMap();
    }
}
