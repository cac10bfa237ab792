/*
 * STAND-IN: part of the replacement of the restaurant's server (SierraAPI, http://<ip>/api/), which
 * this project does not have. It is not the real server; it only answers what the tablet app asks.
 *
 * Seed: reads seed.json and expands its compact notations into the JSON the app expects.
 *  - {"$vec": n, "on": [i, ...], "at": {"53": "002000000000"}} anywhere in the seed becomes a string
 *    of n '0' with '1' at each index of "on" and the given text written from each index of "at".
 *  - "$today" as a string value becomes today's date (yyyy-MM-dd).
 *  - PLUs get "pluDefaults" under them, and "price" sets precio1..precio9 that are not given.
 *  - Boards are lists of PLU ids laid out "cols" to a row; each becomes a BoardTestObjectv2.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;

final class Seed {

    private Seed() {
    }

    /** Where the seed came from, for the start-up message. */
    static String lastSource = "";

    /**
     * Looks for the seed in the file named by system property stub.seed, else stubs/server/seed.json
     * under the working directory, else seed.json in the working directory, else the classpath
     * resource /seed.json.
     */
    static JsonObject load() {
        String prop = System.getProperty("stub.seed");
        if (prop != null && !prop.isEmpty()) {
            return readFile(Paths.get(prop));
        }
        for (String candidate : new String[] {"stubs/server/seed.json", "seed.json"}) {
            Path p = Paths.get(candidate);
            if (Files.isRegularFile(p)) {
                return readFile(p);
            }
        }
        InputStream in = Seed.class.getResourceAsStream("/seed.json");
        if (in == null) {
            throw new IllegalStateException("seed.json not found: set -Dstub.seed=<path>, run from the project"
                    + " root (stubs/server/seed.json) or put seed.json on the classpath");
        }
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            lastSource = "classpath:/seed.json";
            return expand(JsonParser.parseReader(r)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read classpath seed.json", e);
        }
    }

    private static JsonObject readFile(Path p) {
        try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
            lastSource = p.toAbsolutePath().normalize().toString();
            return expand(JsonParser.parseReader(r)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed " + p.toAbsolutePath(), e);
        }
    }

    /** Expands every {"$vec": ...} and "$today" in the tree. */
    static JsonElement expand(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("$vec")) {
                return new JsonPrimitive(vec(o));
            }
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> m : o.entrySet()) {
                out.add(m.getKey(), expand(m.getValue()));
            }
            return out;
        }
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                out.add(expand(x));
            }
            return out;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && "$today".equals(e.getAsString())) {
            return new JsonPrimitive(LocalDate.now().toString());
        }
        return e;
    }

    private static String vec(JsonObject o) {
        char[] v = new char[o.get("$vec").getAsInt()];
        java.util.Arrays.fill(v, '0');
        if (o.has("on")) {
            for (JsonElement i : o.getAsJsonArray("on")) {
                v[i.getAsInt()] = '1';
            }
        }
        if (o.has("at")) {
            for (Map.Entry<String, JsonElement> m : o.getAsJsonObject("at").entrySet()) {
                String text = m.getValue().getAsString();
                text.getChars(0, text.length(), v, Integer.parseInt(m.getKey()));
            }
        }
        return new String(v);
    }

    /** Catalog of PLUs by id: defaults first, then the entry; "price" fills the missing prices. */
    static Map<String, JsonObject> plus(JsonObject seed) {
        JsonObject defaults = seed.has("pluDefaults") ? seed.getAsJsonObject("pluDefaults") : new JsonObject();
        Map<String, JsonObject> out = new LinkedHashMap<>();
        for (JsonElement e : seed.getAsJsonArray("plus")) {
            JsonObject entry = e.getAsJsonObject();
            JsonObject plu = new JsonObject();
            plu.addProperty("id", entry.get("id").getAsString());
            for (Map.Entry<String, JsonElement> m : defaults.entrySet()) {
                plu.add(m.getKey(), m.getValue().deepCopy());
            }
            double price = entry.has("price") ? entry.get("price").getAsDouble() : 0.0;
            for (Map.Entry<String, JsonElement> m : entry.entrySet()) {
                if (!m.getKey().equals("price")) {
                    plu.add(m.getKey(), m.getValue().deepCopy());
                }
            }
            for (int i = 1; i <= 9; i++) {
                String k = "precio" + i;
                plu.addProperty(k, entry.has(k) ? entry.get(k).getAsDouble() : price);
            }
            if (!plu.has("nombre_corto")) {
                plu.add("nombre_corto", plu.get("nombre_largo"));
            }
            // An absent tabla_sig would keep the app's default "" ("has a next board"): send null.
            if (!plu.has("tabla_sig")) {
                plu.add("tabla_sig", JsonNull.INSTANCE);
            }
            out.put(plu.get("id").getAsString(), plu);
        }
        return out;
    }

    /**
     * Boards by id, as the lists of BoardTestObjectv2 that tableros/android/{id} returns. Buttons
     * fill a 10 x 10 grid "cols" to a row (default 6), one cell each, weights 1.
     */
    static Map<String, JsonArray> boards(JsonObject seed, Map<String, JsonObject> plus) {
        JsonObject colors = seed.has("boardColors") ? seed.getAsJsonObject("boardColors") : new JsonObject();
        String normal = colors.has("default") ? colors.get("default").getAsString() : "#1E88E5";
        String function = colors.has("function") ? colors.get("function").getAsString() : normal;
        Map<String, JsonArray> out = new LinkedHashMap<>();
        int boardIndex = 0;
        for (Map.Entry<String, JsonElement> b : seed.getAsJsonObject("boards").entrySet()) {
            boardIndex++;
            String boardId = b.getKey();
            JsonObject def = b.getValue().getAsJsonObject();
            int cols = def.has("cols") ? def.get("cols").getAsInt() : 6;
            JsonArray cells = new JsonArray();
            JsonArray buttons = def.getAsJsonArray("buttons");
            for (int i = 0; i < buttons.size(); i++) {
                JsonElement be = buttons.get(i);
                String pluId;
                String label = null;
                if (be.isJsonObject()) {
                    pluId = be.getAsJsonObject().get("plu").getAsString();
                    if (be.getAsJsonObject().has("label")) {
                        label = be.getAsJsonObject().get("label").getAsString();
                    }
                } else {
                    pluId = be.getAsString();
                }
                JsonObject plu = plus.get(pluId);
                if (plu == null) {
                    throw new IllegalStateException("board " + boardId + ": unknown PLU " + pluId);
                }
                if (label == null) {
                    label = plu.get("nombre_corto").getAsString();
                }
                int row = i / cols;
                int column = i % cols;
                if (row >= 10 || column >= 10) {
                    throw new IllegalStateException("board " + boardId + " does not fit a 10 x 10 grid");
                }
                JsonObject item = new JsonObject();
                item.addProperty("id", boardId + "-" + (i + 1));
                item.addProperty("tablero_id", boardId);
                item.addProperty("boton", String.valueOf(i + 1));
                item.addProperty("color", 0);
                item.addProperty("plu_id", pluId);
                item.add("plu_vista", plu.deepCopy());
                item.addProperty("nombre", label);
                item.add("nombre_corto", plu.get("nombre_corto").deepCopy());
                item.add("nombre_largo", plu.get("nombre_largo").deepCopy());
                item.addProperty("img", "");

                JsonObject cell = new JsonObject();
                cell.addProperty("id", boardIndex * 100 + i + 1);
                cell.addProperty("row_span", 1);
                cell.addProperty("column_span", 1);
                cell.addProperty("row", row);
                cell.addProperty("column", column);
                cell.addProperty("has_item", true);
                cell.add("item_aspecto", item);
                cell.addProperty("view_type", 2);
                cell.addProperty("column_weight", 1.0f);
                cell.addProperty("row_weight", 1.0f);
                boolean isFunction = pluId.startsWith("88") || pluId.startsWith("89");
                cell.addProperty("color_image", isFunction ? function : normal);
                cell.addProperty("letra_negrita", isFunction);
                cell.addProperty("letra_blanca", true);
                cell.addProperty("tamanio_letra", 14);
                cells.add(cell);
            }
            out.put(boardId, cells);
        }
        return out;
    }

    static String str(JsonObject o, String key, String def) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsString();
    }

    static int integer(JsonObject o, String key, int def) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsInt();
    }

    static double dbl(JsonObject o, String key, double def) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsDouble();
    }
}
