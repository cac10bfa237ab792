/*
 * STAND-IN: part of the replacement of the restaurant's server (SierraAPI, http://<ip>/api/), which
 * this project does not have. It is not the real server; it only answers what the tablet app asks.
 *
 * State: the data of one server run (accounts, order lines, print counts, sessions), made fresh
 * from the seed at each start. Every answer is computed from it; every method runs under the
 * server's lock.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds the mutable data behind the replies. The constructor builds the PLU catalog and boards
 * through Seed, indexes employees by id and accounts by id, and turns the seed's order lines into
 * Cardex rows. Endpoint methods answer with a Reply (status plus JSON body), and request faults
 * come back as 4xx replies with a message. A faulty seed instead throws while the State is being
 * built, for example an unknown PLU.
 */
final class State {

    /** JSON keys = property names of the app's Account class (it has no @SerializedName). */
    static final class Account {
        /**
         * Key in accounts; openAccount assigns it from nextAccountId.
         */
        int id;
        String accountNum;
        String accountName;
        String openerEmployeeNumber;
        String date;
        String hour;
        int personsNum;
        int notesNum;
        String pos;
        int location;
        /**
         * active() counts any value other than 1 as open, so an account made by openAccount (field
         * left at 0) is open. No method here sets it, so only seeded accounts can be closed this
         * way.
         */
        int estadoAbierto;
        /**
         * Set only by changeStatus, from the form's status; it is 0 when that field is absent or
         * not a number.
         */
        int estadoEnUso;
        int estadoWeb;
        /**
         * Raised by one on each print call; checkPrintTimes returns it inside the account.
         */
        int numImpresiones;
        /** Sale type sent by cuenta/abrir (tipo_cuenta); the app does not read it back. */
        int tipoCuenta;
    }

    /** JSON keys = @SerializedName of the app's Cardex. */
    static final class Cardex {
        int id;
        /**
         * The owning account's numeric id as text; cardexOf, line and close match on it, while
         * cuenta_id carries the account number.
         */
        String cuenta_perteneciente;
        String hora;
        String fecha;
        String pos;
        String nombre_largo;
        String nombre_corto;
        double uni;
        /**
         * Set to uni * can when the line is made, e.g. can 2 at uni 45.5 gives 91.0; voiding
         * leaves it unchanged.
         */
        double sub;
        String cuenta_id;
        String not;
        /**
         * "." for a live line; voidLine sets it to "V".
         */
        String sta_env;
        String cancelado_gerente;
        String hora_cancelado;
        String plu_id;
        double iva;
        String vod;
        /**
         * Seed lines copy the catalog PLU, and lines from ordenarCuenta get linePlu's object,
         * which is never null.
         */
        JsonObject plu;
        double can;
        /** Cancel reason (motivoCan / mot_can); not in the app's model. */
        String mot_can;
    }

    /** An HTTP status and its JSON body. */
    static final class Reply {
        final int code;
        final JsonElement body;

        Reply(int code, JsonElement body) {
            this.code = code;
            this.body = body;
        }
    }

    /**
     * Hours are kept as 24-hour text, e.g. 14:05.
     */
    private static final DateTimeFormatter HOUR = DateTimeFormatter.ofPattern("HH:mm");

    private final Gson gson;
    private final JsonObject seed;
    /**
     * Catalog by PLU id, already filled with defaults and prices; replies send deep copies, so
     * changing a reply's JSON leaves the catalog intact.
     */
    private final Map<String, JsonObject> plus;
    private final Map<String, JsonArray> boards;
    private final Map<String, JsonObject> employees = new LinkedHashMap<>();
    /**
     * Sorted by id, so lastKey gives the highest id and every listing comes out in id order.
     */
    private final TreeMap<Integer, Account> accounts = new TreeMap<>();
    private final List<Cardex> cardex = new ArrayList<>();
    /** employee number -> POS of the open session (empleado/login). */
    private final Map<String, String> sessions = new LinkedHashMap<>();
    /**
     * Only grows: close does not give an id back, so a closed account's id is never handed out
     * again in this run.
     */
    private int nextAccountId;
    private int nextCardexId;
    private int nextPrintJob;

