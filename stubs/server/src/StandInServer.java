// Stand-in for the six servers the app calls, for this machine only (see stubs/server/run.sh):
//   https://reg.hospital.example/api   HIS registration API (token, hospitals, information, schedules,
//                                      patient check, number, booking, query, cancel)
//   https://storage.example            files: memo.txt, health-check and survey lists, images
//   https://hospital.example           hospital site: news and health-education lists, articles, /service/
//   https://clinic.example             clinic progress page /web/ClinicInfo.aspx
//   https://reminder.example           reminders /gs/getUserRemindList (add, delete, list)
//   http://push.example:11905          push token registration /APNSupporter/GetToken
// One HttpsServer on 127.0.0.1:443 serves the https hosts by Host header; one HttpServer on
// 127.0.0.1:11905 serves push.example. Answers are computed from stubs/server/data, stubs/server/files,
// the memo in src/main/assets/doctor.zip and what the app sends; bookings, reminders and tokens are
// kept in memory.
// Arguments: <stubs/server dir> <doctor.zip> <PKCS12 key store> <key store password>

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipFile;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * No executor is set, so each server handles its exchanges one at a time on the thread its start
 * creates. The HTTPS handlers share tokens, bookings, lastNo and reminders, and only the push
 * handler on the other server touches pushTokens.
 */
public class StandInServer {
    /**
     * Every today and now in this class uses this zone, so schedule dates, token times and clinic
     * progress do not follow the machine's zone.
     */
    static final ZoneId TAIPEI = ZoneId.of("Asia/Taipei");
    /**
     * Format of a token's start time; refused requires the request's DT to equal it and takes its
     * digits by position.
     */
    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * Day 0 is today, so the schedule covers today and the next 13 days.
     */
    static final int SCHEDULE_DAYS = 14;
    /**
     * Lifetime of a token from its start time; refused checks it on every authenticated call.
     */
    static final int TOKEN_MINUTES = 10;
    // Start of shifts "1", "2", "3" (morning, afternoon, evening), and their names.
    static final LocalTime[] SHIFT_START = {LocalTime.of(8, 0), LocalTime.of(13, 30), LocalTime.of(18, 0)};
    /**
     * Indexed by shift number minus one, as is SHIFT_START.
     */
    static final String[] SHIFT_NAME = {"上午", "下午", "晚上"};

    /**
     * Set once in main before either server starts.
     */
    static Path data, files, doctorZip;
    /**
     * refused takes 8-character pieces from up to 64 characters into this key and up to 64 back
     * from its end, so it must be at least 64 characters long, or some DT values throw and give a
     * 500.
     */
    static String hospKey;
    /**
     * Loaded from patients.json; book appends first-visit patients, and these exist only in
     * memory.
     */
    static List<Patient> patients;
    /**
     * Maps each issued token to its start time, with nanoseconds dropped.
     */
    static final Map<String, LocalDateTime> tokens = new HashMap<>();
    /**
     * query sorts this list in place and cancel removes from it, so its order can change between
     * calls.
     */
    static final List<Booking> bookings = new ArrayList<>();
    /**
     * Highest number issued per slot key. cancel does not lower it, so a number freed by a
     * cancellation is not given out again.
     */
    static final Map<String, Integer> lastNo = new HashMap<>();
    /**
     * Booking sequence counter; the first booking gets 1.
     */
    static int lastSeq = 0;
    static final Map<String, List<String>> reminders = new HashMap<>();
    /**
     * A token registered again replaces its name/type and does not raise the count that push
     * reports.
     */
    static final Map<String, String> pushTokens = new LinkedHashMap<>();

