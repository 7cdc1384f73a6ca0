// Stand-in for the app's backend (login/sessions, patients, password reset, tasks, questionnaires
// and the sensor-data service), replaced by this small in-memory server for tests and the local
// start. It is compiled with the test sources only, never into the app.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One server for every host the app talks to: requests are dispatched on the path only. The
 * /api routes are accepted under both the /server/ and the /als/ prefix; /tasks/walking/ and
 * /tasks/arms_lift/ come without a prefix. All state lives in memory.
 */
public final class BackendServer {

    /** Login answers and task dates use this format (English, local time zone). */
    public static final String DATE_FORMAT = "MMM dd, yyyy HH:mm:ss aa";

    /** Tasks shown by default (GET tasks/visibility), in this order. */
    static final List<String> DEFAULT_TASKS = Collections.unmodifiableList(Arrays.asList(
            "WRITING_TEST", "TAPPING_TEST", "SPEECH_TEST", "BREATH_TEST", "ARMLIFT_TEST", "STEP_TEST"));
    /** Every task id the app knows (its TaskId enum), in the app's order. */
    static final List<String> TASK_IDS = Collections.unmodifiableList(Arrays.asList(
            "SMS_TEST", "QUESTIONNAIRE", "CALL_TEST", "WRITING_TEST", "TAPPING_TEST", "SPEECH_TEST",
            "BREATH_TEST", "ARMLIFT_TEST", "STEP_TEST"));
    /** The questionnaire's questions in the app's spelling; questionId = index - 2. */
    static final List<String> QUESTIONS = Collections.unmodifiableList(Arrays.asList(
            "Filled_by", "Weight", "Speech", "Salivation", "Swallowing", "Handwriting",
            "Cutting_food_with_gastrostomy", "Dressing_and_hygiene", "Turning_in_bed", "Walking",
            "Climbing_stairs", "Dyspnea", "Orthopnea", "Respiratory_insufficiency"));

    /** JSON task routes (last path segment) and the task each records. */
    private static final Map<String, String> JSON_TASK_ROUTES = new HashMap<>();
    /** Multipart task routes and the task each records. */
    private static final Map<String, String> MULTIPART_TASK_ROUTES = new HashMap<>();

    static {
        JSON_TASK_ROUTES.put("questionnaires", "QUESTIONNAIRE");
        JSON_TASK_ROUTES.put("tappingTests", "TAPPING_TEST");
        JSON_TASK_ROUTES.put("armLiftTests", "ARMLIFT_TEST");
        JSON_TASK_ROUTES.put("stepTests", "STEP_TEST");
        MULTIPART_TASK_ROUTES.put("writingTests", "WRITING_TEST");
        MULTIPART_TASK_ROUTES.put("speechTests", "SPEECH_TEST");
        MULTIPART_TASK_ROUTES.put("breathTests", "BREATH_TEST");
    }

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A stored patient. The copies handed out by the public methods are snapshots. */
    public static final class Patient {
        public String id;
        /** Digits only. */
        public String phone;
        public String password;
        public String displayName;
        public String email;
        public int gender;
        public String userType;
        public String height;
        public String motherTongue;
        public String country;
        public String location;
        public long birthday;
        public long diagnoseDate;
        public String comments;
        public long created;

        Patient copy() {
            Patient p = new Patient();
            p.id = id;
            p.phone = phone;
            p.password = password;
            p.displayName = displayName;
            p.email = email;
            p.gender = gender;
            p.userType = userType;
            p.height = height;
            p.motherTongue = motherTongue;
            p.country = country;
            p.location = location;
            p.birthday = birthday;
            p.diagnoseDate = diagnoseDate;
            p.comments = comments;
            p.created = created;
            return p;
        }
    }

    /** One stored submission: a JSON body (json) or a multipart body (parts). */
    public static final class Submission {
        /** Last path segment, e.g. "tappingTests", "writingTests", "walking", "arms_lift". */
        public final String route;
        /** Digits only: the session's patient, or for walking/arms_lift the body's "phone". */
        public final String phone;
        /** "right"/"left" for walking/arms_lift (from "foot"/"arm"), else null. */
        public final String side;
        public final long time;
        /** The parsed body of a JSON route, else null. */
        public final JsonElement json;
        /** The parts of a multipart route, in body order, else null. */
        public final List<Multipart.Part> parts;

