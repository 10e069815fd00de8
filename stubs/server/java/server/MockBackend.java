// Stand-in for the app's backend server: the JDK's HTTP server on 127.0.0.1, seeded from
// stubs/server/data.json. It checks passwords, issues device codes and tokens and checks them later,
// stores attempts, answers, events, notes, pictures and messages, and computes scores, reports and
// lists from what is stored. The paths are the string resources of src/main/res/values/api_strings.xml.
package server;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import static java.nio.charset.StandardCharsets.*;
import java.nio.file.*;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import javax.crypto.Cipher;
import javax.crypto.spec.*;

/**
 * {@code MockBackend b = MockBackend.start(); b.rootUrl(); b.stop();}. A failure answers with the HTTP
 * status as the app's error code (600 token expired or unknown, 601 device already registered with its
 * device code as Message) and the body {"Message":..., "Code":...}. Every other answer is a JSON object.
 */
public final class MockBackend {
  static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"), SP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
  static final Pattern REL = Pattern.compile("([+-]\\d+)([dh])");
  static final Set<String> POSTS = Set.of("device/register", "auth/login", "auth/devicekey", "otp/generate", "otp/verify",
      "user/register", "user/password", "user/profilepic", "store/userproducts", "store/boards", "notification/ack", "course/result", "vnotes/sync",
      "dt/sample", "dt/submit", "dt/submitomr", "dt/event", "dt/report", "premium/accesscount", "testomania/answer", "gamification/event",
      "messages/send", "messages/attachment", "messages/status");
  static final Map<String, String> ALIAS = Map.of("TestResult", "dt/result", "ScannedTest", "dt/scanned", "TestomaniaChapters", "testomania/start",
      "TestomaniaQuestions", "testomania/questions", "TestomaniaResult", "testomania/result");
  final JsonObject db;
  final Map<String, byte[]> files = new HashMap<>();
  final SecureRandom rnd = new SecureRandom();
  final ExecutorService pool = Executors.newCachedThreadPool();
  final HttpServer http;
  int seq = 70000;

  /** Free port; seed from -Dmockbackend.data, else stubs/server/data.json, else /data.json on the class path. */
  public static MockBackend start() {
    try {
      Path p = Paths.get(System.getProperty("mockbackend.data", "stubs/server/data.json"));
      if (Files.exists(p)) return new MockBackend(Files.readString(p), 0);
      try (InputStream in = MockBackend.class.getResourceAsStream("/data.json")) { return new MockBackend(new String(in.readAllBytes(), UTF_8), 0); }
    } catch (IOException e) { throw new UncheckedIOException(e); }
  }

  public static MockBackend start(Path data, int port) throws IOException { return new MockBackend(Files.readString(data), port); }

  /** {@code java -cp <gson.jar>:<classes> server.MockBackend [port [data.json]]}: prints the root URL, serves until killed. */
  public static void main(String[] a) throws IOException {
    System.out.println(start(Paths.get(a.length > 1 ? a[1] : "stubs/server/data.json"), a.length > 0 ? Integer.parseInt(a[0]) : 0).rootUrl());
  }

  MockBackend(String seed, int port) throws IOException {
    db = rel(JsonParser.parseString(seed), LocalDateTime.now()).getAsJsonObject();
    prepare();
    http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    http.createContext("/", this::handle);
    http.setExecutor(pool);
    http.start();
  }

  /** e.g. http://127.0.0.1:41234/ (with the slash); store it as the pref "pref_api_root_url". */
  public String rootUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

  public void stop() { http.stop(0); pool.shutdownNow(); }

  /** Every issued token expires now: the next token-checked call answers 600. */
  public synchronized void expireTokens() { map("sessions").entrySet().forEach(e -> e.getValue().getAsJsonObject().addProperty("Expires", 0)); }

  /** The live data: seed plus what was stored (sessions, papers, messages, ...); read under synchronized (backend). */
  public JsonObject data() { return db; }

  // --- plumbing
  static final class Fail extends RuntimeException {
    private static final long serialVersionUID = 1L;
    final int code; final JsonObject extra;
    Fail(int code, String msg, Object... kv) { super(msg); this.code = code; extra = J(kv); }
  }

  static final class Req {
    final String method, path, query, body, root; final List<String> seg = new ArrayList<>(); final Headers in; final Map<String, String> out = new HashMap<>();
    JsonObject json;
    Req(HttpExchange ex) throws IOException {
      method = ex.getRequestMethod(); path = ex.getRequestURI().toString().replaceFirst("[?#].*", ""); query = Objects.toString(ex.getRequestURI().getQuery(), ""); in = ex.getRequestHeaders(); // "//api/..": not a host
      for (String s : path.split("/")) if (!s.isEmpty()) seg.add(URLDecoder.decode(s, UTF_8));
      String alias = seg.size() > 1 && seg.get(0).equals("api") ? ALIAS.get(seg.get(1)) : null;   // paths of strings.xml
      if (alias != null) { seg.remove(1); seg.addAll(1, List.of(alias.split("/"))); }
      body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
      root = "http://" + Objects.requireNonNullElse(in.getFirst("Host"), "127.0.0.1") + "/";
    }
    String h(String n) { String v = in.getFirst(n); return v == null ? "" : v.trim(); }
    String a(int i) { return seg.size() > 3 + i ? seg.get(3 + i) : ""; }
    JsonObject body() {
      try { return json != null ? json : (json = JsonParser.parseString(body).getAsJsonObject()); } catch (RuntimeException e) { throw new Fail(400, "Body must be a JSON object"); }
    }
  }

