/*
 * Stand-in for the app's API server (an outside server this machine can't reach), and for Qiniu's
 * upload host. Plain JDK HTTP server, state in memory: accounts, SMS codes, profiles, lesson
 * tickets, redemption records, wallet and bank card. Its "SMS gateway" is one printed line with
 * the phone and the code. Lesson tickets come from a file given at start (number,price,lesson,student
 * a line) or from addTicket.
 *
 * Run: java apiserver.ApiServer PORT [TICKETS_FILE]; the app then takes
 * -Dteacher.server=http://localhost:PORT/ and -Dqiniu.upload=http://localhost:PORT/upload
 */
package apiserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ApiServer {

    /** instrument ids and names, as the app's arrays give them */
    static final String[] INSTRUMENTS = {"钢琴", "小提琴", "吉他", "古筝", "二胡", "长笛", "架子鼓", "声乐"};
    static final int PAGE_SIZE = 10;

    static class Teacher {
        int id;
        String phone, password, token;
        boolean infoSet;
        String userName, photoUrl, address, sex, introduce, instrument = "";
        int schoolage;
        String bankName, bankCode, bankType;
        BigDecimal withdrawn = BigDecimal.ZERO;
        final List<Ticket> records = new ArrayList<>();
    }

    static class Ticket {
        String number, lesson, student, time;
        BigDecimal price;
        boolean used;
    }

    /** last code sent to each phone */
    public final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> provings = new HashMap<>();
    private final Map<String, Teacher> byPhone = new HashMap<>();
    private final Map<String, Teacher> byToken = new HashMap<>();
    private final Map<String, Ticket> tickets = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<String> uploadTokens = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();
    private final HttpServer http;

    public ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized void addTicket(String number, String price, String lesson, String student) {
        Ticket ticket = new Ticket();
        ticket.number = number;
        ticket.price = new BigDecimal(price);
        ticket.lesson = lesson;
        ticket.student = student;
        tickets.put(number, ticket);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        byte[] reply;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (path.startsWith("/Api/Master/")) {
                reply = gson.toJson(api(path.substring(12), parse(new String(body, StandardCharsets.UTF_8)))).getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/upload")) {
                String token = parse(exchange.getRequestURI().getRawQuery()).get("token");
                Map<String, Object> result = new LinkedHashMap<>();
                // Each upload token is accepted once here and then removed, so a second upload
                // with the same token gets 401. A Qiniu upload token, by contrast, stays valid
                // until the deadline in its signed policy.
                if (uploadTokens.remove(token)) {
                    String key = UUID.randomUUID().toString();
                    files.put(key, body);
                    result.put("key", key);
                    // The reply carries the key and a url under this server's /file/ path, which
                    // the same handler serves back. Qiniu's default upload reply gives the key and
                    // the file's hash, with no url.
                    result.put("url", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/file/" + key);
                } else {
                    status = 401;
                    result.put("error", "invalid token");
                }
                reply = gson.toJson(result).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/file/") && files.containsKey(path.substring(6))) {
                reply = files.get(path.substring(6));
            } else {
                status = 404;
                reply = "not found".getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            status = 500;
            reply = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private Map<String, Object> api(String action, Map<String, String> p) {
        String phone = p.get("phone");
        Teacher teacher = byPhone.get(phone);
        switch (action) {
            case "getProving": {
                String code = String.format("%06d", random.nextInt(1000000));
                String proving = UUID.randomUUID().toString();
                provings.put(proving, phone + ":" + code);
                codes.put(phone, code);
                System.out.println("SMS to " + phone + ": 验证码 " + code);
                return reply(0, "验证码已发送", map("proving", proving));
            }
            case "provingLogin":
                if (teacher == null) return reply(1, "该手机号未注册", null);
                if (!checkCode(p)) return reply(1, "验证码错误", null);
                return login(teacher, "登录成功");
            case "login":
                if (teacher == null || !teacher.password.equals(p.get("password"))) return reply(1, "手机号或密码错误", null);
                return login(teacher, "登录成功");
            case "regist":
                if (teacher != null) return reply(1, "该手机号已注册", null);
                if (!checkCode(p)) return reply(1, "验证码错误", null);
                teacher = new Teacher();
                teacher.id = byPhone.size() + 1;
                teacher.phone = phone;
                teacher.password = p.get("password");
                byPhone.put(phone, teacher);
                return login(teacher, "注册成功");
            case "losePassword":
                if (teacher == null) return reply(1, "该手机号未注册", null);
                if (!checkCode(p)) return reply(1, "验证码错误", null);
                teacher.password = p.get("password");
                return reply(0, "密码重置成功", null);
        }
        teacher = byToken.get(p.get("tea_key"));
        if (teacher == null) return reply(1, "请先登录", null);
        return teacherApi(action, p, teacher);
    }

    private Map<String, Object> teacherApi(String action, Map<String, String> p, Teacher t) {
        switch (action) {
            case "getInfo": {
                List<Map<String, Object>> instrument = new ArrayList<>();
                for (String id : t.instrument.split(",")) {
                    if (!id.isEmpty()) instrument.add(map("id", Integer.parseInt(id), "name", INSTRUMENTS[Integer.parseInt(id) - 1]));
                }
                return reply(0, "", map("userName", t.userName, "photoUrl", t.photoUrl, "address", t.address,
                        "schoolage", t.schoolage, "sex", t.sex, "introduce", t.introduce, "instrument", instrument));
            }
            case "setInfo":
                if (p.containsKey("photoUrl")) t.photoUrl = p.get("photoUrl");
                t.userName = p.get("userName");
                t.sex = p.get("sex");
                t.instrument = p.getOrDefault("instrument", "");
                t.schoolage = Integer.parseInt(p.getOrDefault("schoolage", "0"));
                t.address = p.get("address");
                t.introduce = p.get("introduce");
                t.infoSet = true;
                return reply(0, "保存成功", null);
            case "qiniuToken": {
                String token = UUID.randomUUID().toString();
                uploadTokens.add(token);
                return map("status", 0, "data", map("token", token));
            }
            case "useTicket": {
                Ticket ticket = tickets.get(p.get("ticket_num"));
                if (ticket == null) return reply(1, "课时券不存在", null);
                if (ticket.used) return reply(1, "课时券已被使用", null);
                ticket.used = true;
                ticket.time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
                t.records.add(0, ticket);
                return reply(0, "核销成功", null);
            }
            case "ticketLog": {
                int from = (Integer.parseInt(p.get("page")) - 1) * PAGE_SIZE;
                List<Map<String, Object>> info = new ArrayList<>();
                for (int i = Math.max(from, 0); i < Math.min(from + PAGE_SIZE, t.records.size()); i++) {
                    Ticket r = t.records.get(i);
                    info.add(map("time", r.time, "ticket_name", r.lesson, "student_name", r.student));
                }
                return reply(0, "", map("all_pay", money(total(t, "")), "theMonth_pay", money(total(t, thisMonth())), "info", info));
            }
            case "account": {
                BigDecimal canGet = withdrawable(t);
                return reply(0, "", map("get_money", money(canGet), "month_money", money(total(t, thisMonth())),
                        "total_money", money(total(t, "")), "is_get", canGet.signum() > 0, "is_bank", t.bankCode != null,
                        "bank_name", t.bankName, "bank_code", t.bankCode, "bank_type", t.bankType, "teacher_id", String.valueOf(t.id)));
            }
            case "bindBank":
                t.bankName = p.get("bank_name");
                t.bankCode = p.get("bank_code");
                t.bankType = p.get("bank_type");
                return reply(0, "绑定成功", null);
            case "removeBank":
                t.bankName = t.bankCode = t.bankType = null;
                return reply(0, "解绑成功", null);
            case "apply": {
                if (t.bankCode == null) return reply(1, "请先绑定银行卡", null);
                BigDecimal amount = new BigDecimal(p.get("money"));
                if (amount.signum() <= 0 || amount.compareTo(withdrawable(t)) > 0) return reply(1, "余额不足", null);
                t.withdrawn = t.withdrawn.add(amount);
                return reply(0, "申请成功", null);
            }
        }
        throw new IllegalArgumentException("unknown action " + action);
    }

    private boolean checkCode(Map<String, String> p) {
        String expected = p.get("phone") + ":" + p.get("code");
        if (!expected.equals(provings.get(p.get("proving")))) return false;
        provings.remove(p.get("proving"));
        return true;
    }

    private Map<String, Object> login(Teacher teacher, String msg) {
        byToken.remove(teacher.token);
        teacher.token = UUID.randomUUID().toString();
        byToken.put(teacher.token, teacher);
        return reply(0, msg, map("token", teacher.token, "infoSet", teacher.infoSet));
    }

    /** the sum of the teacher's redeemed tickets whose time starts with the given prefix */
    private static BigDecimal total(Teacher t, String prefix) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Ticket r : t.records) {
            if (r.time.startsWith(prefix)) sum = sum.add(r.price);
        }
        return sum;
    }

    /** what the teacher has earned and not yet withdrawn */
    private static BigDecimal withdrawable(Teacher t) {
        return total(t, "").subtract(t.withdrawn);
    }

    private static String thisMonth() {
        return new SimpleDateFormat("yyyy-MM").format(new Date());
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static Map<String, Object> reply(int error, String msg, Object data) {
        return map("error", error, "msg", msg, "data", data);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) return params;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            try {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return params;
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(Integer.parseInt(args[0]));
        if (args.length > 1) {
            for (String line : Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8)) {
                String[] f = line.split(",");
                if (f.length == 4) server.addTicket(f[0].trim(), f[1].trim(), f[2].trim(), f[3].trim());
            }
        }
        System.out.println("API server on http://localhost:" + server.port() + "/");
    }
}