    static class Patient { String id, birth, name, chart; }
    /**
     * days holds ISO day-of-week values, 1 for Monday to 7 for Sunday; doctor is a docID looked up
     * in doctors().
     */
    static class Slot { String hospital, doctor, room, roomCname, roomEname, shift; int[] days; int quota; }
    static class Article { String date, slug, title, body; }
    /**
     * slot is the schedule map found at booking time, and key is its slotKey, which booked counts
     * against.
     */
    static class Booking {
        int seq, no;
        String id, birth, key;
        Map<String, Object> slot;
    }
    record Reply(int code, String type, byte[] body) {
        /**
         * The charset is appended to the type, and the body is always encoded as UTF-8 to match
         * it.
         */
        static Reply text(int code, String type, String body) {
            return new Reply(code, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        }
        static Reply json(Object o) { return text(200, "application/json", GSON.toJson(o)); }
        static Reply html(String body) { return text(200, "text/html", body); }
        static Reply refuse(int code, String why) { return text(code, "text/plain", why); }
    }

    /**
     * Arguments, in order: the directory holding data and files, the doctor zip, the PKCS12 key
     * store and its password.
     */
    public static void main(String[] args) throws Exception {
        Path root = Path.of(args[0]);
        data = root.resolve("data");
        files = root.resolve("files").normalize();
        doctorZip = Path.of(args[1]);
        // orElseThrow stops startup when the file has no line that is neither blank nor a #
        // comment.
        hospKey = Files.readAllLines(data.resolve("hospkey.txt")).stream()
                .filter(l -> !l.startsWith("#") && !l.isBlank()).findFirst().orElseThrow().trim();
        patients = read("patients.json", new TypeToken<List<Patient>>() {});

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[2])) { ks.load(in, args[3].toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, args[3].toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Null trust managers and a null random source leave the JSSE defaults; the server only
        // has to present its own key.
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // One handler for every path; handle routes by Host header, not by server.
        https.createContext("/", StandInServer::handle);
        https.start();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 11905), 0);
        http.createContext("/", StandInServer::handle);
        http.start();
        // Printed only after both servers have started.
        System.out.println("ready");
    }

    static void handle(HttpExchange ex) {
        // A port suffix is removed, so a Host of name:11905 becomes name; a missing header becomes
        // the text null, which matches no case and gets 404.
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String path = ex.getRequestURI().getPath();
        Reply r;
        try {
            // The body is read for every method, including GET.
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean post = ex.getRequestMethod().equals("POST");
            // Every branch returns null for a path it does not serve, and that null becomes the
            // 404 below.
            r = switch (host) {
                case "reg.hospital.example" -> his(path, ex.getRequestURI().getRawQuery(), post, body);
                case "storage.example" -> storage(path);
                case "hospital.example" -> site(path);
                case "clinic.example" -> path.equals("/web/ClinicInfo.aspx") ? clinic() : null;
                case "reminder.example" -> path.equals("/gs/getUserRemindList") && post ? remind(form(body)) : null;
                case "push.example" -> path.equals("/APNSupporter/GetToken") && post ? push(form(body)) : null;
                default -> null;
            };
            if (r == null) r = Reply.refuse(404, "not found");
        } catch (Exception e) {
            e.printStackTrace();
            r = Reply.refuse(500, String.valueOf(e));
        }
        // FCMHelperTest searches the server log for exactly this METHOD host path -> code shape.
        System.out.printf("%s %s %s %s -> %d%n", LocalTime.now(TAIPEI).withNano(0), ex.getRequestMethod(), host, path, r.code());
        try {
            ex.getResponseHeaders().set("Content-Type", r.type());
            // A length of -1 tells HttpExchange there is no body.
            ex.sendResponseHeaders(r.code(), r.body().length == 0 ? -1 : r.body().length);
            ex.getResponseBody().write(r.body());
        } catch (Exception e) {
            e.printStackTrace();
        }
        ex.close();
    }

    // ---------- HIS registration API ----------

    static Reply his(String path, String rawQuery, boolean post, String body) throws Exception {
        // Paths outside /api/ get null and so 404.
        if (!path.startsWith("/api/")) return null;
        // substring(5) drops the /api/ prefix; a GET path /api/schedulesAPI/K/T/D splits into
        // [schedulesAPI, K, T, D].
        String[] p = path.substring(5).split("/");
        // Issuing a token is the only call that needs no token.
        if (!post && p.length == 2 && p[0].equals("TokenAPI")) return token(p[1]);
        // GET calls carry their credentials as three path parts: key, token and DT.
        if (!post && p.length == 4) {
            String why = refused(p[1], p[2], p[3]);
            if (why != null) return Reply.refuse(401, why);
            switch (p[0]) {
                case "hospitalsAPI": return Reply.json(read("hospitals.json", new TypeToken<List<Map<String, Object>>>() {}));
                case "informationAPI": return Reply.json(read("information.json", new TypeToken<List<Map<String, Object>>>() {}));
                case "schedulesAPI": return Reply.json(schedules());
                // The GET query is read as a form; with no query the map is empty, no booking
                // matches the null IDno, and the answer is an empty list.
                case "hisregAPI": return Reply.json(query(form(rawQuery == null ? "" : rawQuery)));
            }
            return null;
        }
        if (!post) return null;
        // POST calls carry their credentials inside a JSON object of strings; an empty body makes
        // fromJson return null, and the next line then throws, giving a 500.
        Map<String, String> req = GSON.fromJson(body, new TypeToken<Map<String, String>>() {}.getType());
        String why = refused(req.get("Key"), req.get("Token"), req.get("DT"));
        if (why != null) return Reply.refuse(401, why);
        // Each POST answer is a list of one object.
        return switch (path) {
            case "/api/hisauthAPI" -> Reply.json(List.of(auth(req)));
            case "/api/hisregAPI/dno" -> Reply.json(List.of(dno(req)));
            case "/api/hisregAPI" -> Reply.json(List.of(book(req)));
            case "/api/hisregAPI/del" -> Reply.json(List.of(cancel(req)));
            default -> null;
        };
    }

    static Reply token(String key) {
        // A key other than hospKey gets 401 and no token.
        if (!key.equals(hospKey)) return Reply.refuse(401, "unknown key");
        // Nanoseconds are dropped so that the DT a client derives from StartTime formats to the
        // same string refused compares.
        LocalDateTime start = LocalDateTime.now(TAIPEI).withNano(0);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, start);
        Map<String, String> t = new LinkedHashMap<>();
        t.put("DynamicToken", token);
        t.put("StartTime", start.format(ISO));
        t.put("EndTime", start.plusMinutes(TOKEN_MINUTES).format(ISO));
        return Reply.json(List.of(t));
    }

    // Null when the token was issued here, is still valid and DT is its start time, and the Key
    // holds the two pieces of hospKey that HospitalReqItem.encodeKey puts in it for DT.
    static String refused(String key, String token, String dt) {
        LocalDateTime start = token == null ? null : tokens.get(token);
        if (start == null) return "unknown token";
        // isAfter lets a request made exactly at the end time through.
        if (LocalDateTime.now(TAIPEI).isAfter(start.plusMinutes(TOKEN_MINUTES))) return "token expired";
        if (!start.format(DT).equals(dt)) return "DT does not match the token";
        if (key == null || key.length() != 60) return "bad Key";
        // With DT as yyyyMMddHHmmss, cutA is the minutes and cutB the seconds. For minutes 30 and
        // seconds 42, piece one is hospKey[48, 56), since 30 % 8 = 6, and b is length minus 24,
        // since 42 % 8 + 1 = 3.
        int cutA = Integer.parseInt(dt.substring(10, 12));
        int cutB = Integer.parseInt(dt.substring(12, 14));
        // cutC is the digits from the last year digit through the minutes, taken mod 28, so it
        // lies in 0 to 27 and the 16 characters compared, from cutC + 8, always fit in a
        // 60-character Key.
        int cutC = Integer.parseInt(dt.substring(3, 12)) % 28;
        int b = hospKey.length() - ((cutB % 8) + 1) * 8;
        String pieces = hospKey.substring(8 * (cutA % 8), 8 * (cutA % 8) + 8) + hospKey.substring(b, b + 8);
        return key.substring(cutC + 8, cutC + 24).equals(pieces) ? null : "bad Key";
    }

    // Open slots from today over SCHEDULE_DAYS days, from the weekly template and the memo's doctors.
    static List<Map<String, Object>> schedules() throws Exception {
        // Both the memo and schedule.json are read again on each call, so edits to either show up
        // without a restart.
        Map<String, String[]> doctors = doctors();
        List<Slot> template = read("schedule.json", new TypeToken<List<Slot>>() {});
        List<Map<String, Object>> out = new ArrayList<>();
        LocalDate today = LocalDate.now(TAIPEI);
        for (int d = 0; d < SCHEDULE_DAYS; d++) {
            LocalDate date = today.plusDays(d);
            for (Slot s : template) {
                // Only template rows whose days contain this date's day of week give a slot for
                // that date.
                if (!contains(s.days, date.getDayOfWeek().getValue())) continue;
                // Every template doctor must appear after teamlist in the memo, or doc is null and
                // the whole request fails with a 500.
                String[] doc = doctors.get(s.doctor);
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("sHcode", s.hospital);
                m.put("sDate", date.toString());
                m.put("sShift", s.shift);
                m.put("sDcode", doc[5]);
                m.put("sDCname", doc[7]);
                m.put("sDEname", doc[6]);
                m.put("sRoomCode", s.room);
                m.put("sRoomCname", s.roomCname);
                m.put("sRoomEname", s.roomEname);
                m.put("sDocCode", doc[0]);
                m.put("sDocCname", doc[3]);
                m.put("sDocEname", doc[2]);
                m.put("sDC", "N");
                String key = slotKey(s.hospital, date.toString(), s.shift, doc[5], s.room, doc[0]);
                // Remaining places: a quota of 30 with 2 bookings on this key gives 28; quota
                // keeps the full number for clinic.
                m.put("sQuota", s.quota - booked(key));
                m.put("quota", s.quota);
                out.add(m);
            }
        }
        return out;
    }

    static Map<String, Object> findSlot(Map<String, String> req) throws Exception {
        // The request fields go in the same order slotKey(Map) uses, so the two keys compare
        // equal.
        String key = slotKey(req.get("Hcode"), req.get("VisitDate"), req.get("ShiftNo"),
                req.get("DeptCode"), req.get("RoomCode"), req.get("DocCode"));
        // Because the schedule is rebuilt, only dates from today through the window's end can
        // match; an earlier or later date gives null.
        for (Map<String, Object> m : schedules()) {
            if (slotKey(m).equals(key)) return m;
        }
        return null;
    }

    static String slotKey(Map<String, Object> m) {
        return slotKey((String) m.get("sHcode"), (String) m.get("sDate"), (String) m.get("sShift"),
                (String) m.get("sDcode"), (String) m.get("sRoomCode"), (String) m.get("sDocCode"));
    }

    /**
     * Parts joined by |, so A, B and 1 give A|B|1.
     */
    static String slotKey(String... parts) { return String.join("|", parts); }

    static int booked(String key) {
        // A linear count over all bookings, cancelled ones excluded since cancel removes them.
        return (int) bookings.stream().filter(b -> b.key.equals(key)).count();
    }

    static Patient patient(String id) {
        // Ids compare ignoring case; a null id is compared as the text null rather than throwing.
        for (Patient p : patients) if (p.id.equalsIgnoreCase(String.valueOf(id))) return p;
        return null;
    }

    /**
     * MsgId 0 means the id and birth match, 1 no such patient and 2 a birth mismatch; the chart
     * number and name are filled even on a mismatch.
     */
    static Map<String, Object> auth(Map<String, String> req) {
        Patient p = patient(req.get("IDno"));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("dHcode", req.get("Hcode"));
        m.put("PtId", p == null ? "" : p.chart);
        m.put("PtName", p == null ? "" : p.name);
        if (p == null) msg(m, "1", "查無病歷資料，請以初診預約", "No record found; book as a first visit");
        else if (!p.birth.equals(req.get("Birth"))) msg(m, "2", "出生日期與病歷資料不符", "Birth date does not match the record");
        else msg(m, "0", "", "");
        return m;
    }

    static Map<String, Object> dno(Map<String, String> req) throws Exception {
        Map<String, Object> slot = findSlot(req);
        Map<String, Object> m = new LinkedHashMap<>();
        // This only previews the next number and reserves nothing: after numbers 1 to 3 it answers
        // 4 until a booking takes it, even if number 2 was cancelled; an unknown slot gives 0.
        m.put("dNo", slot == null ? 0 : lastNo.getOrDefault(slotKey(slot), 0) + 1);
        if (slot == null) msg(m, "1", "查無此門診", "No such clinic");
        else if ((int) slot.get("sQuota") <= 0) msg(m, "2", "本診次已額滿", "This clinic is full");
        else msg(m, "0", "", "");
        return m;
    }

    static Map<String, Object> book(Map<String, String> req) throws Exception {
        // Checks run in this order and the first failure answers: unknown slot, birth mismatch, no
        // name for a new patient, duplicate, full.
        Map<String, Object> slot = findSlot(req);
        Patient p = patient(req.get("IDno"));
        String name = req.getOrDefault("PtName", "");
        Map<String, Object> m = new LinkedHashMap<>();
        if (slot == null) return msg(m, "1", "查無此門診", "No such clinic");
        if (p != null && !p.birth.equals(req.get("Birth"))) return msg(m, "3", "出生日期與病歷資料不符", "Birth date does not match the record");
        if (p == null && (name == null || name.isBlank())) return msg(m, "4", "查無病歷資料，初診請填寫姓名", "No record found; a first visit needs a name");
        for (Booking b : bookings) {
            // A duplicate is any booking by the same id on the same date, shift and department,
            // even with another doctor or room.
            if (b.id.equalsIgnoreCase(req.get("IDno")) && b.slot.get("sDate").equals(slot.get("sDate"))
                    && b.slot.get("sShift").equals(slot.get("sShift")) && b.slot.get("sDcode").equals(slot.get("sDcode"))) {
                return msg(m, "5", "您已預約本日同時段同科門診", "Already booked for this clinic");
            }
        }
        if ((int) slot.get("sQuota") <= 0) return msg(m, "2", "本診次已額滿", "This clinic is full");
        if (p == null) {
            p = new Patient();
            // The id is stored in upper case; lookups ignore case anyway.
            p.id = req.get("IDno").toUpperCase();
            p.birth = req.get("Birth");
            p.name = name;
            // Chart numbers count on from the list size: with 3 patients loaded, the first new one
            // gets 0000104.
            p.chart = String.format("%07d", 101 + patients.size());
            patients.add(p);
        }
        Booking b = new Booking();
        b.seq = ++lastSeq;
        b.id = p.id;
        b.birth = p.birth;
        b.slot = slot;
        b.key = slotKey(slot);
        // Numbers run per slot key from 1 and are written back to lastNo before the booking is
        // stored.
        b.no = lastNo.getOrDefault(b.key, 0) + 1;
        lastNo.put(b.key, b.no);
        bookings.add(b);
        // The booking's fields go into the answer first, and msg then adds MsgId and the messages.
        m.putAll(bookingItem(b));
        return msg(m, "0", "掛號成功", "Booked");
    }

    static Map<String, Object> bookingItem(Booking b) throws Exception {
        // An unknown hospital code gives an empty map, so both hospital names come out null.
        Map<String, Object> h = hospital((String) b.slot.get("sHcode"));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("dSeq", b.seq);
        m.put("dDate", b.slot.get("sDate"));
        m.put("dShift", b.slot.get("sShift"));
        m.put("dNo", b.no);
        m.put("dHcode", b.slot.get("sHcode"));
        m.put("dHCname", h.get("hCname"));
        m.put("dHEname", h.get("hEname"));
        m.put("dCdiv", b.slot.get("sDCname"));
        m.put("dEdiv", b.slot.get("sDEname"));
        // The department names fill both the div and the sub fields.
        m.put("dCsub", b.slot.get("sDCname"));
        m.put("dEsub", b.slot.get("sDEname"));
        m.put("dDocCname", b.slot.get("sDocCname"));
        m.put("dDocEname", b.slot.get("sDocEname"));
        return m;
    }

    static List<Map<String, Object>> query(Map<String, String> req) throws Exception {
        String today = LocalDate.now(TAIPEI).toString();
        List<Map<String, Object>> out = new ArrayList<>();
        // Dates are yyyy-MM-dd and shifts single digits, so string order is time order; the shared
        // list itself is reordered.
        bookings.sort(Comparator.comparing((Booking b) -> (String) b.slot.get("sDate")).thenComparing(b -> (String) b.slot.get("sShift")));
        for (Booking b : bookings) {
            if (b.id.equalsIgnoreCase(req.get("IDno")) && b.birth.equals(req.get("Birth"))
                    && ((String) b.slot.get("sDate")).compareTo(today) >= 0) {
                Map<String, Object> m = bookingItem(b);
                m.put("dStatus", "Y");
                out.add(m);
            }
        }
        return out;
    }

    static Map<String, Object> cancel(Map<String, String> req) {
        Patient p = patient(req.get("IDno"));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("dHcode", req.get("Hcode"));
        m.put("PtId", p == null ? "" : p.chart);
        m.put("dDate", req.get("VisitDate"));
        // A missing Seq becomes 0 here; a non-numeric Seq throws and gives a 500.
        m.put("dSeq", Integer.parseInt(req.getOrDefault("Seq", "0")));
        for (Booking b : bookings) {
            // Id, birth, visit date and sequence number must all match.
            if (b.id.equalsIgnoreCase(req.get("IDno")) && b.birth.equals(req.get("Birth"))
                    && b.slot.get("sDate").equals(req.get("VisitDate")) && String.valueOf(b.seq).equals(req.get("Seq"))) {
                // Returning right after the removal ends the for-each loop before it can throw
                // ConcurrentModificationException.
                bookings.remove(b);
                return msg(m, "0", "取消掛號成功", "Booking cancelled");
            }
        }
        return msg(m, "1", "查無此掛號資料", "No such booking");
    }

    /**
     * Returns the same map, so callers can return msg(...) in one expression.
     */
    static Map<String, Object> msg(Map<String, Object> m, String id, String cmsg, String emsg) {
        m.put("MsgId", id);
        m.put("Cmsg", cmsg);
        m.put("Emsg", emsg);
        return m;
    }

    static Map<String, Object> hospital(String code) throws Exception {
        // hospitals.json is read again on each call.
        for (Map<String, Object> h : read("hospitals.json", new TypeToken<List<Map<String, Object>>>() {})) {
            if (h.get("hCode").equals(code)) return h;
        }
        return Map.of();
    }

    // ---------- memo.txt (from the app's asset doctor.zip) ----------

    static String memo() throws Exception {
        // The memo is read from the zip on each call, so a rebuilt zip is picked up without a
        // restart.
        try (ZipFile zip = new ZipFile(doctorZip.toFile())) {
            return new String(zip.getInputStream(zip.getEntry("doctor/memo.txt")).readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // Doctor rows after "teamlist", by docID: [0] docID, [1] pictureID, [2] English name, [3] name,
    // [4] title, [5] dept code, [6] dept English name, [7] dept, [8] experience, [9] education, [10] speciality.
    static Map<String, String[]> doctors() throws Exception {
        Map<String, String[]> out = new LinkedHashMap<>();
        boolean team = false;
        for (String line : memo().split("\n")) {
            // Only rows with at least 11 comma-separated fields count, and a later row with the
            // same docID replaces an earlier one.
            if (team && line.split(",").length >= 11) out.put(line.split(",")[0], line.split(","));
            // The flag is set after the row check, so the teamlist line itself is never taken as a
            // doctor; the match is exact, so the memo's lines must end in \n alone.
            if (line.equals("teamlist")) team = true;
        }
        return out;
    }

    static String memoValue(String key) throws Exception {
        for (String line : memo().split("\n")) {
            // The first line starting with key@ wins; an absent key gives the empty string.
            if (line.startsWith(key + "@")) return line.substring(key.length() + 1);
        }
        return "";
    }

    // ---------- files ----------

    static Reply storage(String path) throws Exception {
        // The memo is served from the zip, not from the files directory.
        if (path.equals("/team/hospital/doctor/memo.txt")) return Reply.text(200, "text/plain", memo());
        Path f = files.resolve(path.substring(1)).normalize();
        // A path whose .. parts lead outside files fails startsWith after normalize and gets 404,
        // as does a directory or a missing file.
        if (!f.startsWith(files) || !Files.isRegularFile(f)) return null;
        byte[] bytes = Files.readAllBytes(f);
        String name = f.getFileName().toString();
        // Bytes 1 to 3 spelling PNG mark an image whatever the file's name; otherwise the
        // extension decides.
        String type = bytes.length > 3 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G' ? "image/png"
                : name.endsWith(".json") ? "application/json; charset=utf-8"
                : name.endsWith(".html") ? "text/html; charset=utf-8"
                : name.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
        return new Reply(200, type, bytes);
    }

    // ---------- hospital site ----------

    static Reply site(String path) throws Exception {
        if (path.equals("/category/news1/")) return listPage("最新消息", "news");
        if (path.equals("/category/cate1/news4/")) return listPage("衛教資訊", "health");
        if (path.equals("/service/")) return service();
        String[] p = path.split("/");
        // An article path splits as ["", kind, slug] and must end in a slash; the kind names the
        // JSON file the article is read from.
        if (p.length == 3 && (p[1].equals("news") || p[1].equals("health")) && path.endsWith("/")) {
            for (Article a : read(p[1] + ".json", new TypeToken<List<Article>>() {})) {
                if (a.slug.equals(p[2])) {
                    // The body is escaped and the date is inserted as it stands.
                    return Reply.html(page(a.title, "<p>" + a.date + "</p>\n<p>" + esc(a.body) + "</p>"));
                }
            }
        }
        return null;
    }

    // The table GetNewsList / GetHealthList parse: single quotes, a <td>yyyy/MM/dd</td> per row, href and title.
    static Reply listPage(String title, String kind) throws Exception {
        StringBuilder sb = new StringBuilder("<table class='at-depart-news-list at-post-list'>\n<tr><th>日期</th><th>標題</th></tr>\n");
        for (Article a : read(kind + ".json", new TypeToken<List<Article>>() {})) {
            // Rows follow the JSON file's order, with the article's absolute address and an
            // escaped title in both the attribute and the link text.
            sb.append("<tr><td>").append(a.date).append("</td><td><a href='https://hospital.example/").append(kind)
                    .append('/').append(a.slug).append("/' title='").append(esc(a.title)).append("'>")
                    .append(esc(a.title)).append("</a></td></tr>\n");
        }
        return Reply.html(page(title, sb.append("</table>").toString()));
    }

    static Reply service() throws Exception {
        StringBuilder sb = new StringBuilder("<p>掛號電話 " + esc(memoValue("bookingphone")) + "，總機 " + esc(memoValue("operator")) + "</p>\n<ul>\n");
        Map<String, List<String>> byDept = new LinkedHashMap<>();
        // Departments appear in the memo's order, each listing its doctors as name then title.
        for (String[] d : doctors().values()) byDept.computeIfAbsent(d[7], k -> new ArrayList<>()).add(d[3] + " " + d[4]);
        byDept.forEach((dept, docs) -> sb.append("<li>").append(esc(dept)).append("：").append(esc(String.join("、", docs))).append("</li>\n"));
        return Reply.html(page("門診服務", sb.append("</ul>").toString()));
    }

    // ---------- clinic progress ----------

    // Today's clinics in the HTML shape GetRegisterTable parses: after "看診號</font></th>", one row per
    // clinic, seven cells each after size="6">: room, room name, date, dept, time, doctor, current number.
    // The number moves on by one every 6 minutes from the shift's start, up to the slot's quota.
    static Reply clinic() throws Exception {
        Map<String, String[]> doctors = doctors();
        LocalDateTime now = LocalDateTime.now(TAIPEI);
        String today = now.toLocalDate().toString();
        StringBuilder sb = new StringBuilder("<table border=\"1\">\n<tr>");
        for (String h : new String[] {"診間", "診別", "日期", "科別", "時段", "醫師", "看診號"}) {
            sb.append("<th><font size=\"6\">").append(h).append("</font></th>");
        }
        sb.append("</tr>\n");
        List<Map<String, Object>> slots = schedules();
        // Sorted by shift and then room, so rows go morning to evening and rooms ascend within a
        // shift.
        slots.sort(Comparator.comparing((Map<String, Object> m) -> (String) m.get("sShift")).thenComparing(m -> (String) m.get("sRoomCode")));
        for (Map<String, Object> m : slots) {
            // Only today's slots are kept; schedules also returns the following days.
            if (!m.get("sDate").equals(today)) continue;
            int shift = Integer.parseInt((String) m.get("sShift")) - 1;
            long minutes = java.time.Duration.between(now.toLocalDate().atTime(SHIFT_START[shift]), now).toMinutes();
            // At 14:00 in the afternoon shift, 30 minutes have passed, so 30 / 6 + 1 = 6. Before
            // the start it shows 0, and with a quota of 20 it stops at 20, which 16:00 would pass
            // with 26.
            long number = minutes < 0 ? 0 : Math.min((int) m.get("quota"), minutes / 6 + 1);
            // The doctor's title, column 4 of the memo row, follows the name in the doctor cell.
            String title = doctors.get((String) m.get("sDocCode"))[4];
            String[] cells = {(String) m.get("sRoomCode"), (String) m.get("sRoomCname"), today, (String) m.get("sDCname"),
                    SHIFT_NAME[shift] + " " + SHIFT_START[shift], m.get("sDocCname") + " " + title, String.valueOf(number)};
            sb.append("<tr>");
            for (String c : cells) sb.append("<td><font size=\"6\">").append(esc(c)).append("</font></td>");
            sb.append("</tr>\n");
        }
        return Reply.html(page("門診看診進度", sb.append("</table>").toString()));
    }

    // ---------- reminders and push tokens ----------

    static Reply remind(Map<String, String> f) {
        String key = f.get("key"), method = f.get("method"), token = f.get("token");
        // Every method needs key; listRemind needs nothing else.
        if (key == null) return Reply.refuse(400, "key is needed");
        // Even listRemind creates an empty list for an unknown key, and the empty list is what it
        // returns.
        List<String> list = reminders.computeIfAbsent(key, k -> new ArrayList<>());
        if ("listRemind".equals(method)) return Reply.json(list);
        if (token == null) return Reply.refuse(400, "key and token are needed");
        String result;
        if ("addRemind".equals(method)) {
            // The same token can be added more than once; deleteRemind then removes only its first
            // occurrence.
            list.add(token);
            result = "added";
        } else if ("deleteRemind".equals(method)) {
            result = list.remove(token) ? "deleted" : "not found";
        } else {
            return Reply.refuse(400, "unknown method");
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", result);
        m.put("key", key);
        // The count is the list's size after the change.
        m.put("count", list.size());
        return Reply.json(m);
    }

    static Reply push(Map<String, String> f) {
        String token = f.get("token");
        if (token == null || token.isBlank()) return Reply.refuse(400, "token is needed");
        // A missing name or type is stored and echoed as the text null.
        pushTokens.put(token, f.get("name") + "/" + f.get("type"));
        return Reply.text(200, "text/plain", "registered " + f.get("name") + "/" + f.get("type") + ", " + pushTokens.size() + " device token(s)");
    }

    // ---------- helpers ----------

    static <T> T read(String name, TypeToken<T> type) throws Exception {
        // Data files are read again on each call, so edits take effect without a restart.
        return GSON.fromJson(Files.readString(data.resolve(name)), type.getType());
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            // Pairs without = or with an empty name are skipped, a repeated name keeps its last
            // value, and URLDecoder turns + into a space; an empty string gives an empty map.
            if (i > 0) m.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    static boolean contains(int[] a, int v) {
        for (int x : a) if (x == v) return true;
        return false;
    }

    static String esc(String s) {
        // & is replaced first so that the entities added afterwards are not escaped again: <a&b>
        // becomes &lt;a&amp;b&gt;.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
    }

    static String page(String title, String body) {
        // The title is escaped but the body goes in as given, so callers escape the parts of the
        // body themselves.
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head>\n<body>\n<h1>"
                + esc(title) + "</h1>\n" + body + "\n</body></html>\n";
    }
}
