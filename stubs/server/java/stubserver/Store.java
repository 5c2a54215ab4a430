package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The server's in-memory state: the tables and objects of the data file. */
public final class Store {
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, JsonObject> objects = new HashMap<>();
    /** Uploaded files by their generated name. */
    final Map<String, byte[]> files = new HashMap<>();

    Store(Path dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : root.entrySet()) {
                if (e.getValue().isJsonArray()) {
                    List<JsonObject> rows = new ArrayList<>();
                    for (JsonElement row : e.getValue().getAsJsonArray()) {
                        rows.add(row.getAsJsonObject());
                    }
                    tables.put(e.getKey(), rows);
                } else if (e.getValue().isJsonObject()) {
                    objects.put(e.getKey(), e.getValue().getAsJsonObject());
                }
            }
        }
    }

    public synchronized List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public synchronized JsonObject obj(String name) {
        return objects.computeIfAbsent(name, k -> new JsonObject());
    }

    public synchronized JsonObject byId(String table, String id) {
        if (id == null) {
            return null;
        }
        for (JsonObject rec : table(table)) {
            if (rec.has("id") && !rec.get("id").isJsonNull() && id.equals(rec.get("id").getAsString())) {
                return rec;
            }
        }
        return null;
    }

    public synchronized JsonObject insert(String table, JsonObject rec) {
        List<JsonObject> rows = table(table);
        if (!rec.has("id")) {
            long max = 0;
            for (JsonObject row : rows) {
                try {
                    max = Math.max(max, Long.parseLong(row.get("id").getAsString()));
                } catch (RuntimeException notNumeric) {
                    // ids that are not numbers do not count
                }
            }
            rec.addProperty("id", String.valueOf(max + 1));
        }
        if (!rec.has("created_at")) {
            rec.addProperty("created_at", now());
        }
        rows.add(rec);
        return rec;
    }

    public String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public void log(String line) {
        System.out.println("[stubserver] " + line);
    }
}