    State(JsonObject seed, Gson gson) {
        this.gson = gson;
        this.seed = seed;
        this.plus = Seed.plus(seed);
        this.boards = Seed.boards(seed, plus);
        for (JsonElement e : seed.getAsJsonArray("employees")) {
            employees.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("accounts")) {
            Account a = gson.fromJson(e, Account.class);
            accounts.put(a.id, a);
        }
        for (JsonElement e : seed.getAsJsonArray("cardex")) {
            // Accounts are loaded first because seedLine looks up each line's account; a line's
            // cuenta must be a seeded account id.
            cardex.add(seedLine(e.getAsJsonObject()));
        }
        // Continues after the highest seeded id: seeded ids 3 and 7 give 8; with no seeded
        // accounts it starts at 1.
        nextAccountId = accounts.isEmpty() ? 1 : accounts.lastKey() + 1;
        // Same rule for order lines: seeded line ids 1, 2 and 9 give 10; none gives 1.
        nextCardexId = cardex.stream().mapToInt(c -> c.id).max().orElse(0) + 1;
        nextPrintJob = 1;
    }

    /** A seed line names its account and PLU; the rest is filled from them. */
    private Cardex seedLine(JsonObject s) {
        Cardex c = new Cardex();
        c.id = s.get("id").getAsInt();
        Account a = accounts.get(s.get("cuenta").getAsInt());
        JsonObject plu = pluOrThrow(s.get("plu").getAsString());
        c.cuenta_perteneciente = String.valueOf(a.id);
        c.cuenta_id = a.accountNum;
        c.fecha = a.date;
        c.pos = a.pos;
        c.hora = Seed.str(s, "hora", a.hour);
        c.plu_id = plu.get("id").getAsString();
        c.nombre_largo = Seed.str(s, "nombre_largo", plu.get("nombre_largo").getAsString());
        c.nombre_corto = Seed.str(s, "nombre_corto", plu.get("nombre_corto").getAsString());
        c.can = Seed.dbl(s, "can", 1.0);
        // The unit price defaults to the PLU's precio1, so can 2 at precio1 30.0 gives sub 60.0.
        c.uni = Seed.dbl(s, "uni", plu.get("precio1").getAsDouble());
        c.sub = c.uni * c.can;
        c.not = Seed.str(s, "not", "1");
        // Seed lines are always marked as sent, whatever the seed says.
        c.sta_env = "1";
        c.iva = ivaRate(Seed.integer(plu, "tablaIva", 1));
        c.vod = Seed.str(s, "vod", ".");
        c.plu = plu.deepCopy();
        return c;
    }

    private JsonObject pluOrThrow(String id) {
        JsonObject p = plus.get(id);
        if (p == null) {
            throw new IllegalStateException("seed: unknown PLU " + id);
        }
        return p;
    }

    private static double ivaRate(int tablaIva) {
        // A tablaIva of 1 gives 0.16 and every other value gives 0; seed lines default to 1 when
        // the PLU lacks it, while ordered lines default to 0.
        return tablaIva == 1 ? 0.16 : 0.0;
    }

    // ---- helpers ---------------------------------------------------------------------------

    static Reply ok(JsonElement body) {
        return new Reply(200, body);
    }

    static Reply error(int code, String message) {
        // Error bodies are {"message": text} under the given status.
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        return new Reply(code, o);
    }

    private JsonElement json(Object o) {
        return gson.toJsonTree(o);
    }

    private static String now() {
        return LocalTime.now().format(HOUR);
    }

    /** Digits compare as numbers ("12" = "000012"); anything else trimmed, case-insensitive. */
    private static String normalize(String number) {
        // Examples: " 000120 " becomes "120", "000" becomes "0", " a12 " becomes "A12" and null
        // becomes "".
        String t = number == null ? "" : number.trim();
        if (!t.isEmpty() && t.chars().allMatch(Character::isDigit)) {
            String s = t.replaceFirst("^0+", "");
            return s.isEmpty() ? "0" : s;
        }
        return t.toUpperCase();
    }

    private static boolean active(Account a) {
        return a.estadoAbierto != 1;
    }