        Submission(String route, String phone, String side, long time, JsonElement json, List<Multipart.Part> parts) {
            this.route = route;
            this.phone = phone;
            this.side = side;
            this.time = time;
            this.json = json;
            this.parts = parts;
        }

        /** The parts with this name, in body order. */
        public List<Multipart.Part> parts(String name) {
            List<Multipart.Part> out = new ArrayList<>();
            if (parts != null) {
                for (Multipart.Part p : parts) if (p.name.equals(name)) out.add(p);
            }
            return out;
        }

        /** data.samples of a walking/arms_lift body (empty when absent). */
        public JsonArray samples() {
            if (json != null && json.isJsonObject()) {
                JsonElement data = json.getAsJsonObject().get("data");
                if (data != null && data.isJsonObject()) {
                    JsonElement s = data.getAsJsonObject().get("samples");
                    if (s != null && s.isJsonArray()) return s.getAsJsonArray().deepCopy();
                }
            }
            return new JsonArray();
        }
    }

    private static final class TaskRecord {
        int count;
        long last;
    }

    // ---- state (guarded by this) ----
    private final Map<String, Patient> patientsByPhone = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();                 // JSESSIONID -> phone
    private final Map<String, String> pendingActivations = new HashMap<>();       // phone -> code
    private final Map<String, String> resetCodes = new HashMap<>();               // phone -> code
    private final Map<String, String> lastSms = new HashMap<>();                  // phone -> code
    private final Map<String, Map<String, String>> taskVisibility = new HashMap<>();     // phone -> task -> SHOW/HIDE
    private final Map<String, Map<String, TaskRecord>> taskRecords = new HashMap<>();    // phone -> task -> record
    private final Map<String, Set<String>> hiddenQuestions = new HashMap<>();     // phone -> question names
    private final List<Submission> submissions = new ArrayList<>();

    private final HttpServer server;
    private final ExecutorService executor;

    private BackendServer(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
    }

    // ======================================================================================
    // Public surface
    // ======================================================================================

