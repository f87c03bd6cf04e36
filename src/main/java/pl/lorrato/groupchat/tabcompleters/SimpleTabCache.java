/*
 * Keeps one suggestion list per UUID together with the time it was stored, and hands back copies
 * only while the entry is younger than a time-to-live chosen by the caller. Callers store a list
 * with put, then read it back whole or filtered by prefix until it expires or is cleared.
 */
package pl.lorrato.groupchat.tabcompleters;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SimpleTabCache {

    private static class Cached {
        final List<String> base;
        final long ts;

        Cached(List<String> base, long ts) {
            this.base = base;
            this.ts = ts;
        }
    }

    private final Map<UUID, Cached> cache = new ConcurrentHashMap<>();

    public List<String> getIfFresh(UUID id, long ttlMillis) {
        Cached c = cache.get(id);
        if (c == null) return null;
        // An entry is stale once its age reaches ttlMillis. For example, an entry stored at 1000
        // with a ttl of 500 is returned at 1499 but not at 1500. Stale entries stay in the map
        // until they are replaced or cleared.
        if (System.currentTimeMillis() - c.ts >= ttlMillis) return null;
        // Returns a new list so the caller can change it without altering the cached one.
        return new ArrayList<>(c.base);
    }

    public List<String> getFilteredIfFresh(UUID id, String prefix, long ttlMillis) {
        List<String> base = getIfFresh(id, ttlMillis);
        if (base == null) return null;
        // A null or empty prefix returns the whole copy unfiltered.
        if (prefix == null || prefix.isEmpty()) return base;
        List<String> out = new ArrayList<>();
        String p = prefix.toLowerCase();
        for (String s : base) {
            if (s != null && s.toLowerCase().startsWith(p)) {
                out.add(s);
            }
        }
        return out;
    }

    public void put(UUID id, List<String> base) {
        // Stores a copy of the input, so later changes by the caller do not reach the cache. Each
        // put restarts the timestamp.
        cache.put(id, new Cached(new ArrayList<>(base), System.currentTimeMillis()));
    }

    public void clear() {
        cache.clear();
    }

    public void clearFor(UUID id) {
        cache.remove(id);
    }
}