  void handle(HttpExchange ex) throws IOException {
    int code = 200; Object out; Req r = null;
    try {
      r = new Req(ex);
      synchronized (this) { out = route(r); }
    } catch (Fail f) {
      JsonObject o = J("Message", f.getMessage(), "Code", code = f.code);
      f.extra.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
      out = o;
    } catch (Exception e) { code = 500; out = J("Message", "Server error: " + e, "Code", 500); }
    boolean bin = out instanceof byte[], html = out instanceof String;
    byte[] b = bin ? (byte[]) out : out.toString().getBytes(UTF_8);
    if (r != null) r.out.forEach(ex.getResponseHeaders()::set);
    ex.getResponseHeaders().set("Content-Type", bin ? (r.path.endsWith(".pdf") ? "application/pdf" : r.seg.get(0).equals("media") ? "audio/wav" : "application/octet-stream") : html ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
    ex.sendResponseHeaders(code, b.length);
    try (OutputStream os = ex.getResponseBody()) { os.write(b); }
  }

  Object route(Req r) throws Exception {
    String top = r.seg.isEmpty() ? "" : r.seg.get(0), k = r.seg.size() > 2 ? r.seg.get(1) + "/" + r.seg.get(2) : "";
    if (top.equals("paper")) return paperPdf(test(r.seg.get(1).replaceAll("\\.pdf$", "")));
    if (top.equals("files")) return Optional.ofNullable(files.get(r.path.substring(1))).orElseThrow(() -> new Fail(404, "No such file"));
    if (top.equals("report")) return reportPage(r.seg.size() > 1 ? r.seg.get(1) : "");
    if (top.equals("media")) return wav(Integer.parseInt(r.query.matches("seconds=\\d+") ? r.query.substring(8) : cfg("mediaSeconds")));
    if (!top.equals("api")) return "<html><body><h3>Stand-in backend</h3><p>" + r.path + "</p></body></html>";
    if (POSTS.contains(k) != r.method.equals("POST")) throw new Fail(405, r.method + " not allowed on " + r.path);
    if (!r.h("AppId").isEmpty() && !r.h("AppId").equals(cfg("appId"))) throw new Fail(400, "Unknown AppId " + r.h("AppId"));
    JsonObject u;
    switch (k) {
      case "app/config": return appConfig(r);
      case "device/register": return registerDevice(r);
      case "auth/login": return login(r);
      case "auth/logout": map("sessions").remove(r.h("Token")); return J("Success", "Logged out");
      case "auth/devicekey": return deviceKey(r);
      case "auth/forgotpassword": return forgotPassword(r);
      case "otp/generate": return otpGenerate(r);
      case "otp/verify": return otpVerify(r);
      case "user/register": return registerUser(r);
      case "user/info": return profile(user(r));
      case "user/password":
        u = user(r);
        if (!s(u, "Password").equals(r.a(0))) throw new Fail(400, "The old password is not correct");
        if (r.a(1).length() < 4) throw new Fail(400, "The new password is too short");
        u.addProperty("Password", r.a(1));
        return J("Success", "Password changed successfully");
      case "user/profilepic":
        own(r, s(r.body(), "UserCode")).addProperty("ProfilePic", s(r.body(), "ProfilePic"));
        return J("Success", "Profile picture updated", "Bytes", s(r.body(), "ProfilePic").length());
      case "store/userproducts": return J("Success", "ok", "Products", userProducts(user(r)));
      case "store/boards": user(r); return J("Success", "ok", "Platform", r.a(1), "Boards", db.get("streams"), "Products", db.get("products"));
      case "notification/ack":
        list("acks").add(J("NotificationId", r.a(0), "UserCode", s(user(r), "UserCode"), "Time", now()));
        return J("Success", "Acknowledged", "NotificationId", r.a(0), "AckCount", list("acks").size());
      case "course/result": return courseResult(r);
      case "vnotes/sync": return vnotes(r);
      case "sync/lectures": u = own(r, r.a(0)); course(u, r.a(1)); return sync("lectures", db.getAsJsonObject("content").getAsJsonArray("lectures"), r.a(2));
      case "sync/testactivation": {
        u = own(r, r.a(0)); JsonArray a = A();
        for (JsonElement t : courseTests(u, r.a(1))) a.add(put(copy(J(), t, "ProductContentCode TestStatus SolutionStatus"), "BatchCode", s(u, "BatchCode"), "CenterCode", s(profile(u), "CenterCode")));
        return sync("activation", a, r.a(2));
      }
      case "sync/chapterstatus": {
        course(own(r, r.a(0)), r.a(1)); JsonArray a = A();
        for (JsonElement c : db.getAsJsonObject("content").getAsJsonArray("chapters")) a.add(J("ChapterCode", s(c, "ChapterCode"), "Status", b(c, "Active", true) ? "1" : "0"));
        JsonObject o = sync("chapters", a, r.a(2));
        return J("ActivationDetails", o.get("add"), "ludt", o.get("ludt"));
      }
      case "sync/content": return contentSync(r);
      case "sync/tests": return sync("tests", courseTests(user(r), r.a(0)), r.a(1));
      case "sync/testquestions": return questions(r, true);
      case "sync/batches": {
        u = own(r, r.a(0)); JsonArray a = A();
        for (JsonElement x : list("batches")) if (s(x, "BatchCode").equals(s(u, "BatchCode"))) a.add(put(x.getAsJsonObject().deepCopy(), "UserCode", s(u, "UserCode")));
        return sync("batches", a, r.a(1));
      }
      case "sync/products": return put(sync("products", userProducts(own(r, r.a(0))), ""), "isUATUser", false);
      case "dt/products": return J("ProductList", userProducts(own(r, r.a(0))));
      case "dt/series": return series(own(r, r.a(0)));
      case "dt/tiles": return tiles(r);
      case "dt/sample": return sample(r);
      case "dt/questions": case "dt/omrquestions": return questions(r, false);
      case "dt/attempts": return attempts(r);
      case "dt/submit": return submit(r, false);
      case "dt/submitomr": return submit(r, true);
      case "dt/event": return event(r);
      case "dt/report": return report(r);
      case "dt/reportinfo": return reportInfo(r);
      case "dt/subjectivepaper": return J("SubjectiveTestHtml", s(assignedTest(user(r), r.a(0)), "SubjectiveTestHtml"));
      case "dt/subjectivesolution": return J("SubjectiveSolutionHtml", s(assignedTest(user(r), r.a(0)), "SubjectiveSolutionHtml"));
      case "dt/scanned": {
        JsonObject as; u = own(r, r.a(0));
        try { as = assignment(u, r.a(1)); } catch (Fail f) { throw new Fail(404, "This test is not available to you"); }
        JsonObject p = find("products", "ProductCode", s(as, "ProductCode"));
        return J("CourseCode", s(p, "ProductCode"), "CourseName", s(p, "ProductName"), "OnlineStudentAssignmentID", s(as, "Id"));
      }
      case "dt/result": return testResult(r);
      case "premium/accesscount": {
        own(r, r.a(0)); String key = r.a(0) + "|" + r.a(1); int max = n(db.get("config"), "premiumTestAccessCount");
        int left = b(J("f", r.a(2)), "f", false) ? max : Math.max(0, (map("premium").has(key) ? map("premium").get(key).getAsInt() : max) - 1);
        map("premium").addProperty(key, left);
        return J("Success", "Access count updated", "RemainingCount", left);
      }
      case "content/url": {
        String p = r.a(0).replaceAll("^/+", "");
        list("contentAccess").add(J("UserCode", s(user(r), "UserCode"), "Path", p, "Code", r.a(1), "Time", now()));
        return J("ContentUrl", p.startsWith("http") ? p : r.root + "media/" + p.replace(" ", "%20"), "hasToken", false, "Token", "", "SubtitleUrl", "");
      }
      case "testomania/start": return tmStart(r);
      case "testomania/questions": {
        JsonArray out = A();
        for (JsonElement q : tmSession(r, r.a(0)).getAsJsonArray("Questions"))
          out.add(put(q.getAsJsonObject().deepCopy(), "TestomaniaQuestionDetailsId", r.a(0) + "-" + s(q, "QuestionID"), "StudentTestomaniaPropertyId", r.a(0), "QuestionId", n(q, "QuestionID")));
        return J("qadd", out, "qupd", A(), "qimgadd", A());
      }
      case "testomania/answer": {
        JsonObject t = tmSession(r, s(r.body(), "StudentTestomaniaPropertyId")), a = t.getAsJsonObject("Answers");
        a.add(s(r.body(), "QuestionId"), r.body());
        return J("Success", "Answer saved", "Answered", a.size(), "Remaining", Math.max(0, t.getAsJsonArray("Questions").size() - a.size()));
      }
      case "testomania/result": return tmResult(r);
      case "gamification/event":
        list("gamification").add(put(r.body(), "UserCode", s(own(r, s(r.body(), "UserCode")), "UserCode"), "Received", now()));
        return J("Success", "Event recorded", "EventCount", list("gamification").size());
      case "messages/list": return messageList(r);
      case "messages/types": own(r, r.a(0)); return J("MessageTypeData", db.get("messageTypes"));
      case "messages/recipients": {
        own(r, r.a(0)); JsonArray out = A();
        for (JsonElement p : list("recipients"))
          if (r.a(1).isEmpty() || p.getAsJsonObject().getAsJsonArray("Types").contains(new JsonPrimitive(r.a(1)))) out.add(copy(J(), p, "UserCode UserName RoleName"));
        return J("RecipientData", out);
      }
      case "messages/send": return sendMessage(r);
      case "messages/attachment": return attachment(r);
      case "messages/status": {
        JsonObject m = ownMessage(r, r.a(0));
        if (got(m) >= n(m, "AttachmentCount")) deliver(m); else m.addProperty("SendStatus", r.a(1));
        return J("Success", "Status updated", "MessageID", r.a(0), "SendStatus", s(m, "SendStatus"), "Received", got(m), "AttachmentCount", n(m, "AttachmentCount"));
      }
      default: throw new Fail(404, "No route for " + r.path);
    }
  }

  // --- JSON helpers
  static JsonObject J(Object... kv) { return put(new JsonObject(), kv); }

  static JsonArray A() { return new JsonArray(); }

  static JsonObject put(JsonObject o, Object... kv) {
    for (int i = 0; i + 1 < kv.length; i += 2) {
      Object v = kv[i + 1];
      o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
          : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(String.valueOf(v)));
    }
    return o;
  }

  /** Copies src keys by a spec "A B=C D:i E:b" (B gets C; :i int, :b boolean, else text). */
  static JsonObject copy(JsonObject dst, JsonElement src, String spec) {
    for (String k : spec.split(" ")) {
      String[] p = k.split("[=:]"); String to = p[0], from = k.contains("=") ? p[1] : p[0], t = k.contains(":") ? p[p.length - 1] : "";
      put(dst, to, t.equals("i") ? (Object) n(src, from) : t.equals("b") ? (Object) b(src, from, false) : s(src, from));
    }
    return dst;
  }

  static String s(JsonElement o, String k) {
    JsonElement v = o == null || !o.isJsonObject() ? null : o.getAsJsonObject().get(k);
    return v == null || v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString();
  }