    /** Starts a server on 127.0.0.1 on a free port. */
    public static BackendServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-server");
                t.setDaemon(true);
                return t;
            }
        });
        final BackendServer backend = new BackendServer(http, executor);
        http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                backend.handle(exchange);
            }
        });
        http.setExecutor(executor);
        http.start();
        return backend;
    }

    /** "http://127.0.0.1:PORT". */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * Adds a patient with defaults (gender 0, PATIENT, height "170", English, Israel, born Feb 1
     * 1970, diagnosed now). Throws IllegalArgumentException if the phone has no digits or exists.
     */
    public Patient addPatient(String phone, String password, String displayName) {
        Patient p = new Patient();
        p.phone = phone;
        p.password = password;
        p.displayName = displayName;
        p.gender = 0;
        p.userType = "PATIENT";
        p.height = "170";
        p.motherTongue = "English";
        p.country = "Israel";
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(1970, Calendar.FEBRUARY, 1);
        p.birthday = c.getTimeInMillis();
        p.diagnoseDate = System.currentTimeMillis();
        return addPatient(p);
    }

    /**
     * Stores a copy of the given patient (phone normalised to digits; id and created filled in
     * when unset) and returns a snapshot of it. Throws IllegalArgumentException if the phone has
     * no digits or is already registered.
     */
    public synchronized Patient addPatient(Patient template) {
        Patient p = template.copy();
        p.phone = digits(p.phone);
        if (p.phone.isEmpty()) throw new IllegalArgumentException("phone has no digits");
        if (patientsByPhone.containsKey(p.phone)) throw new IllegalArgumentException("phone exists: " + p.phone);
        if (p.id == null) p.id = UUID.randomUUID().toString();
        if (p.created == 0) p.created = System.currentTimeMillis();
        patientsByPhone.put(p.phone, p);
        return p.copy();
    }

    /** A snapshot of the patient with this phone (any formatting), or null. */
    public synchronized Patient patient(String phone) {
        Patient p = patientsByPhone.get(digits(phone));
        return p == null ? null : p.copy();
    }

    /** Submissions stored for this phone on this route (last path segment), oldest first. */
    public synchronized List<Submission> submissions(String phone, String route) {
        String key = digits(phone);
        List<Submission> out = new ArrayList<>();
        for (Submission s : submissions) {
            if (s.phone.equals(key) && s.route.equals(route)) out.add(s);
        }
        return out;
    }

    /** The last code "sent by SMS" to this phone (activation or password reset), or null. */
    public synchronized String lastSmsCode(String phone) {
        return lastSms.get(digits(phone));
    }

    /** Sets a task's visibility ("SHOW"/"HIDE", any case) for the patient with this phone. */
    public synchronized void setTaskVisibility(String phone, String taskId, String visibility) {
        if (!TASK_IDS.contains(taskId)) throw new IllegalArgumentException("unknown task " + taskId);
        String v = visibility == null ? "" : visibility.toUpperCase(Locale.ROOT);
        if (!v.equals("SHOW") && !v.equals("HIDE")) throw new IllegalArgumentException("visibility " + visibility);
        visibilityOf(digits(phone)).put(taskId, v);
    }

    /** Records that the patient with this phone submitted the task at this time (epoch ms). */
    public synchronized void addTaskSubmission(String phone, String taskId, long time) {
        if (!TASK_IDS.contains(taskId)) throw new IllegalArgumentException("unknown task " + taskId);
        record(digits(phone), taskId, time);
    }

    /** Makes every session invalid; protected routes then answer 401 until the app logs in again. */
    public synchronized void expireSessions() {
        sessions.clear();
    }

    // ======================================================================================
    // Dispatch
    // ======================================================================================

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String path = ex.getRequestURI().getRawPath();
            byte[] body = readAll(ex.getRequestBody());
            String route;
            if (path.startsWith("/server/")) route = path.substring("/server/".length());
            else if (path.startsWith("/als/")) route = path.substring("/als/".length());
            else if (path.equals("/tasks/walking/") || path.equals("/tasks/walking")
                    || path.equals("/tasks/arms_lift/") || path.equals("/tasks/arms_lift")) {
                if (!require(method, "POST", ex)) return;
                String phone = sessionPhone(ex);
                if (phone == null) {
                    unauthorized(ex);
                    return;
                }
                limbData(ex, path.contains("walking") ? "walking" : "arms_lift", phone, body);
                return;
            } else {
                empty(ex, 404);
                return;
            }
            while (route.endsWith("/")) route = route.substring(0, route.length() - 1);

            // Routes that need no session.
            if (route.equals("j_spring_security_check")) {
                if (require(method, "POST", ex)) login(ex, body);
                return;
            }
            if (route.equals("api/utils/checkpatientexist")) {
                if (require(method, "GET", ex)) checkPatientExist(ex);
                return;
            }
            if (route.equals("api/patients") && method.equals("POST")) {
                register(ex, body);
                return;
            }
            if (route.equals("api/forgotPassword/sendSms")) {
                if (require(method, "POST", ex)) sendSms(ex, body);
                return;
            }
            if (route.equals("api/forgotPassword/updatePassword")) {
                if (require(method, "POST", ex)) updatePassword(ex, body);
                return;
            }

            // Routes that need a session.
            String expectedMethod;
            if (route.equals("api/patients")) expectedMethod = "PUT";
            else if (route.equals("api/tasks/visibility") || route.equals("api/tasks/lastSubmitted")) expectedMethod = "GET";
            else if (route.equals("api/tasks/questionnaires/visibility")
                    || route.equals("api/tasks/questionnaires/visibility/reset")
                    || (route.startsWith("api/tasks/") && (JSON_TASK_ROUTES.containsKey(route.substring(10))
                    || MULTIPART_TASK_ROUTES.containsKey(route.substring(10))))) expectedMethod = "POST";
            else {
                empty(ex, 404);
                return;
            }
            if (!require(method, expectedMethod, ex)) return;
            String phone = sessionPhone(ex);
            if (phone == null) {
                unauthorized(ex);
                return;
            }
            if (route.equals("api/patients")) updatePatient(ex, phone, body);
            else if (route.equals("api/tasks/visibility")) taskVisibilityList(ex, phone);
            else if (route.equals("api/tasks/lastSubmitted")) lastSubmitted(ex, phone);
            else if (route.equals("api/tasks/questionnaires/visibility")) questionsVisibility(ex, phone);
            else if (route.equals("api/tasks/questionnaires/visibility/reset")) resetQuestions(ex, phone);
            else if (JSON_TASK_ROUTES.containsKey(route.substring(10))) jsonTask(ex, phone, route.substring(10), body);
            else multipartTask(ex, phone, route.substring(10), body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            try {
                empty(ex, 500);
            } catch (IOException | RuntimeException ignored) {
                // headers may already be sent
            }
        } finally {
            ex.close();
        }
    }

    // ======================================================================================
    // Routes without a session
    // ======================================================================================

    /**
     * POST .../j_spring_security_check with j_username and j_password read as request parameters,
     * as a servlet does: from the form-encoded body, else from the query.
     */
    private void login(HttpExchange ex, byte[] body) throws IOException {
        String user = formParam(body, "j_username");
        String password = formParam(body, "j_password");
        if (user == null || password == null) {
            user = queryParam(ex, "j_username");
            password = queryParam(ex, "j_password");
        }
        JsonArray answer = new JsonArray();
        String sessionId = null;
        synchronized (this) {
            Patient found = user == null ? null : findByLogin(user);
            if (found != null && found.password != null && found.password.equals(password)) {
                sessionId = newSessionId();
                sessions.put(sessionId, found.phone);
                answer.add(userJson(found));
            }
        }
        if (sessionId == null) {
            // Never 401/403 here: the app would answer that with a background re-login loop.
            json(ex, 400, status("BAD_CREDENTIALS"));
            return;
        }
        ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sessionId + "; Path=/");
        json(ex, 200, answer);
    }

    /** GET .../api/utils/checkpatientexist?phonenumber=P */
    private void checkPatientExist(HttpExchange ex) throws IOException {
        String phone = digits(queryParam(ex, "phonenumber"));
        JsonObject answer;
        synchronized (this) {
            if (phone.isEmpty()) {
                answer = status("ERROR");
            } else if (patientsByPhone.containsKey(phone)) {
                answer = status("OK");
            } else {
                String code = code();
                pendingActivations.put(phone, code);
                sms(phone, "Your activation code is " + code, code);
                answer = status("NOT_FOUND");
                answer.addProperty("activationCode", code);
            }
        }
        json(ex, 200, answer);
    }

    /** POST .../api/patients: registers a new patient. */
    private void register(HttpExchange ex, byte[] body) throws IOException {
        JsonObject u = parseObject(body);
        if (u == null) {
            json(ex, 200, status("ERROR"));
            return;
        }
        String phone = digits(str(u, "phoneNumber"));
        String password = str(u, "password");
        String repeat = str(u, "repeatPassword");
        String answer;
        synchronized (this) {
            if (phone.isEmpty() || password == null || password.isEmpty() || !password.equals(repeat)) {
                answer = "ERROR";
            } else if (patientsByPhone.containsKey(phone)) {
                answer = "ALREADY_EXISTS";
            } else {
                Patient p = new Patient();
                p.id = UUID.randomUUID().toString();
                p.phone = phone;
                p.created = System.currentTimeMillis();
                p.birthday = 0L;
                p.diagnoseDate = p.created;
                applyUserFields(p, u);
                p.password = password;
                patientsByPhone.put(phone, p);
                pendingActivations.remove(phone);
                answer = "OK";
            }
        }
        json(ex, 200, status(answer));
    }

    /** POST .../api/forgotPassword/sendSms {"phone"} */
    private void sendSms(HttpExchange ex, byte[] body) throws IOException {
        JsonObject o = parseObject(body);
        String phone = o == null ? "" : digits(str(o, "phone"));
        String answer;
        synchronized (this) {
            if (!phone.isEmpty() && patientsByPhone.containsKey(phone)) {
                String code = code();
                resetCodes.put(phone, code);
                sms(phone, "Your password reset code is " + code, code);
                answer = "OK";
            } else {
                answer = "NOT_FOUND";
            }
        }
        json(ex, 200, status(answer));
    }

    /** POST .../api/forgotPassword/updatePassword {"phone","password","rePassword","token"} */
    private void updatePassword(HttpExchange ex, byte[] body) throws IOException {
        JsonObject o = parseObject(body);
        String answer;
        if (o == null) {
            answer = "ERROR";
        } else {
            String phone = digits(str(o, "phone"));
            String password = str(o, "password");
            String token = str(o, "token");
            synchronized (this) {
                Patient p = patientsByPhone.get(phone);
                String expected = resetCodes.get(phone);
                if (p == null) {
                    answer = "NOT_FOUND";
                } else if (expected == null || token == null || !expected.equals(token.trim())) {
                    answer = "INVALID_TOKEN";
                } else if (password == null || password.isEmpty() || !password.equals(str(o, "rePassword"))) {
                    answer = "ERROR";
                } else {
                    p.password = password;
                    resetCodes.remove(phone);
                    answer = "UPDATED";
                }
            }
        }
        json(ex, 200, status(answer));
    }

    // ======================================================================================
    // Routes with a session
    // ======================================================================================

    /** PUT .../api/patients: updates the session's patient with the fields present in the body. */
    private void updatePatient(HttpExchange ex, String phone, byte[] body) throws IOException {
        JsonObject u = parseObject(body);
        String answer;
        synchronized (this) {
            Patient p = patientsByPhone.get(phone);
            if (u == null || p == null) {
                answer = "ERROR";
            } else {
                String newPhone = digits(str(u, "phoneNumber"));
                String password = str(u, "password");
                String repeat = str(u, "repeatPassword");
                if (password != null && (password.isEmpty() || (repeat != null && !repeat.equals(password)))) {
                    answer = "ERROR";
                } else if (!newPhone.isEmpty() && !newPhone.equals(phone) && patientsByPhone.containsKey(newPhone)) {
                    answer = "ALREADY_EXISTS";
                } else {
                    applyUserFields(p, u);
                    if (password != null) p.password = password;
                    if (!newPhone.isEmpty() && !newPhone.equals(phone)) movePatient(phone, newPhone);
                    answer = "OK";
                }
            }
        }
        json(ex, 200, status(answer));
    }

    /** GET .../api/tasks/visibility */
    private void taskVisibilityList(HttpExchange ex, String phone) throws IOException {
        JsonArray out = new JsonArray();
        synchronized (this) {
            for (Map.Entry<String, String> e : visibilityOf(phone).entrySet()) {
                JsonObject t = new JsonObject();
                t.addProperty("taskId", e.getKey());
                t.addProperty("visibility", e.getValue());
                out.add(t);
            }
        }
        json(ex, 200, out);
    }

    /** GET .../api/tasks/lastSubmitted */
    private void lastSubmitted(HttpExchange ex, String phone) throws IOException {
        JsonArray out = new JsonArray();
        synchronized (this) {
            Map<String, TaskRecord> records = recordsOf(phone);
            Map<String, String> visibility = visibilityOf(phone);
            for (String task : TASK_IDS) {
                TaskRecord r = records.get(task);
                if (r == null || r.count == 0) continue;
                JsonObject t = new JsonObject();
                t.addProperty("taskId", task);
                t.addProperty("lastSubmittedDate", formatDate(r.last));
                t.addProperty("submittedCount", r.count);
                String v = visibility.get(task);
                t.addProperty("visibility", v == null ? "SHOW" : v);
                out.add(t);
            }
        }
        json(ex, 200, out);
    }

    /** POST .../api/tasks/questionnaires/visibility: all 14 questions. */
    private void questionsVisibility(HttpExchange ex, String phone) throws IOException {
        JsonArray out = new JsonArray();
        synchronized (this) {
            Patient p = patientsByPhone.get(phone);
            String patientId = p == null ? phone : p.id;
            Set<String> hidden = hiddenOf(phone);
            for (int i = 0; i < QUESTIONS.size(); i++) {
                String name = QUESTIONS.get(i);
                JsonObject q = new JsonObject();
                q.addProperty("id", patientId + "-" + (i - 2));
                q.addProperty("patientId", patientId);
                q.addProperty("questionId", String.valueOf(i - 2));
                q.addProperty("visibile", hidden.contains(name) ? "hide" : "show");
                q.addProperty("questionName", name);
                out.add(q);
            }
        }
        json(ex, 200, out);
    }

    /** POST .../api/tasks/questionnaires/visibility/reset (body "null"). */
    private void resetQuestions(HttpExchange ex, String phone) throws IOException {
        synchronized (this) {
            hiddenOf(phone).clear();
        }
        json(ex, 200, status("OK"));
    }

    /** POST .../api/tasks/{questionnaires,tappingTests,armLiftTests,stepTests} (JSON). */
    private void jsonTask(HttpExchange ex, String phone, String route, byte[] body) throws IOException {
        JsonObject o = parseObject(body);
        if (o == null) {
            json(ex, 200, status("ERROR"));
            return;
        }
        synchronized (this) {
            long now = System.currentTimeMillis();
            submissions.add(new Submission(route, phone, null, now, o, null));
            record(phone, JSON_TASK_ROUTES.get(route), now);
            if (route.equals("questionnaires")) applyAnswers(phone, o);
        }
        json(ex, 200, status("OK"));
    }

    /** POST .../api/tasks/{writingTests,speechTests,breathTests} (multipart). */
    private void multipartTask(HttpExchange ex, String phone, String route, byte[] body) throws IOException {
        List<Multipart.Part> parts;
        try {
            parts = Multipart.parse(body, Multipart.boundary(ex.getRequestHeaders().getFirst("Content-Type")));
        } catch (IllegalArgumentException e) {
            json(ex, 200, status("ERROR"));
            return;
        }
        synchronized (this) {
            long now = System.currentTimeMillis();
            submissions.add(new Submission(route, phone, null, now, null, parts));
            record(phone, MULTIPART_TASK_ROUTES.get(route), now);
        }
        json(ex, 200, status("OK"));
    }

    /** POST /tasks/walking/ or /tasks/arms_lift/: stores the samples under the body's phone and side. */
    private void limbData(HttpExchange ex, String route, String sessionPhone, byte[] body) throws IOException {
        JsonObject o = parseObject(body);
        if (o == null) {
            empty(ex, 400);
            return;
        }
        String phone = digits(str(o, "phone"));
        if (phone.isEmpty()) phone = sessionPhone;
        String side = str(o, route.equals("walking") ? "foot" : "arm");
        if (side == null) side = str(o, route.equals("walking") ? "arm" : "foot");
        synchronized (this) {
            submissions.add(new Submission(route, phone, side == null ? null : side.toLowerCase(Locale.ROOT),
                    System.currentTimeMillis(), o, null));
        }
        empty(ex, 200);
    }

    // ======================================================================================
    // State helpers (call with the lock held)
    // ======================================================================================

    private Patient findByLogin(String user) {
        if (user.indexOf('@') >= 0) {
            for (Patient p : patientsByPhone.values()) {
                if (p.email != null && p.email.equalsIgnoreCase(user.trim())) return p;
            }
            return null;
        }
        String d = digits(user);
        return d.isEmpty() ? null : patientsByPhone.get(d);
    }

    private String sessionPhone(HttpExchange ex) {
        String id = null;
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String pair : header.split(";")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0 && pair.substring(0, eq).trim().equals("JSESSIONID")) id = pair.substring(eq + 1).trim();
                }
            }
        }
        if (id == null) return null;
        synchronized (this) {
            String phone = sessions.get(id);
            return phone != null && patientsByPhone.containsKey(phone) ? phone : null;
        }
    }

    private Map<String, String> visibilityOf(String phone) {
        Map<String, String> m = taskVisibility.get(phone);
        if (m == null) {
            m = new LinkedHashMap<>();
            for (String t : DEFAULT_TASKS) m.put(t, "SHOW");
            taskVisibility.put(phone, m);
        }
        return m;
    }

    private Map<String, TaskRecord> recordsOf(String phone) {
        Map<String, TaskRecord> m = taskRecords.get(phone);
        if (m == null) {
            m = new HashMap<>();
            taskRecords.put(phone, m);
        }
        return m;
    }

    private Set<String> hiddenOf(String phone) {
        Set<String> s = hiddenQuestions.get(phone);
        if (s == null) {
            s = new HashSet<>();
            hiddenQuestions.put(phone, s);
        }
        return s;
    }

    private void record(String phone, String task, long time) {
        Map<String, TaskRecord> records = recordsOf(phone);
        TaskRecord r = records.get(task);
        if (r == null) {
            r = new TaskRecord();
            records.put(task, r);
        }
        r.count++;
        r.last = time;
    }

    /** A question whose latest answer is "0" (the worst, which can't worsen) is hidden; others shown. */
    private void applyAnswers(String phone, JsonObject batch) {
        JsonElement answers = batch.get("answers");
        if (answers == null || !answers.isJsonArray()) return;
        Set<String> hidden = hiddenOf(phone);
        for (JsonElement e : answers.getAsJsonArray()) {
            if (!e.isJsonObject()) continue;
            String name = canonicalQuestion(str(e.getAsJsonObject(), "questionName"));
            String value = str(e.getAsJsonObject(), "answer");
            if (name == null || value == null || name.equals("Filled_by") || name.equals("Weight")) continue;
            if (value.trim().equals("0")) hidden.add(name);
            else hidden.remove(name);
        }
    }

    private static String canonicalQuestion(String name) {
        if (name == null) return null;
        for (String q : QUESTIONS) if (q.equalsIgnoreCase(name.trim())) return q;
        return null;
    }

    /** Copies the User fields present (and non-null) in the body, except phone and password. */
    private static void applyUserFields(Patient p, JsonObject u) {
        if (str(u, "displayName") != null) p.displayName = str(u, "displayName");
        if (str(u, "email") != null) p.email = str(u, "email");
        if (u.has("gender") && !u.get("gender").isJsonNull()) {
            try {
                p.gender = u.get("gender").getAsInt();
            } catch (RuntimeException ignored) {
                // not a number: keep the old value
            }
        }
        if (str(u, "userType") != null) p.userType = str(u, "userType");
        if (str(u, "height") != null) p.height = str(u, "height");
        if (str(u, "motherTongue") != null) p.motherTongue = str(u, "motherTongue");
        if (str(u, "country") != null) p.country = str(u, "country");
        if (str(u, "location") != null) p.location = str(u, "location");
        if (str(u, "comments") != null) p.comments = str(u, "comments");
        Long birthday = parseDate(str(u, "birthday"));
        if (birthday != null) p.birthday = birthday;
        Long diagnoseDate = parseDate(str(u, "diagnoseDate"));
        if (diagnoseDate != null) p.diagnoseDate = diagnoseDate;
    }

    private void movePatient(String oldPhone, String newPhone) {
        Patient p = patientsByPhone.remove(oldPhone);
        p.phone = newPhone;
        patientsByPhone.put(newPhone, p);
        for (Map.Entry<String, String> s : sessions.entrySet()) {
            if (s.getValue().equals(oldPhone)) s.setValue(newPhone);
        }
        moveKey(taskVisibility, oldPhone, newPhone);
        moveKey(taskRecords, oldPhone, newPhone);
        moveKey(hiddenQuestions, oldPhone, newPhone);
        resetCodes.remove(oldPhone);
    }

    private static <V> void moveKey(Map<String, V> map, String from, String to) {
        V v = map.remove(from);
        if (v != null) map.put(to, v);
    }

    private void sms(String phone, String text, String code) {
        lastSms.put(phone, code);
        System.out.println("[backend] SMS to +" + phone + ": " + text);
    }

    private static JsonObject userJson(Patient p) {
        JsonObject u = new JsonObject();
        u.addProperty("id", p.id);
        if (p.email != null) u.addProperty("email", p.email);
        if (p.displayName != null) u.addProperty("displayName", p.displayName);
        u.addProperty("phoneNumber", p.phone);
        u.addProperty("password", p.password);
        u.addProperty("gender", p.gender);
        if (p.userType != null) u.addProperty("userType", p.userType);
        if (p.height != null) u.addProperty("height", p.height);
        if (p.motherTongue != null) u.addProperty("motherTongue", p.motherTongue);
        if (p.country != null) u.addProperty("country", p.country);
        u.addProperty("birthday", formatDate(p.birthday));
        u.addProperty("diagnoseDate", formatDate(p.diagnoseDate));
        return u;
    }

    // ======================================================================================
    // HTTP / parsing helpers
    // ======================================================================================

    private static boolean require(String method, String expected, HttpExchange ex) throws IOException {
        if (method.equals(expected)) return true;
        ex.getResponseHeaders().add("Allow", expected);
        empty(ex, 405);
        return false;
    }

    private static void unauthorized(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().add("WWW-Authenticate", "FormBased");
        // A body, since Volley's stack can't read an empty error answer and reports no auth failure.
        json(ex, 401, status("UNAUTHORIZED"));
    }

    private static void json(HttpExchange ex, int code, JsonElement body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(UTF8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.getResponseHeaders().add("Cache-Control", "no-store");
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static void empty(HttpExchange ex, int code) throws IOException {
        ex.getResponseHeaders().add("Cache-Control", "no-store");
        ex.sendResponseHeaders(code, -1);
    }

    private static JsonObject status(String status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        return o;
    }

    /** The body as a JSON object, or null when it is not one (empty, "null", malformed...). */
    private static JsonObject parseObject(byte[] body) {
        try {
            JsonElement e = new JsonParser().parse(new String(body, UTF8));
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A primitive member as a string, or null when missing, null or not a primitive. */
    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private static String queryParam(HttpExchange ex, String name) {
        String query = ex.getRequestURI().getRawQuery();
        if (query == null) return null;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (key.equals(name)) return percentDecode(eq < 0 ? "" : pair.substring(eq + 1));
        }
        return null;
    }

    /** A parameter of an application/x-www-form-urlencoded body, or null. */
    private static String formParam(byte[] body, String name) throws IOException {
        for (String pair : new String(body, UTF8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
        }
        return null;
    }

    /** Decodes valid %XX escapes (as UTF-8); anything else, '+' included, is kept as is. */
    static String percentDecode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < s.length()) {
            if (s.charAt(i) == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
                out.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
                i += 3;
            } else {
                int cp = s.codePointAt(i);
                byte[] b = new String(Character.toChars(cp)).getBytes(UTF8);
                out.write(b, 0, b.length);
                i += Character.charCount(cp);
            }
        }
        return new String(out.toByteArray(), UTF8);
    }

    private static int hex(char c) {
        return Character.digit(c, 16);
    }

    static String digits(String s) {
        if (s == null) return "";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= '0' && c <= '9') b.append(c);
        }
        return b.toString();
    }

    static String formatDate(long epochMs) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH).format(new Date(epochMs));
    }

    /** Epoch-ms text, or a date in DATE_FORMAT; null when neither. */
    private static Long parseDate(String s) {
        if (s == null || s.trim().isEmpty()) return null;
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            try {
                return new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH).parse(s.trim()).getTime();
            } catch (java.text.ParseException pe) {
                return null;
            }
        }
    }

    private static String code() {
        return String.valueOf(1000 + RANDOM.nextInt(9000));
    }

    private static String newSessionId() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02X", x & 0xff));
        return s.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