    private Account account(String id) {
        // Text that is not an integer gives null, just as an unknown id does, so callers answer
        // 404 in both cases.
        try {
            return accounts.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Reply noAccount(String id) {
        return error(404, "Cuenta no encontrada: " + id);
    }

    private JsonArray accountList(List<Account> list) {
        JsonArray out = new JsonArray();
        for (Account a : list) {
            out.add(json(a));
        }
        return out;
    }

    private List<Account> accountsOf(String employee) {
        List<Account> out = new ArrayList<>();
        for (Account a : accounts.values()) {
            // The opener is matched only after trimming, without normalize, so "07" and "7" are
            // different employees here, unlike account numbers.
            if (active(a) && a.openerEmployeeNumber != null && a.openerEmployeeNumber.trim().equals(employee.trim())) {
                out.add(a);
            }
        }
        return out;
    }

    // ---- general ---------------------------------------------------------------------------

    JsonObject seed() {
        return seed;
    }

    Map<String, String> sessions() {
        // A copy: changing it does not touch the state, and later logins do not show up in it.
        return new LinkedHashMap<>(sessions);
    }

    Reply parametrosGenerales() {
        // Copies so that nothing done to a reply can alter the seed.
        return ok(seed.getAsJsonArray("parametrosGenerales").deepCopy());
    }

    Reply serverState() {
        return ok(new JsonPrimitive(true));
    }

    /** GET terminal/{id}: the seed's terminal, or one of "terminalVecs" (its vector under that id); else 404. */
    Reply terminal(String id) {
        // With terminalVecs holding "2" and a seed terminal whose id is "1", ids 1 and 2 answer
        // and 3 gives 404; id 2 comes back with its own vec.
        JsonObject t = seed.getAsJsonObject("terminal").deepCopy();
        JsonObject vecs = seed.getAsJsonObject("terminalVecs");
        if (vecs != null && vecs.has(id)) {
            t.addProperty("id", id);
            t.add("vec", vecs.get(id).deepCopy());
        } else if (!Seed.str(t, "id", "").equals(id)) {
            return error(404, "Terminal no encontrada: " + id);
        }
        return ok(t);
    }

    Reply motivosCancelacion() {
        return ok(seed.getAsJsonArray("cancelReasons").deepCopy());
    }

    Reply tiposVenta() {
        return ok(seed.getAsJsonArray("saleTypes").deepCopy());
    }

    Reply reservacion(String number) {
        for (JsonElement e : seed.getAsJsonArray("reservations")) {
            JsonObject r = e.getAsJsonObject();
            // Compared after normalize, so reservation "0042" is found by "42"; the first match in
            // seed order wins.
            if (normalize(r.get("num_res").getAsString()).equals(normalize(number))) {
                return ok(r.deepCopy());
            }
        }
        return error(404, "Sin reservación para " + number);
    }

    // ---- employees -------------------------------------------------------------------------

    Reply empleado(String id) {
        JsonObject e = employees.get(id.trim());
        return e == null ? error(404, "El empleado " + id + " no existe") : ok(e.deepCopy());
    }

    Reply login(Map<String, String> form) {
        String num = form.getOrDefault("num_empleado", "").trim();
        JsonObject e = employees.get(num);
        if (e == null) {
            return error(404, "El empleado " + num + " no existe");
        }
        // Records the POS, or replaces an earlier one for the same employee; an absent pos is
        // stored as "". An unknown number has already returned, so it records nothing.
        sessions.put(num, form.getOrDefault("pos", ""));
        return ok(e.deepCopy());
    }

    Reply logout(Map<String, String> form) {
        String num = form.getOrDefault("num_empleado", "").trim();
        // The session is dropped first, whether or not the employee exists.
        sessions.remove(num);
        JsonObject e = employees.get(num);
        if (e != null) {
            return ok(e.deepCopy());
        }
        // An unknown employee still gets 200, with a small id and message object in place of the
        // employee record.
        JsonObject o = new JsonObject();
        o.addProperty("id", num);
        o.addProperty("message", "Sesión cerrada");
        return ok(o);
    }

    // ---- accounts --------------------------------------------------------------------------

    Reply accountsByWaiter(String employee) {
        return ok(accountList(accountsOf(employee)));
    }

    Reply allOpenAccounts() {
        List<Account> list = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (active(a)) {
                list.add(a);
            }
        }
        return ok(accountList(list));
    }

    Reply countByEmployee(String employee) {
        return ok(new JsonPrimitive(accountsOf(employee).size()));
    }

    Reply accountById(String id) {
        Account a = account(id);
        return a == null ? noAccount(id) : ok(json(a));
    }

    Reply accountByNumber(String number) {
        String n = normalize(number);
        Account found = null;
        for (Account a : accounts.values()) {
            // Among accounts whose numbers normalize alike, the lowest id wins unless a later one
            // is active while the current pick is not. For example, ids 3 (estadoAbierto 1) and 5
            // (open), both numbered 12, give 5.
            if (normalize(a.accountNum).equals(n) && (found == null || (active(a) && !active(found)))) {
                found = a;
            }
        }
        return found == null ? error(404, "Cuenta no encontrada: " + number) : ok(json(found));
    }

    /**
     * Highest all-digit account number plus one, padded to six digits: "000012", "45" and "MESA1"
     * give "000046". Numbers of 18 digits or more are skipped, which keeps Long.parseLong in
     * range, and a result over six digits is not cut. Closed accounts have been removed and do not
     * count.
     */
    private String nextFolio() {
        long max = 0;
        for (Account a : accounts.values()) {
            String t = a.accountNum == null ? "" : a.accountNum.trim();
            if (!t.isEmpty() && t.length() < 18 && t.chars().allMatch(Character::isDigit)) {
                max = Math.max(max, Long.parseLong(t));
            }
        }
        return String.format("%06d", max + 1);
    }

    Reply automaticFolio() {
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        o.addProperty("folio", nextFolio());
        return ok(o);
    }

    Reply openAccount(Map<String, String> form) {
        String number = form.getOrDefault("num_cuenta", "").trim();
        String employee = form.getOrDefault("num_empleado", "").trim();
        if (number.isEmpty()) {
            return error(400, "Falta el número de cuenta");
        }
        for (Account a : accounts.values()) {
            // A number that normalizes like an open account's is refused: "7" against an open
            // "000007" gives 409. An account with estadoAbierto 1 does not block it.
            if (active(a) && normalize(a.accountNum).equals(normalize(number))) {
                return error(409, "La cuenta " + number + " ya existe");
            }
        }
        Account a = new Account();
        a.id = nextAccountId++;
        a.accountNum = number;
        a.accountName = form.getOrDefault("nombre_cuenta", "");
        a.openerEmployeeNumber = employee;
        a.date = LocalDate.now().toString();
        a.hour = now();
        // Missing or non-numeric counts default to 1 person and 1 note.
        a.personsNum = parseInt(form.get("num_personas"), 1);
        a.notesNum = parseInt(form.get("num_notas"), 1);
        // The form's pos wins; without one, the opener's POS from login is used, else "".
        a.pos = form.getOrDefault("pos", sessions.getOrDefault(employee, ""));
        // The location comes from the seed terminal's loc, 1 when absent.
        a.location = Seed.integer(seed.getAsJsonObject("terminal"), "loc", 1);
        // -1 marks an absent or non-numeric tipo_cuenta.
        a.tipoCuenta = parseInt(form.get("tipo_cuenta"), -1);
        accounts.put(a.id, a);
        return ok(json(a));
    }

    private static int parseInt(String s, int def) {
        if (s == null || s.trim().isEmpty()) {
            return def;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    Reply rename(String id, Map<String, String> form) {
        Account a = account(id);
        if (a == null) {
            return noAccount(id);
        }
        // A form without name clears the name to "".
        a.accountName = form.getOrDefault("name", "");
        return ok(json(a));
    }

    Reply changeStatus(String id, Map<String, String> form) {
        Account a = account(id);
        if (a == null) {
            return noAccount(id);
        }
        a.estadoEnUso = parseInt(form.get("status"), 0);
        return ok(json(a));
    }

    Reply checkPrintTimes(String id) {
        Account a = account(id);
        return a == null ? noAccount(id) : ok(json(a));
    }

    Reply print(String id, Map<String, String> query) {
        Account a = account(id);
        if (a == null) {
            return noAccount(id);
        }
        // Each call counts one more print and takes the next job number, which starts at 1 for
        // each State; pos, emp_imp and nota are echoed from the query, "" when absent.
        a.numImpresiones++;
        JsonObject o = new JsonObject();
        o.addProperty("ptr", nextPrintJob++);
        o.addProperty("pos", query.getOrDefault("pos", ""));
        o.addProperty("empleado", query.getOrDefault("emp_imp", ""));
        o.addProperty("status", "1");
        o.addProperty("nota", query.getOrDefault("nota", ""));
        return ok(o);
    }

    Reply close(String id) {
        Account a = account(id);
        if (a == null) {
            return noAccount(id);
        }
        // The account and all its order lines go, so later lookups by this id give 404 and its
        // number can be opened again.
        accounts.remove(a.id);
        String key = String.valueOf(a.id);
        cardex.removeIf(c -> key.equals(c.cuenta_perteneciente));
        return ok(json(a));
    }

    // ---- order lines -----------------------------------------------------------------------

    Reply cardexOf(String id) {
        JsonArray out = new JsonArray();
        // Lines match on the account id as text, so an unknown or non-numeric id gives an empty
        // list rather than 404. Voided lines are included, in line-id order.
        String key = id.trim();
        cardex.stream()
                .filter(c -> key.equals(c.cuenta_perteneciente))
                .sorted(Comparator.comparingInt(c -> c.id))
                .forEach(c -> out.add(json(c)));
        return ok(out);
    }

    private Cardex newLine(Account a, String pos, String pluId, String longName, String shortName,
                           double price, double quantity, String note, JsonObject plu, int tablaIva) {
        Cardex c = new Cardex();
        c.id = nextCardexId++;
        c.cuenta_perteneciente = String.valueOf(a.id);
        c.cuenta_id = a.accountNum;
        // The time and date are the current ones, not the account's; the line is added to the
        // state as well as returned.
        c.hora = now();
        c.fecha = LocalDate.now().toString();
        c.pos = pos;
        c.plu_id = pluId;
        c.nombre_largo = longName;
        c.nombre_corto = shortName;
        c.uni = price;
        c.can = quantity;
        c.sub = price * quantity;
        c.not = note;
        c.sta_env = "1";
        c.iva = ivaRate(tablaIva);
        c.vod = ".";
        c.plu = plu;
        cardex.add(c);
        return c;
    }

    /**
     * The PLU object of a line: the catalog PLU when the id is known; otherwise (open modifier
     * 88990 and the like) one made from the line itself. Never null, or the app hides the line.
     */
    private JsonObject linePlu(String id, String longName, String shortName, double price, int tablaIva,
                               String vec, String mod) {
        JsonObject known = plus.get(id);
        if (known != null) {
            return known.deepCopy();
        }
        JsonObject p = new JsonObject();
        p.addProperty("id", id);
        p.addProperty("nombre_largo", longName);
        p.addProperty("nombre_corto", shortName);
        for (int i = 1; i <= 9; i++) {
            p.addProperty("precio" + i, price);
        }
        p.addProperty("tablaIva", tablaIva);
        p.add("tabla_sig", JsonNull.INSTANCE);
        StringBuilder v = new StringBuilder(vec == null ? "" : vec);
        // Right-pads with '0' to 100 characters, e.g. "11" becomes "11" plus 98 zeros; a longer
        // vector is kept whole.
        while (v.length() < 100) {
            v.append('0');
        }
        p.addProperty("vec", v.toString());
        p.addProperty("mod", mod == null ? "0" : mod);
        p.addProperty("can", "0");
        p.add("txt", JsonNull.INSTANCE);
        return p;
    }

    /** POST cuenta/{id}/ordenarCuenta: one line per PluBody of the OrdenBody. */
    Reply ordenarCuenta(String id, JsonObject body) {
        Account a = account(id);
        if (a == null) {
            return noAccount(id);
        }
        JsonArray list = body.has("PLUs") && body.get("PLUs").isJsonArray() ? body.getAsJsonArray("PLUs") : new JsonArray();
        // A missing or non-array PLUs counts as empty and is refused with 400 before any line is
        // written.
        if (list.size() == 0) {
            return error(400, "La orden no trae productos");
        }
        // The order's pos, else the account's.
        String pos = Seed.str(body, "pos", a.pos);
        for (JsonElement e : list) {
            JsonObject p = e.getAsJsonObject();
            String pluId = Seed.str(p, "id", "");
            String longName = Seed.str(p, "nombre_largo", "");
            // Absent fields default to: the short name to the long name, price 0, tablaIva 0 (so
            // iva 0) and, below, quantity 1 and nota 1. The note is stored as the text of that
            // integer.
            String shortName = Seed.str(p, "nombre_corto", longName);
            double price = Seed.dbl(p, "todaysPrice", 0.0);
            int tablaIva = Seed.integer(p, "tablaIva", 0);
            JsonObject plu = linePlu(pluId, longName, shortName, price, tablaIva,
                    Seed.str(p, "vec", ""), Seed.str(p, "mod", "0"));
            newLine(a, pos, pluId, longName, shortName, price, Seed.dbl(p, "quantity", 1.0),
                    String.valueOf(Seed.integer(p, "nota", 1)), plu, tablaIva);
        }
        // Answers the account, not the lines it added.
        return ok(json(a));
    }

    private Cardex line(String accountId, int cardexId) {
        for (Cardex c : cardex) {
            // Both the line id and its account must match, so a line of another account is not
            // found.
            if (c.id == cardexId && c.cuenta_perteneciente.equals(accountId)) {
                return c;
            }
        }
        return null;
    }

    private static void voidLine(Cardex c, String employee, String reason) {
        // Voiding an already voided line overwrites its time, employee and reason. The line stays
        // in the list with its sub unchanged.
        c.vod = "V";
        c.hora_cancelado = now();
        c.cancelado_gerente = employee;
        c.mot_can = reason;
    }

    /** PUT cardex/cancelaciones/{id}: each listed line becomes "V"; answers the lines changed. */
    Reply cancelaciones(String id, JsonObject body) {
        Account a = account(id);
        if (a == null) {
            return noAccount(id);
        }
        JsonArray out = new JsonArray();
        JsonArray list = body.has("cancelaciones") && body.get("cancelaciones").isJsonArray()
                ? body.getAsJsonArray("cancelaciones") : new JsonArray();
        for (JsonElement e : list) {
            JsonObject k = e.getAsJsonObject();
            // Entries whose cardexId names no line of this account are skipped, and the rest are
            // still voided; only when none match is the answer 404.
            Cardex c = line(String.valueOf(a.id), Seed.integer(k, "cardexId", -1));
            if (c != null) {
                voidLine(c, Seed.str(k, "employee", ""), Seed.str(k, "motivoCan", ""));
                out.add(json(c));
            }
        }
        if (out.size() == 0) {
            return error(404, "No se encontraron las líneas a cancelar");
        }
        return ok(out);
    }

    // ---- catalog ---------------------------------------------------------------------------

    Reply board(String id) {
        JsonArray b = boards.get(id);
        return b == null ? error(404, "Tablero no encontrado: " + id) : ok(b.deepCopy());
    }

    Reply secondBoard(String id) {
        // Asked after every board; boards without a second grid answer an empty list.
        JsonObject second = seed.has("secondBoards") ? seed.getAsJsonObject("secondBoards") : new JsonObject();
        // secondBoards maps a board id to another board id whose cells are sent; a target that is
        // not a known board also gives an empty list.
        if (second.has(id)) {
            JsonArray b = boards.get(second.get(id).getAsString());
            if (b != null) {
                return ok(b.deepCopy());
            }
        }
        return ok(new JsonArray());
    }

    Reply priceLevel(String pos) {
        JsonObject levels = seed.has("priceLevels") ? seed.getAsJsonObject("priceLevels") : new JsonObject();
        // The level for the POS, else priceLevels' default, else 1: with {"default": 2, "T1": 3},
        // pos T1 gives 3 and T2 gives 2.
        return ok(new JsonPrimitive(Seed.integer(levels, pos, Seed.integer(levels, "default", 1))));
    }

    Reply categoria(String category) {
        JsonArray out = new JsonArray();
        JsonObject categories = seed.getAsJsonObject("categories");
        // An unknown category answers an empty list, not 404, and ids missing from the catalog are
        // dropped.
        if (categories.has(category)) {
            for (JsonElement e : categories.getAsJsonArray(category)) {
                JsonObject p = plus.get(e.getAsString());
                if (p != null) {
                    out.add(p.deepCopy());
                }
            }
        }
        return ok(out);
    }

    /** POST plu/byID: the known PLUs of the list, in the order asked. */
    Reply plusById(JsonObject body) {
        JsonArray out = new JsonArray();
        JsonArray ids = body.has("PLUs") && body.get("PLUs").isJsonArray() ? body.getAsJsonArray("PLUs") : new JsonArray();
        for (JsonElement e : ids) {
            // Nulls and unknown ids are skipped, ids are trimmed, and a repeated id gives its PLU
            // again.
            if (e.isJsonNull()) {
                continue;
            }
            JsonObject p = plus.get(e.getAsString().trim());
            if (p != null) {
                out.add(p.deepCopy());
            }
        }
        return ok(out);
    }
}