  static int n(JsonElement o, String k) { return (int) d(s(o, k)); }
  static boolean b(JsonElement o, String k, boolean def) { String v = s(o, k); return v.isEmpty() ? def : v.equals("1") || v.equalsIgnoreCase("true"); }
  static double d(String s) { try { return Double.parseDouble(s.trim()); } catch (RuntimeException e) { return 0; } }
  static String fmt(double d) { return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d); }
  static String now() { return ISO.format(LocalDateTime.now()); }
  static boolean blank(String s) { return s == null || s.isBlank(); }

  static JsonElement rel(JsonElement e, LocalDateTime now) {
    if (e.isJsonObject()) e.getAsJsonObject().entrySet().forEach(x -> x.setValue(rel(x.getValue(), now)));
    else if (e.isJsonArray()) for (int i = 0; i < e.getAsJsonArray().size(); i++) e.getAsJsonArray().set(i, rel(e.getAsJsonArray().get(i), now));
    else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
      Matcher m = REL.matcher(e.getAsString());
      if (m.matches()) { long v = Long.parseLong(m.group(1)); return new JsonPrimitive(ISO.format(m.group(2).equals("d") ? now.plusDays(v) : now.plusHours(v))); }
    }
    return e;
  }

  JsonObject map(String k) { if (!db.has(k)) db.add(k, new JsonObject()); return db.getAsJsonObject(k); }
  JsonArray list(String k) { if (!db.has(k)) db.add(k, A()); return db.getAsJsonArray(k); }
  String cfg(String k) { return s(db.get("config"), k); }
  String hex(int n) { byte[] b = new byte[n]; rnd.nextBytes(b); StringBuilder s = new StringBuilder(); for (byte x : b) s.append(String.format("%02x", x)); return s.toString(); }

  JsonObject find(String list, String key, String val) {
    for (JsonElement e : list(list)) if (!val.isEmpty() && val.equalsIgnoreCase(s(e, key))) return e.getAsJsonObject();
    return null;
  }

  // --- identities and checks
  /** A student by UserCode, StudentCode, UserName or e-mail. */
  JsonObject student(String id) {
    for (String k : new String[]{"UserCode", "StudentCode", "UserName", "EmailId"}) { JsonObject x = find("students", k, id.trim()); if (x != null) return x; }
    return null;
  }

  JsonObject device(String code) { return Optional.ofNullable(find("devices", "DeviceCode", code)).orElseThrow(() -> new Fail(404, "Device not registered")); }

  /** The Token header must name a live session of the sending device, else 600. */
  JsonObject user(Req r) {
    JsonElement x = map("sessions").get(r.h("Token"));
    if (x == null || x.getAsJsonObject().get("Expires").getAsLong() < System.currentTimeMillis()) throw new Fail(600, "Session expired, please log in again");
    if (!r.h("DeviceCode").isEmpty() && !r.h("DeviceCode").equals(s(x, "DeviceCode"))) throw new Fail(600, "Session belongs to another device");
    return student(s(x, "UserCode"));
  }

  /** user(r), and a user id given in the path or body must be the caller. */
  JsonObject own(Req r, String id) {
    JsonObject u = user(r);
    if (!blank(id) && student(id) != u) throw new Fail(403, "Access denied for " + id);
    return u;
  }

  JsonObject test(String code) {
    JsonObject t = find("tests", "TestCode", code);
    return t != null ? t : Optional.ofNullable(find("courseTests", "TestCode", code)).orElseThrow(() -> new Fail(404, "Unknown test " + code));
  }

  JsonObject owned(JsonObject u, String product) {
    for (JsonElement p : u.getAsJsonArray("Products")) if (s(p, "ProductCode").equalsIgnoreCase(product)) return p.getAsJsonObject();
    return null;
  }

  void valid(JsonObject u, String product) {
    JsonObject p = owned(u, product);
    if (p != null && (s(p, "ValidityEndDate").compareTo(now()) < 0 || s(p, "ValidityStartDate").compareTo(now()) > 0))
      throw new Fail(403, "Your subscription is valid from " + s(p, "ValidityStartDate") + " to " + s(p, "ValidityEndDate"));
  }

  JsonObject course(JsonObject u, String course) {
    for (JsonElement up : u.getAsJsonArray("Products")) {
      JsonObject p = find("products", "ProductCode", s(up, "ProductCode"));
      if (course.equalsIgnoreCase(s(p, "CourseCode")) || course.equalsIgnoreCase(s(p, "ProductCode"))) return p;
    }
    throw new Fail(403, "You have no product of course " + course);
  }

  JsonObject assignment(JsonObject u, String id) {
    JsonObject a = map("assignments").getAsJsonObject(id);
    if (a == null) throw new Fail(404, "Unknown test assignment " + id);
    if (!s(a, "UserCode").equals(s(u, "UserCode"))) throw new Fail(403, "This test is not assigned to you");
    return a;
  }

  JsonObject assignedTest(JsonObject u, String code) {
    for (var e : map("assignments").entrySet())
      if (s(e.getValue(), "TestCode").equals(code) && s(e.getValue(), "UserCode").equals(s(u, "UserCode"))) { valid(u, s(test(code), "ProductCode")); return test(code); }
    throw new Fail(403, "Test " + code + " is not assigned to you");
  }

  List<JsonObject> papers(String assignId, boolean submittedOnly) {
    List<JsonObject> l = new ArrayList<>();
    for (var e : map("papers").entrySet())
      if (s(e.getValue(), "AssignId").equals(assignId) && (!submittedOnly || b(e.getValue(), "IsTestSubmitted", false))) l.add(e.getValue().getAsJsonObject());
    l.sort(Comparator.comparingInt(p -> n(p, "AttemptNumber")));
    return l;
  }

  // --- seed
  void prepare() {
    int id = 10000;
    for (String tl : new String[]{"tests", "courseTests"})
      for (JsonElement te : list(tl)) {
        JsonObject t = te.getAsJsonObject(); int no = 0; double total = 0;
        put(t, "TestPaperId", n(t, "TestPaperId"));
        for (JsonElement q : t.getAsJsonArray("Questions")) { expand(q.getAsJsonObject(), s(t, "TestCode") + "-Q" + ++no, ++id, no, n(t, "TestPaperId")); total += d(s(q, "CorrectMark")); }
        def(t, "TotalMarks", fmt(total), "TotalQuestion", String.valueOf(no), "PaperTotalMarks", fmt(total), "PaperTotalQuestion", String.valueOf(no),
            "IsShowFeedback", true, "IsShowSolutionAfterTest", true);
      }
    int no = 0;
    for (JsonElement q : db.getAsJsonObject("testomania").getAsJsonArray("Questions")) expand(q.getAsJsonObject(), "TMN-Q" + ++no, ++id, no, 0);
    for (JsonElement m : list("messages")) put(m.getAsJsonObject(), "ModifiedTime", s(m, "DateTime"));
    for (JsonElement x : list("students")) for (JsonElement p : x.getAsJsonObject().getAsJsonArray("Products")) assign(x.getAsJsonObject(), s(p, "ProductCode"), false);
  }

  static void def(JsonObject o, Object... kv) { for (int i = 0; i < kv.length; i += 2) if (!o.has((String) kv[i])) put(o, kv[i], kv[i + 1]); }

  /** Fills the keys the app's question parsers read; Options, ColumnA and ColumnB come as plain lists. */
  static void expand(JsonObject q, String code, int id, int no, int paper) {
    def(q, "QuestionCode", code, "QuestionID", id, "PaperQuestionID", id, "PaperID", paper, "QuestionNo", no, "PaperSectionID", 1, "SectionName", "Section A",
        "SectionSequence", 1, "CorrectMark", "4", "IncorrectMark", "-1", "SkipMark", "0", "QuestionTagId", "TAG" + id, "IsIntegerType", false,
        "HasOptionalQuestions", false, "MaxAnswerallow", 0, "IsAVSolution", "false", "IsTextSolution", "true", "Explanation", "", "ParagraphText", "",
        "ParagraphCode", "", "Direction", "", "StartTime", "", "EndTime", "", "ProductContentCodeAV", "", "ProductContentCodeTAT", "", "ColumnC", "", "ColumnCCount", 0);
    JsonElement o = q.get("Options");
    put(q, "Options", items(o), "OptionCount", o == null ? 0 : o.getAsJsonArray().size());
    for (String c : new String[]{"ColumnA", "ColumnB"}) {
      JsonElement v = q.remove(c);
      put(q, c + "Count", v == null ? 0 : v.getAsJsonArray().size(), c, v == null ? "" : J("Options", items(v)).toString());
    }
  }

  static JsonObject items(JsonElement list) {
    JsonArray a = A();
    if (list != null) for (JsonElement v : list.getAsJsonArray()) a.add(J("Id", String.valueOf(a.size() + 1), "Value", v.getAsString()));
    return J("OptionItems", a);
  }

  /** Assigns a product's tests (only its demo tests when demoOnly) to the student; returns how many are new. */
  int assign(JsonObject u, String product, boolean demoOnly) {
    int made = 0;
    next:
    for (JsonElement t : list("tests")) {
      if (!s(t, "ProductCode").equalsIgnoreCase(product) || demoOnly && !b(t, "IsDemo", false)) continue;
      for (var e : map("assignments").entrySet()) if (s(e.getValue(), "UserCode").equals(s(u, "UserCode")) && s(e.getValue(), "TestCode").equals(s(t, "TestCode"))) continue next;
      String id = String.valueOf(5001 + map("assignments").size());
      map("assignments").add(id, J("Id", id, "UserCode", s(u, "UserCode"), "TestCode", s(t, "TestCode"), "ProductCode", product, "Modified", now()));
      made++;
    }
    return made;
  }

  // --- start-up, device, login, profile
  JsonObject appConfig(Req r) {
    JsonObject c = db.getAsJsonObject("config").getAsJsonObject("client").deepCopy();
    c.entrySet().forEach(e -> { if (e.getValue().getAsJsonPrimitive().isString()) e.setValue(new JsonPrimitive(e.getValue().getAsString().replace("{root}", r.root))); });
    return J("config", put(c, "today", SP.format(LocalDateTime.now()), "apirooturl", r.root));
  }

  JsonObject registerDevice(Req r) {
    JsonObject old = find("devices", "DeviceMacId", s(r.body(), "DeviceMacId"));
    if (old != null) throw new Fail(601, s(old, "DeviceCode"), "DeviceCode", s(old, "DeviceCode"));
    String code = "DEV-" + hex(4).toUpperCase();
    list("devices").add(put(r.body(), "DeviceCode", code, "AppCode", r.h("AppCode"), "Registered", now()));
    return J("Success", "Device registered", "DeviceCode", code);
  }

  JsonObject login(Req r) {
    JsonObject dev = device(r.h("DeviceCode"));
    String up;
    try { up = new String(Base64.getMimeDecoder().decode(r.h("Authorization").replaceFirst("(?i)^Basic", "").trim()), UTF_8); }
    catch (RuntimeException e) { throw new Fail(401, "Bad Authorization header"); }
    int c = up.indexOf(':');
    JsonObject u = c < 0 ? null : student(up.substring(0, c));
    if (u == null || !s(u, "Password").equals(up.substring(c + 1))) throw new Fail(401, "Invalid user name or password");
    String t = hex(16); long ttl = n(db.get("config"), "tokenTtlSeconds");
    map("sessions").add(t, J("UserCode", s(u, "UserCode"), "DeviceCode", s(dev, "DeviceCode"), "Expires", System.currentTimeMillis() + ttl * 1000));
    dev.addProperty("UserCode", s(u, "UserCode"));
    r.out.put("Token", t);
    return J("Success", t, "Token", t, "UserCode", s(u, "UserCode"), "InstitutionId", u.get("InstitutionId"), "ExpiresIn", ttl);
  }

  /** A unique device key for the device in the path, issued for the student named in the Basic header (what was typed) or else the device's last user. */
  JsonObject deviceKey(Req r) {
    String last = s(device(r.a(0)), "UserCode"), key = "DK-" + hex(8);
    String who = new String(Base64.getMimeDecoder().decode(r.h("Authorization").replaceFirst("(?i)^Basic", "").trim()), UTF_8).replaceFirst(":.*", "");
    JsonObject u = student(who.isEmpty() ? last : who);
    if (u == null && !who.isEmpty()) throw new Fail(404, "No account found for " + who);
    map("deviceKeys").addProperty(key, u == null ? "" : s(u, "UserCode"));
    return J("Success", key, "DeviceKey", key);
  }

  /** Path: a unique device key (the student it was issued for) or a user name [, a user name]. */
  JsonObject forgotPassword(Req r) {
    String uc = s(map("deviceKeys"), r.a(0));
    JsonObject u = !r.a(1).isEmpty() ? student(r.a(1)) : !uc.isEmpty() ? student(uc) : student(r.a(0));
    if (u == null) throw new Fail(404, "No account found for this device or user name");
    list("passwordResets").add(J("UserCode", s(u, "UserCode"), "Time", now()));
    return J("Success", "Success: password reset instructions were sent to " + s(u, "EmailId").replaceAll("(?<=.).(?=[^@]*@)", "*"));
  }

  JsonObject otpGenerate(Req r) {
    String dev = s(device(r.h("DeviceCode")), "DeviceCode"), mobile = r.a(0).replaceAll("\\D", ""), otp = String.format("%06d", rnd.nextInt(1_000_000));
    if (mobile.length() < 10 || mobile.length() > 13) throw new Fail(400, "Invalid mobile number");
    map("otps").add(dev, J("Mobile", mobile, "Otp", otp, "Verified", false, "Expires", System.currentTimeMillis() + 1000L * n(db.get("config"), "otpTtlSeconds")));
    // No SMS leaves this stand-in: the OTP is in the reply (DevOtp) for tests to type in.
    return J("Success", "OTP sent to ******" + mobile.substring(mobile.length() - 4), "DevOtp", otp);
  }

  JsonObject otpVerify(Req r) {
    JsonObject o = map("otps").getAsJsonObject(s(device(r.h("DeviceCode")), "DeviceCode"));
    if (o == null || !s(o, "Otp").equals(r.a(0)) || o.get("Expires").getAsLong() < System.currentTimeMillis()) throw new Fail(400, "Invalid or expired OTP");
    o.addProperty("Verified", true);
    return J("Success", "Mobile number verified", "Mobile", s(o, "Mobile"));
  }

  /** Header otp: this device's verified OTP for the mobile, or "0"/empty (no check; the app sends "0" outside India). */
  JsonObject registerUser(Req r) {
    JsonObject b = r.body(), o = map("otps").getAsJsonObject(s(device(r.h("DeviceCode")), "DeviceCode"));
    String mail = s(b, "EmailId").isEmpty() ? s(b, "UserName") : s(b, "EmailId"), otp = r.h("otp");
    if (blank(mail) || blank(s(b, "Password")) || blank(s(b, "FirstName"))) throw new Fail(400, "Name, e-mail and password are required");
    if (student(mail) != null) throw new Fail(409, "An account with this e-mail already exists");
    boolean checked = !otp.isEmpty() && !otp.equals("0");
    if (checked && (!b(o, "Verified", false) || !s(o, "Otp").equals(otp) || !s(o, "Mobile").endsWith(s(b, "ContactNo1").replaceAll("\\D", ""))))
      throw new Fail(400, "Mobile number not verified");
    String code = String.format("STU%s%09d", LocalDateTime.now().getYear(), list("students").size() + 1);
    list("students").add(put(copy(J(), b, "FirstName LastName ContactNo1 Password SchoolName PromoCode"), "UserName", mail, "EmailId", mail, "UserCode", code,
        "StudentCode", "SC" + code.substring(7), "CustomerCode", "CUST" + code.substring(7), "MobileVerified", checked, "DateOfAdmission", now(),
        "InstitutionId", n(db.get("config"), "defaultInstitutionId"), "Products", A()));
    return J("Success", "Registration successful", "UserCode", code);
  }

  JsonObject profile(JsonObject u) {
    JsonObject p = new JsonObject(), inst = find("institutions", "InstitutionId", s(u, "InstitutionId"));
    for (String k : ("UserCode StudentCode CustomerCode UserName FirstName MiddleName LastName EmailId ContactNo1 ContactNo2 DateOfAdmission TotalFees PaymentMade "
        + "PaymentPending SBEntryCode CenterCode CenterName CityCode CityName StateCode StateName CountryCode CountryName ProfilePic").split(" "))
      p.addProperty(k, u.has(k) ? s(u, k) : s(inst, k));
    return put(p, "InstitutionId", u.get("InstitutionId"));
  }

  // --- products and push-driven sync
  JsonArray userProducts(JsonObject u) {
    JsonArray a = A();
    for (JsonElement up : u.getAsJsonArray("Products")) {
      JsonObject p = find("products", "ProductCode", s(up, "ProductCode")), o = db.getAsJsonObject("config").getAsJsonObject("productDefaults").deepCopy();
      p.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
      up.getAsJsonObject().entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
      a.add(put(copy(o, p, "CourseDisplayName=CourseName ClassProductCode=CourseCode ClassProductName=CourseName"), "UserCode", s(u, "UserCode"),
          "UserProductCode", s(u, "UserCode") + "-" + s(p, "ProductCode"), "CustomerCode", s(u, "CustomerCode"),
          "ValidityEndDateInitial", s(up, "ValidityEndDate"), "CourseVersion", s(db.get("content"), "CourseVersion")));
    }
    return a;
  }

  /** {add, upd, del, ludt}: all items unless the client's last date is not older than the data. */
  JsonObject sync(String what, JsonArray items, String since) {
    return J("add", fresh(what, since) ? A() : items, "upd", A(), "del", A(), "ludt", now());
  }

  boolean fresh(String what, String since) {
    if (!map("versions").has(what)) map("versions").addProperty(what, now());
    return !blank(since) && since.compareTo(s(map("versions"), what)) >= 0;
  }

  JsonArray courseTests(JsonObject u, String course) {
    course(u, course);
    JsonArray a = A();
    for (JsonElement t : list("courseTests")) if (s(t, "CourseCode").equalsIgnoreCase(course)) { JsonObject o = t.getAsJsonObject().deepCopy(); o.remove("Questions"); a.add(o); }
    return a;
  }

  /** Path (course[, since]), the content-structure push; chapter status is (user, product[, since]), the chapter-activation push. */
  JsonObject contentSync(Req r) {
    JsonObject u = user(r), c = db.getAsJsonObject("content"), p = course(u, r.a(0)), add = new JsonObject(), none = new JsonObject();
    valid(u, r.a(0));
    boolean fresh = fresh("content", r.a(1));
    JsonArray tests = A();
    for (JsonElement t : list("courseTests")) if (s(t, "CourseCode").equals(s(p, "CourseCode"))) tests.add(s(t, "TestCode"));
    for (String k : "contentstructure subjects chapters topics subTopics modules lessonplan Test".split(" ")) {
      add.add(k, fresh ? A() : k.equals("Test") ? tests : c.has(k) ? c.get(k) : A());
      none.add(k, A());
    }
    return J("CourseVersion", s(c, "CourseVersion"), "add", add, "upd", none, "del", none, "ludt", now(), "Message", fresh ? "Up to date" : "Content updated");
  }

  JsonObject series(JsonObject u) {
    JsonArray spd = A();
    for (JsonElement st : list("streams")) {
      JsonArray items = A();
      for (JsonElement p : list("products")) {
        if (!s(p, "StreamCode").equals(s(st, "StreamCode"))) continue;
        boolean bought = owned(u, s(p, "ProductCode")) != null && s(owned(u, s(p, "ProductCode")), "ValidityEndDate").compareTo(now()) > 0;
        items.add(put(p.getAsJsonObject().deepCopy(), "TestSeriesname", s(p, "ProductName").replace('_', ' '), "IsPurchased", bought ? 1 : 0, "ShowBuyButton", !bought));
      }
      spd.add(J("STD", st, "TSPD", items));
    }
    return J("SPD", spd);
  }

  // --- dynamic tests
  JsonObject tiles(Req r) {
    JsonObject u = own(r, r.a(0));
    String product = r.a(1), since = r.a(3);
    valid(u, product);
    JsonArray out = A();
    for (var e : map("assignments").entrySet()) {
      JsonObject a = e.getValue().getAsJsonObject();
      if (s(a, "UserCode").equals(s(u, "UserCode")) && s(a, "ProductCode").equalsIgnoreCase(product) && (blank(since) || s(a, "Modified").compareTo(since) >= 0)) out.add(tile(u, a));
    }
    if (out.size() == 0 && blank(since) && owned(u, product) == null) throw new Fail(403, "Product " + product + " is not yours");
    return J("TestList", out, "ludt", now());
  }

  JsonObject tile(JsonObject u, JsonObject a) {
    JsonObject t = test(s(a, "TestCode"));
    List<JsonObject> done = papers(s(a, "Id"), true), all = papers(s(a, "Id"), false);
    JsonObject last = done.isEmpty() ? J("MarksObtained", "0") : done.get(done.size() - 1), any = all.isEmpty() ? J("OnlineStudentAssignmentPaperID", "0") : all.get(all.size() - 1);
    double best = 0;
    for (JsonObject p : done) best = Math.max(best, d(s(p, "MarksObtained")));
    String st = s(t, "Start"), en = s(t, "End");
    JsonObject o = copy(J(), t, "TestId TestCode TestName AssignTestDescription SubjectCode SubjectName ChapterCode NoOfAttempt TestPaperId:i PaperId=TestPaperId "
        + "TestCategoryId TestCategoryName ProductCode TotalQuestion TestActualDuration=Duration:i TestTotalMarks=TotalMarks:i IsDemo:b IsShowFeedback:b "
        + "IsShowSolutionImmediate:b IsShowSolutionAfterTest:b IsShowEOMR:b IsShowQuestionInSinglePage:b IsQuestionRandomization:b");
    copy(o, last, "MarksObtained LastAttempt=MarksObtained TestAttemptedDuration=TotalTimeConsume:i SkipQuestionCount:i RightAnswerCount:i "
        + "IncorrectAnswerCount=WrongAnswerCount:i TestCompletedDate=CompletedDate");
    copy(o, any, "TestAttemptedDate=AttemptedDate OnlineStudentAssignmentPaperId=OnlineStudentAssignmentPaperID");
    if (hidden(t)) best = 0;
    put(o, "OnlineStudentAssignmentId", n(a, "Id"), "OnlineAssignTestId", 800000 + n(a, "Id"), "StudentUserCode", s(u, "UserCode"), "BatchCode", s(u, "BatchCode"),
        "TestAssignStartDate", st, "StartDate", st.substring(0, 10), "Starttime", st.substring(11), "TestAssignEndDate", en, "EndDate", en.substring(0, 10),
        "Endtime", en.substring(11), "AppliedTemplate", 1, "IsTestResume", true, "Active", 1, "IsDeleted", 0, "SolutionActive", 1, "LastAttemptNumber", done.size(),
        "BestAttempt", fmt(best), "FirstAttempt", s(done.isEmpty() ? last : done.get(0), "MarksObtained"));
    return hidden(t) ? put(o, "MarksObtained", "0", "LastAttempt", "0", "FirstAttempt", "0") : o;
  }

  /** A test that shows no feedback keeps its marks back until its window closes. */
  static boolean hidden(JsonObject t) { return !b(t, "IsShowFeedback", true) && now().compareTo(s(t, "End")) < 0; }

  JsonObject sample(Req r) {
    JsonObject u = own(r, r.a(0));
    if (find("products", "ProductCode", r.a(1)) == null) throw new Fail(404, "Unknown product " + r.a(1));
    int made = assign(u, r.a(1), true);
    if (made == 0 && map("assignments").entrySet().stream().noneMatch(e -> s(e.getValue(), "UserCode").equals(s(u, "UserCode")) && s(e.getValue(), "ProductCode").equals(r.a(1))))
      throw new Fail(404, "This series has no sample test");
    return J("Success", made == 0 ? "Sample test already assigned" : "Sample test assigned", "Assigned", made);
  }

  JsonObject questions(Req r, boolean courseTest) {
    JsonObject u = user(r), t = test(r.a(0));
    if (courseTest) course(u, s(t, "CourseCode")); else assignedTest(u, r.a(0));
    return J("TestPaperURL", b(t, "Pdf", false) ? r.root + "paper/" + URLEncoder.encode(s(t, "TestCode"), UTF_8) + ".pdf" : "",
        "qadd", t.get("Questions"), "qupd", A(), "qdel", A(), "qimgadd", A());
  }

  /** Saves an attempt (new if its paper id is unknown: window, attempt limit) and answers; scores it. */
  JsonObject submit(Req r, boolean omr) {
    JsonObject u = user(r), body = r.body(), p = body.has("OTSAP") && body.get("OTSAP").isJsonObject() ? body.getAsJsonObject("OTSAP") : null;
    if (p == null) throw new Fail(400, "OTSAP missing");
    JsonObject as = assignment(u, s(p, "OnlineStudentAssignmentId")), t = test(s(as, "TestCode")), a = map("papers").getAsJsonObject(s(p, "OnlineStudentAssignmentPaperID"));
    valid(u, s(t, "ProductCode"));
    if (a == null) {
      if (now().compareTo(s(t, "Start")) < 0 || now().compareTo(s(t, "End")) > 0) throw new Fail(403, "The test is open from " + s(t, "Start") + " to " + s(t, "End"));
      if (n(t, "NoOfAttempt") > 0 && papers(s(as, "Id"), false).size() >= n(t, "NoOfAttempt")) throw new Fail(409, "No attempts left for this test");
      String pid = String.valueOf(++seq);
      map("papers").add(pid, a = J("OnlineStudentAssignmentPaperID", pid, "AssignId", s(as, "Id"), "Answers", new JsonObject(), "Created", now()));
    } else if (!s(a, "AssignId").equals(s(as, "Id"))) throw new Fail(409, "The paper belongs to another test");
    for (var e : p.entrySet()) if (!e.getKey().equals("OnlineStudentAssignmentPaperID") && !e.getValue().isJsonNull()) a.add(e.getKey(), e.getValue());
    if (body.has("OTSAPD")) for (JsonElement x : body.getAsJsonArray("OTSAPD")) a.getAsJsonObject("Answers").add(s(x, "PaperQuestionId"), x);
    JsonObject sc = score(t, a.getAsJsonObject("Answers"), "PaperQuestionID", "StudentAnswer", true);
    put(a, "Omr", omr, "MarksObtained", s(sc, "Marks"), "RightAnswerCount", n(sc, "Right"), "WrongAnswerCount", n(sc, "Wrong"), "SkipQuestionCount", n(sc, "Skip"),
        "TotalQuestion", t.getAsJsonArray("Questions").size(), "TotalMarks", s(t, "TotalMarks"));
    as.addProperty("Modified", now());
    return J("Success", "Test details saved", "OnlineStudentAssignmentPaperID", s(a, "OnlineStudentAssignmentPaperID"), "MarksObtained", hidden(t) ? "0" : s(a, "MarksObtained"),
        "IsTestSubmitted", b(a, "IsTestSubmitted", false));
  }

  /** Scores answers keyed by the question's idKey; mark writes the verdict into each answer. */
  static JsonObject score(JsonObject t, JsonObject answers, String idKey, String ansKey, boolean mark) {
    double marks = 0; int[] c = new int[3];
    for (JsonElement qe : t.getAsJsonArray("Questions")) {
      JsonObject q = qe.getAsJsonObject(), x = answers.getAsJsonObject(s(q, idKey));
      double[] v = verdict(q, s(x, ansKey));
      marks += v[1]; c[(int) v[0]]++;
      if (mark && x != null) put(x, "IsAnsweredCorrect", v[0] == 1, "IsQuestionSkipped", v[0] == 0, "AttemptedAnswer", v[0] != 0,
          "QuestionMarks", s(q, "CorrectMark"), "QuestionMarksObtained", fmt(v[1]));
    }
    return J("Marks", fmt(marks), "Skip", c[0], "Right", c[1], "Wrong", c[2]);
  }

  /** {0 skipped | 1 right | 2 wrong, marks} by the app's rules per question type. */
  static double[] verdict(JsonObject q, String ans) {
    String key = s(q, "Answer").trim();
    double right = d(s(q, "CorrectMark")), part = -1;
    boolean ok;
    if ((ans = ans.trim()).replace(",", "").isBlank()) return new double[]{0, d(s(q, "SkipMark"))};
    switch (s(q, "QuestionTypeCode")) {
      case "QTY001": ok = ans.equalsIgnoreCase(key); break;                               // single choice
      case "QTY004": ok = ans.equals(key.equalsIgnoreCase("true") ? "1" : "0"); break;    // true/false
      case "QTY002": ok = sorted(ans, ",").equals(sorted(key, ",")); break;               // multiple choice
      case "QTY003": {                                                                    // match columns: per row, partial marks
        String[] k = key.split(","), u = ans.split(",", -1); int m = 0;
        for (int i = 0; i < k.length; i++) if (i < u.length && sorted(k[i], ":").equalsIgnoreCase(sorted(u[i], ":"))) m++;
        ok = m == k.length; part = right * m / k.length; break;
      }
      case "QTY005": {                                                                    // fill in the blank: "a to b" or a number when IsIntegerType
        String[] range = key.toLowerCase().split("to");
        ok = !b(q, "IsIntegerType", false) ? ans.equals(key) : range.length == 2 ? d(ans) >= d(range[0]) && d(ans) <= d(range[1]) : d(ans) == d(key);
        break;
      }
      default: ok = ans.equals(key);                                                      // ordering
    }
    return new double[]{ok ? 1 : 2, ok ? right : part >= 0 ? part : d(s(q, "IncorrectMark"))};
  }

  static String sorted(String s, String sep) {
    List<String> l = new ArrayList<>();
    for (String x : s.split(sep)) if (!x.isBlank()) l.add(x.trim());
    l.sort(Comparator.comparingDouble(MockBackend::d).thenComparing(Comparator.naturalOrder()));
    return String.join(sep, l);
  }

  /** Stored attempts and answers, shaped for ResponseParser.parseAssignmentResult. */
  JsonObject attempts(Req r) {
    JsonObject u = own(r, r.a(0)), as = assignment(u, r.a(1)), t = test(s(as, "TestCode"));
    List<JsonObject> done = papers(s(as, "Id"), true);
    JsonObject best = done.isEmpty() || hidden(t) ? J("MarksObtained", "0", "AttemptNumber", "0") : done.get(0);
    if (hidden(t)) done = List.of(best);
    for (JsonObject p : done) if (d(s(p, "MarksObtained")) > d(s(best, "MarksObtained"))) best = p;
    JsonArray ap = A(), ad = A();
    for (JsonObject p : papers(s(as, "Id"), false)) {   // the app's parser guards every key and coerces types
      JsonObject o = p.deepCopy();
      o.remove("Answers");
      ap.add(put(o, "OnlineStudentAssignmentId", n(as, "Id"), "TestPaperId", n(t, "TestPaperId"), "IsAutoSubmitted", b(p, "AutoSubmit", false) ? 1 : 0));
      if (hidden(t)) put(o, "MarksObtained", "0");
      for (var e : p.getAsJsonObject("Answers").entrySet()) ad.add(put(e.getValue().getAsJsonObject().deepCopy(), "OnlineStudentAssignmentPaperID", s(p, "OnlineStudentAssignmentPaperID"),
          "BonusMark", fmt(d(s(e.getValue(), "BonusMark")))));   // Float.parseFloat("") would escape the parser's catch
    }
    JsonObject otsa = put(copy(J(), t, "TestId:i TestCode testName=TestName ProductCode TestActualDuration=Duration TestTotalMarks=TotalMarks TotalQuestion NoOfAttempt"),
        "OnlineStudentAssignmentId", n(as, "Id"), "OnlineAssignTestId", String.valueOf(800000 + n(as, "Id")), "StudentUserCode", s(u, "UserCode"),
        "FirstAttemptMarks", s(done.isEmpty() ? best : done.get(0), "MarksObtained"), "LastAttemptMarks", s(done.isEmpty() ? best : done.get(done.size() - 1), "MarksObtained"),
        "BestAttemptMarks", s(best, "MarksObtained"), "BestAttemptNumber", s(best, "AttemptNumber"));
    return J("OTSA", otsa, "OTSAP", ap, "OTSAPD", ad);
  }

  JsonObject event(Req r) {
    JsonObject e = r.body(), u = own(r, s(e, "UserCode"));
    String id = s(e, "OnlineStudentAssignmentID");
    if (!id.isEmpty()) assignment(u, id);
    list("events").add(put(e, "Received", now()));
    long count = list("events").asList().stream().filter(x -> s(x, "OnlineStudentAssignmentID").equals(id)).count();
    return J("Success", "Event logged", "EventName", s(e, "EventName"), "EventCount", count);
  }

  JsonObject reportInfo(Req r) {
    JsonObject as = assignment(own(r, r.a(0)), r.a(1)), t = test(s(as, "TestCode"));
    boolean done = !papers(s(as, "Id"), true).isEmpty() && !hidden(t), sol = done && (b(t, "IsShowSolutionImmediate", false) || now().compareTo(s(t, "End")) > 0);
    String no = done ? "" : hidden(t) ? "Results are published after " + s(t, "End") : "Submit the test to see this";
    return J("IsViewSolution", sol, "ViewSolution", sol ? "" : done ? "Solutions open after " + s(t, "End") : no, "IsViewReport", done, "ViewReport", no,
        "IsViewDiagnostic", done, "ViewDiagnostic", no, "IsEmailDiagnostic", done, "EmailDiagnostic", no, "IsDownloadDiagnostic", done, "DownloadDiagnostic", no);
  }

  /** Path (user, testId, assignedTestId, assignmentId, action): a report link; "email" mails it. */
  JsonObject report(Req r) {
    JsonObject u = own(r, r.a(0)), as = assignment(u, r.a(3));
    if (papers(s(as, "Id"), true).isEmpty() || hidden(test(s(as, "TestCode")))) throw new Fail(409, "No published result yet");
    String key = hex(12), url = r.root + "report/" + key;
    map("reports").addProperty(key, s(as, "Id"));
    if (!r.a(4).equals("email")) return J("Success", url + (r.a(4).equals("download") ? "?download=1" : ""));
    list("outbox").add(J("To", s(u, "EmailId"), "Report", url, "Time", now()));
    return J("Success", "The report was sent to " + s(u, "EmailId"));
  }

  String reportPage(String key) {
    String id = s(map("reports"), key);
    if (id.isEmpty()) throw new Fail(404, "Unknown report");
    JsonObject t = test(s(map("assignments").get(id), "TestCode"));
    StringBuilder h = new StringBuilder("<html><body><h3>" + s(t, "TestName") + "</h3><table border=1><tr><th>Attempt<th>Marks<th>Right<th>Wrong<th>Skipped");
    for (JsonObject p : papers(id, true))
      h.append("<tr><td>").append(s(p, "AttemptNumber")).append("<td>").append(s(p, "MarksObtained")).append(" / ").append(s(t, "TotalMarks"))
          .append("<td>").append(s(p, "RightAnswerCount")).append("<td>").append(s(p, "WrongAnswerCount")).append("<td>").append(s(p, "SkipQuestionCount"));
    return h.append("</table></body></html>").toString();
  }

  /** Path (assignmentId, paperId); 202 until the window closes if the test shows no feedback. */
  JsonObject testResult(Req r) {
    JsonObject as = assignment(user(r), r.a(0)), t = test(s(as, "TestCode")), p = map("papers").getAsJsonObject(r.a(1));
    if (p == null || !s(p, "AssignId").equals(s(as, "Id"))) throw new Fail(404, "Unknown attempt " + r.a(1));
    if (hidden(t)) return J("TestResult", J("StatusCode", "202", "Message", "Your answers are saved. Results will be published after " + s(t, "End").replace('T', ' ')));
    return J("TestResult", put(copy(J(), p, "Questions=TotalQuestion Attempts=AttemptNumber Skipped=SkipQuestionCount MarksObtained RightAnswer=RightAnswerCount "
        + "WrongAnswer=WrongAnswerCount"), "StatusCode", "200", "Message", "", "TotalMarks", s(t, "TotalMarks"), "TimeSpent", String.valueOf(n(p, "TotalTimeConsume"))));
  }

  /** A one-page PDF question paper of the test. */
  static byte[] paperPdf(JsonObject t) {
    StringBuilder c = new StringBuilder("BT /F1 12 Tf 50 790 Td 16 TL" + lit(s(t, "TestName")));
    for (JsonElement q : t.getAsJsonArray("Questions")) {
      StringBuilder o = new StringBuilder("    ");
      for (JsonElement x : q.getAsJsonObject().getAsJsonObject("Options").getAsJsonArray("OptionItems")) o.append("[").append(s(x, "Id")).append("] ").append(s(x, "Value")).append("   ");
      c.append(lit(s(q, "QuestionNo") + ". " + s(q, "QuestionText"))).append(lit(o.toString()));
    }
    String text = c.append(" ET").toString();
    String[] objs = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[4 0 R]/Count 1>>", "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>",
        "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1 3 0 R>>>>/Contents 5 0 R>>", "<</Length " + text.length() + ">>stream\n" + text + "\nendstream"};
    StringBuilder b = new StringBuilder("%PDF-1.4\n"), x = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
    for (int i = 0; i < objs.length; i++) { x.append(String.format("%010d 00000 n \n", b.length())); b.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n"); }
    int xref = b.length();
    return b.append(x).append("trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n").append(xref).append("\n%%EOF\n").toString().getBytes(ISO_8859_1);
  }

  /** Media paths: a WAV stream of the given seconds of silence, 8 kHz mono G.711 mu-law (one byte a sample, 0xFF is zero). */
  static byte[] wav(int seconds) {
    int n = seconds * 8000;
    java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
    b.put("RIFF".getBytes(US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(US_ASCII)).putInt(16).putShort((short) 7).putShort((short) 1)
        .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes(US_ASCII)).putInt(n);
    while (b.hasRemaining()) b.put((byte) 0xFF);
    return b.array();
  }

  static String lit(String x) { return " (" + x.replaceAll("[^\\x20-\\x7e]", "?").replaceAll("([()\\\\])", "\\\\$1") + ") Tj T*"; }

  // --- classic tests, notes, testomania
  /** Enc: 1 = {"ApiData": Base64(AES/CBC(json))}, key aesKey, IV user code (or key), both cut/padded to 16 with '0'. */
  JsonObject courseResult(Req r) {
    JsonObject u = user(r), res = r.body();
    if (r.h("Enc").equals("1")) try {
      String uc = s(u, "UserCode"), key = cfg("aesKey");
      Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
      c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(pad(key), "AES"), new IvParameterSpec(pad(uc.length() >= 16 ? uc : key)));
      res = JsonParser.parseString(new String(c.doFinal(Base64.getMimeDecoder().decode(s(res, "ApiData"))), UTF_8)).getAsJsonObject();
    } catch (Exception e) { throw new Fail(400, "ApiData cannot be decrypted"); }
    if (student(s(res, "UserCode")) != u) throw new Fail(403, "Result of another user");
    JsonObject t = test(s(res, "TestCode")), given = new JsonObject();
    if (res.has("Question")) for (JsonElement x : res.getAsJsonArray("Question")) given.add(s(x, "QuestionCode"), x);
    JsonObject sc = score(t, given, "QuestionCode", "AttemptedAnswer", false), sum = map("courseSummaries").getAsJsonObject(s(u, "UserCode") + "|" + s(t, "TestCode"));
    list("courseResults").add(put(res, "ServerScore", sc));
    if (sum == null) map("courseSummaries").add(s(u, "UserCode") + "|" + s(t, "TestCode"), sum = J("SummaryId", String.valueOf(++seq), "Attempts", 0, "BestMarks", s(sc, "Marks")));
    put(sum, "Attempts", n(sum, "Attempts") + 1, "LastMarks", s(sc, "Marks"), "BestMarks", fmt(Math.max(d(s(sc, "Marks")), d(s(sum, "BestMarks")))));
    return put(copy(J(), sum, "OldSummaryID=SummaryId Attempts:i BestMarks"), "Success", "Test result saved", "MarksObtained", s(sc, "Marks"),
        "RightAnswerCount", n(sc, "Right"), "WrongAnswerCount", n(sc, "Wrong"), "SkipQuestionCount", n(sc, "Skip"));
  }

  static byte[] pad(String k) { return (k + "0000000000000000").substring(0, 16).getBytes(UTF_8); }

  JsonObject vnotes(Req r) {
    JsonObject u = user(r), notes = map("vnotes");
    JsonArray ids = A();
    if (r.body().has("VNoteList")) for (JsonElement x : r.body().getAsJsonArray("VNoteList")) {
      JsonObject owner = student(s(x, "UserCode"));   // the sync service may put a batch code there
      if (owner != null && owner != u) throw new Fail(403, "Note of another user");
      String id = s(u, "UserCode") + "|" + s(x, "VNoteId");
      if (b(x, "IsDeleted", false)) notes.remove(id); else notes.add(id, x);
      ids.add(s(x, "VNoteId"));
    }
    return J("Success", "Notes synced", "VNoteIDs", ids, "NoteCount", notes.keySet().stream().filter(k -> k.startsWith(s(u, "UserCode") + "|")).count());
  }

  /** Path (user, subject, "C1,C2", device code): a test at the student's level from those chapters. */
  JsonObject tmStart(Req r) {
    JsonObject u = own(r, r.a(0)), tm = db.getAsJsonObject("testomania");
    if (!r.a(3).isEmpty() && !r.a(3).equals(s(map("sessions").get(r.h("Token")), "DeviceCode"))) throw new Fail(403, "The device code does not match the session");
    List<String> chapters = Arrays.asList(r.a(2).split(","));
    String lk = s(u, "UserCode") + "|" + s(tm, "TestomaniaId");
    int level = map("tmLevels").has(lk) ? map("tmLevels").get(lk).getAsInt() : 1;
    JsonArray qs = A();
    for (JsonElement q : tm.getAsJsonArray("Questions")) if (chapters.contains(s(q, "ChapterCode")) && qs.size() < n(tm, "QuestionsPerLevel")) qs.add(q);
    if (qs.size() == 0) throw new Fail(404, "No questions for the selected chapters");
    double total = 0;
    for (JsonElement q : qs) total += d(s(q, "CorrectMark"));
    String pid = String.valueOf(++seq);
    map("testomania").add(pid, J("UserCode", s(u, "UserCode"), "Subject", r.a(1), "Level", level, "Questions", qs, "Answers", new JsonObject(), "Started", now()));
    return J("StudentTestomaniaStatus", put(copy(J(), tm, "TestomaniaId MaxLevel:i"), "StudentCurrentLevel", level),
        "STP", J("StudentTestomaniaPropertyId", pid, "TestTotalTime", qs.size() * n(tm, "SecondsPerQuestion"), "TotalMarks", fmt(total)));
  }

  JsonObject tmSession(Req r, String id) {
    JsonObject u = user(r), x = map("testomania").getAsJsonObject(id);
    if (x == null) throw new Fail(404, "Unknown testomania test " + id);
    if (!s(x, "UserCode").equals(s(u, "UserCode"))) throw new Fail(403, "Not your testomania test");
    return x;
  }

  /** Reaching PassPercent completes the level: the next start is one level up. */
  JsonObject tmResult(Req r) {
    JsonObject x = tmSession(r, r.a(0)), tm = db.getAsJsonObject("testomania"), sc = score(x, x.getAsJsonObject("Answers"), "QuestionID", "StudentAnswer", false);
    double total = 0; int time = 0;
    for (JsonElement q : x.getAsJsonArray("Questions")) total += d(s(q, "CorrectMark"));
    for (var e : x.getAsJsonObject("Answers").entrySet()) time += n(e.getValue(), "TimeSpent");
    boolean passed = total > 0 && d(s(sc, "Marks")) * 100 / total >= d(s(tm, "PassPercent"));
    if (passed && !b(x, "Counted", false)) put(map("tmLevels"), s(x, "UserCode") + "|" + s(tm, "TestomaniaId"), Math.min(n(tm, "MaxLevel"), n(x, "Level") + 1));
    if (passed) x.addProperty("Counted", true);
    return J("StudentMarks", put(copy(J(), sc, "MarkObtained=Marks SkipQuestionCount=Skip RightAnswerCount=Right WrongAnswerCount=Wrong"),
        "TotalQuestion", String.valueOf(x.getAsJsonArray("Questions").size()), "IsLevelCompleted", String.valueOf(passed), "TotalTimeConsume", String.valueOf(time)));
  }

  // --- messages
  JsonObject message(String id) { return find("messages", "MessageID", id); }

  int got(JsonObject m) { return m.getAsJsonArray("AttachmentUrl").size(); }

  /** Path (user, month, year[, last date]): conversations begun that month, changed since. IsReply: the student may answer (sendMessage takes a reply in any of them). */
  JsonObject messageList(Req r) {
    String uc = s(own(r, r.a(0)), "UserCode"), ym = String.format("%s-%02d", r.a(2), (int) d(r.a(1)));
    JsonArray out = A();
    for (JsonElement e : list("messages")) {
      JsonObject m = e.getAsJsonObject(), root = s(m, "ParentMessageId").equals("0") ? m : message(s(m, "ParentMessageId"));
      if (!uc.equals(s(m, "From")) && !uc.equals(s(m, "To")) || !s(root, "DateTime").startsWith(ym) || !blank(r.a(3)) && s(m, "ModifiedTime").compareTo(r.a(3)) < 0) continue;
      out.add(put(copy(J(), m, "MessageID ParentMessageId RoleName SubTitle Content DateTime ModifiedTime UserID=From SendStatus"), "Title", uc.equals(s(m, "From")) ? "Me" : nameOf(s(m, "From")),
          "IsReply", 1, "IsDeleted", 0, "AttachmentUrl", m.get("AttachmentUrl")));
    }
    return J("MessageList", out, "ludt", now());
  }

  String nameOf(String code) {
    JsonObject p = find("recipients", "UserCode", code), x = student(code);
    return p != null ? s(p, "UserName") : x != null ? (s(x, "FirstName") + " " + s(x, "LastName")).trim() : code;
  }

  /** Path (messageId, sendStatus). To: the recipient named RoleName, or the other party of the parent. */
  JsonObject sendMessage(Req r) {
    JsonObject b = r.body(), m = message(r.a(0));
    String uc = s(own(r, s(b, "UserID")), "UserCode"), parent = blank(s(b, "ParentMessageId")) ? "0" : s(b, "ParentMessageId"), to;
    if (!r.a(0).equals(s(b, "MessageID"))) throw new Fail(400, "MessageID in the path and the body differ");
    if (m != null && !s(m, "From").equals(uc)) throw new Fail(409, "Message id " + r.a(0) + " is taken");
    if (!parent.equals("0")) {
      JsonObject p = Optional.ofNullable(message(parent)).orElseThrow(() -> new Fail(404, "Unknown message " + parent));
      if (!uc.equals(s(p, "From")) && !uc.equals(s(p, "To"))) throw new Fail(403, "Not your conversation");
      to = uc.equals(s(p, "From")) ? s(p, "To") : s(p, "From");
      p.addProperty("ModifiedTime", now());
    } else to = s(Optional.ofNullable(find("recipients", "UserName", s(b, "RoleName"))).orElseThrow(() -> new Fail(400, "Unknown recipient " + s(b, "RoleName"))), "UserCode");
    if (m == null) list("messages").add(m = J("AttachmentUrl", A()));
    put(copy(m, b, "MessageID ParentMessageId RoleName SubTitle Content MessageType AttachmentCount:i"), "ParentMessageId", parent, "From", uc, "To", to,
        "DateTime", blank(s(b, "DateTime")) ? now() : s(b, "DateTime"), "ModifiedTime", now(), "SendStatus", blank(r.a(1)) ? s(b, "SendStatus") : r.a(1));
    if (n(m, "AttachmentCount") == 0) deliver(m);
    return J("Success", "Message received", "MessageID", r.a(0), "SendStatus", s(m, "SendStatus"), "AwaitingAttachments", Math.max(0, n(m, "AttachmentCount") - got(m)));
  }

  /** Delivered once all its attachments are in. */
  void deliver(JsonObject m) {
    if (s(m, "SendStatus").equals("Delivered")) return;
    put(m, "SendStatus", "Delivered", "ModifiedTime", now());
  }

  JsonObject ownMessage(Req r, String id) {
    JsonObject u = user(r), m = Optional.ofNullable(message(id)).orElseThrow(() -> new Fail(404, "Unknown message " + id));
    if (!s(m, "From").equals(s(u, "UserCode"))) throw new Fail(403, "Not your message");
    return m;
  }

  /** Body {MessageId, AttachDetailsDataList:{AttachDetails:[{Size, AttachmentName, Attachment (Base64)}]}}. */
  JsonObject attachment(Req r) {
    JsonObject b = r.body(), m = ownMessage(r, s(b, "MessageId"));
    JsonElement l = b.has("AttachDetailsDataList") ? b.getAsJsonObject("AttachDetailsDataList").get("AttachDetails") : null;
    if (l == null || !l.isJsonArray() || l.getAsJsonArray().size() == 0) throw new Fail(400, "No attachment in the body");
    String url = "";
    for (JsonElement a : l.getAsJsonArray()) {
      byte[] data;
      try { data = Base64.getMimeDecoder().decode(s(a, "Attachment")); } catch (RuntimeException e) { throw new Fail(400, "The attachment is not Base64"); }
      url = ("files/attachments/" + s(m, "MessageID") + "/" + (blank(s(a, "AttachmentName")) ? "file" : s(a, "AttachmentName"))).replaceAll("[^A-Za-z0-9._/-]", "_");
      files.put(url, data);
      m.getAsJsonArray("AttachmentUrl").add(J("url", url, "size", blank(s(a, "Size")) ? data.length + " B" : s(a, "Size"), "type", s(a, "AttachmentType")));
    }
    m.addProperty("ModifiedTime", now());
    if (got(m) >= n(m, "AttachmentCount")) deliver(m);
    return J("Success", "Attachment received", "MessageId", s(m, "MessageID"), "url", url, "Received", got(m), "AttachmentCount", n(m, "AttachmentCount"));
  }
}
