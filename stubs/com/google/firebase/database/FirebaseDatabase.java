// Stand-in for Firebase Realtime Database's FirebaseDatabase: one in-memory JSON-like tree per
// process, started from stubs/firebase-seed.json (read relative to the working directory, the
// project root under Maven) when that file is there. resetForTests() is for tests only: the SDK
// has no such method.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.ToNumberPolicy;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final String SEED_FILE = "stubs/firebase-seed.json";
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static FirebaseDatabase instance;

    /** Models map by their public, non-static, non-transient fields, as the SDK maps them. */
    static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes field) {
                    // Only public fields count; the real SDK's mapper also reads public getters
                    // and setters and honours @Exclude, neither of which happens here.
                    return !field.hasModifier(Modifier.PUBLIC);
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            })
            .create();

    /** Keys that are 32-bit integers come first in numeric order, then the rest as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Long ia = intKey(a);
            Long ib = intKey(b);
            if (ia != null && ib != null) {
                return ia.compareTo(ib);
            }
            if (ia != null || ib != null) {
                return ia != null ? -1 : 1;
            }
            return a.compareTo(b);
        }
    };

    // Every write replaces the maps on its path by new ones, so a snapshot can keep a node as it is.
    private Object root;
    private final Map<ValueEventListener, Query> valueListeners = new LinkedHashMap<>();
    private final Random random = new Random();
    private final int[] lastRandomChars = new int[12];
    private long lastPushTime;

    public static synchronized FirebaseDatabase getInstance() {
        // No FirebaseApp is needed here; the real getInstance() throws IllegalStateException while
        // the default FirebaseApp is not initialized.
        if (instance == null) {
            instance = new FirebaseDatabase();
            File seed = new File(SEED_FILE);
            if (seed.isFile()) {
                try (Reader reader = new FileReader(seed)) {
                    instance.root = toNode(JsonParser.parseReader(reader));
                } catch (IOException e) {
                    throw new IllegalStateException("Cannot read " + SEED_FILE, e);
                }
            }
        }
        return instance;
    }

    /** For tests only: the next getInstance() starts a new tree from the seed, with no listeners. */
    public static synchronized void resetForTests() {
        instance = null;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    synchronized Object read(String path) {
        Object node = root;
        for (String segment : segments(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return node;
    }

    /**
     * Writes each node (null removes) at its absolute path, then posts a delivery to every value
     * listener whose location is under or above one of those paths.
     */
    synchronized void write(Map<String, Object> nodesByPath) {
        for (Map.Entry<String, Object> entry : nodesByPath.entrySet()) {
            root = put(root, segments(entry.getKey()), 0, entry.getValue());
        }
        for (Map.Entry<ValueEventListener, Query> listener : valueListeners.entrySet()) {
            for (String path : nodesByPath.keySet()) {
                String at = listener.getValue().path;
                // A delivery goes out whenever the paths overlap, even if the data at the
                // listener's location is unchanged; the real SDK raises a value event only when
                // that data changes.
                if (at.isEmpty() || path.isEmpty() || at.equals(path) || at.startsWith(path + "/") || path.startsWith(at + "/")) {
                    deliver(listener.getValue(), listener.getKey(), false);
                    break;
                }
            }
        }
    }

    synchronized void listen(Query query, ValueEventListener listener, boolean once) {
        if (!once) {
            // One registration per listener: adding it on a second query replaces the first, and
            // unlisten matches the path only, where the real SDK keeps a registration for each
            // query.
            valueListeners.put(listener, query);
        }
        deliver(query, listener, once);
    }

    synchronized void unlisten(String path, ValueEventListener listener) {
        Query query = valueListeners.get(listener);
        if (query != null && query.path.equals(path)) {
            valueListeners.remove(listener);
        }
    }

    private void deliver(final Query query, final ValueEventListener listener, final boolean once) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean listening;
                synchronized (FirebaseDatabase.this) {
                    listening = valueListeners.get(listener) == query;
                }
                if (once || listening) {
                    listener.onDataChange(query.snapshot());
                }
            }
        });
    }

    /** A push key: 8 characters of time, then 12 random ones counted up within the same ms. */
    synchronized String nextPushKey() {
        long now = System.currentTimeMillis();
        boolean sameTime = now == lastPushTime;
        lastPushTime = now;
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        if (!sameTime) {
            for (int i = 0; i < 12; i++) {
                lastRandomChars[i] = random.nextInt(64);
            }
        } else {
            int i = 11;
            while (i >= 0 && lastRandomChars[i] == 63) {
                lastRandomChars[i--] = 0;
            }
            if (i >= 0) {
                lastRandomChars[i]++;
            }
        }
        for (int i = 0; i < 12; i++) {
            key[8 + i] = PUSH_CHARS.charAt(lastRandomChars[i]);
        }
        return new String(key);
    }

    static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] segments, int index, Object value) {
        if (index == segments.length) {
            return value;
        }
        TreeMap<String, Object> map = node instanceof TreeMap ? new TreeMap<>((TreeMap<String, Object>) node) : new TreeMap<String, Object>(KEY_ORDER);
        Object child = put(map.get(segments[index]), segments, index + 1, value);
        if (child == null) {
            map.remove(segments[index]);
        } else {
            map.put(segments[index], child);
        }
        return map.isEmpty() ? null : map;
    }

    /** A model, map, list or plain value as a tree node; ServerValue.TIMESTAMP becomes now. */
    static Object toNode(Object value) {
        return value == null ? null : toNode(GSON.toJsonTree(value));
    }

    private static Object toNode(JsonElement element) {
        if (element.isJsonPrimitive()) {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                return primitive.getAsBoolean();
            }
            if (primitive.isString()) {
                return primitive.getAsString();
            }
            BigDecimal number = primitive.getAsBigDecimal();
            try {
                return number.longValueExact();
            } catch (ArithmeticException e) {
                return number.doubleValue();
            }
        }
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (element.isJsonArray()) {
            for (int i = 0; i < element.getAsJsonArray().size(); i++) {
                putChild(map, String.valueOf(i), element.getAsJsonArray().get(i));
            }
        } else if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                putChild(map, entry.getKey(), entry.getValue());
            }
            if (map.size() == 1 && "timestamp".equals(map.get(".sv"))) {
                return System.currentTimeMillis();
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void putChild(Map<String, Object> map, String key, JsonElement element) {
        Object child = toNode(element);
        if (child != null) {
            map.put(key, child);
        }
    }

    /** A node as the SDK gives it: Map, List (for 0..n keys, as the SDK reads arrays), Long, Double, String or Boolean. */
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<?, ?> map = (Map<?, ?>) node;
        long max = -1;
        for (Object key : map.keySet()) {
            Long index = intKey((String) key);
            if (index == null || index < 0) {
                max = Long.MAX_VALUE;
                break;
            }
            max = Math.max(max, index);
        }
        if (max < 2L * map.size()) {
            List<Object> list = new ArrayList<>(Collections.nCopies((int) max + 1, null));
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                list.set(Integer.parseInt((String) entry.getKey()), toPlain(entry.getValue()));
            }
            return list;
        }
        Map<String, Object> plain = new HashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            plain.put((String) entry.getKey(), toPlain(entry.getValue()));
        }
        return plain;
    }

    /** Order of values: null, booleans, numbers, strings, then maps. */
    static int compareValues(Object a, Object b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB) {
            return rankA - rankB;
        }
        if (a instanceof Boolean) {
            return ((Boolean) a).compareTo((Boolean) b);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return 1;
        }
        if (value instanceof Number) {
            return 2;
        }
        return value instanceof String ? 3 : 4;
    }

    private static Long intKey(String key) {
        if (!key.matches("0|-?[1-9][0-9]{0,9}")) {
            return null;
        }
        long value = Long.parseLong(key);
        return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE ? value : null;
    }
}
