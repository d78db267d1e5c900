/*
 * A stand-in for the app's own web server, for the tests and the start command. It is NOT the real
 * service: it runs in-process on 127.0.0.1 and serves the JSON API under /xml/android/, the push
 * API under /gcm/, the web pages (main, detail, terms, privacy, error) and the file host that
 * default_url names (comic pages, novel texts, EPUBs). Every answer is computed from the request
 * and the small catalogue in stubs/server/catalogue/; members, points, purchases, reviews, logs and
 * push registrations live in memory and vanish on stop(). Purchase rules stay real: points come
 * only from a test's givePoints call, and no Google purchase can be verified here.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import stubserver.StubCatalogue.Title;
import stubserver.StubCatalogue.Volume;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZzangStubServer {

    private interface Route {
        Reply answer(String path, Map<String, String> params) throws IOException;
    }

    private static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static final String HTML = "text/html; charset=UTF-8";

    private final HttpServer http;
    private final String baseUrl;
    private final StubCatalogue catalogue;
    private final StubShop shop;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Map<String, String>> pushRegistrations = new LinkedHashMap<>();
    private final List<Map<String, String>> pushUnregistrations = new ArrayList<>();
    private final List<String> pushReceipts = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private String userAgent;

    /** Starts on 127.0.0.1:port (0 picks a free port) with the catalogue in stubs/server/catalogue. */
    public static ZzangStubServer start(int port) throws IOException {
        return start(port, Paths.get("stubs/server/catalogue"));
    }

    public static ZzangStubServer start(int port, Path catalogueDir) throws IOException {
        ZzangStubServer server = new ZzangStubServer(port, StubCatalogue.load(catalogueDir));
        server.http.start();
        return server;
    }

    /** Runs the server by hand: java stubserver.ZzangStubServer [port], from the project folder. */
    public static void main(String[] args) throws IOException {
        ZzangStubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("stub server at " + server.baseUrl());
    }

    private ZzangStubServer(int port, StubCatalogue catalogue) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        this.catalogue = catalogue;
        shop = new StubShop(catalogue, baseUrl);

        String api = "/xml/android/";
        json(api + "toon_default.asp", p -> intro());
        json(api + "setting.asp", this::setting);
        json(api + "comic_view.asp", p -> shop.comicView(p, true));
        json(api + "comic_view_nouser.asp", p -> shop.comicView(p, false));
        json(api + "novel_view.asp", p -> shop.novelView(p, true));
        json(api + "novel_view_nouser.asp", p -> shop.novelView(p, false));
        json(api + "toon_charge_rental.asp", p -> shop.comicCharge(p, true, false));
        json(api + "toon_charge_buy.asp", p -> shop.comicCharge(p, false, false));
        json(api + "toon_charge_rental_all.asp", p -> shop.comicCharge(p, true, true));
        json(api + "toon_charge_buy_all.asp", p -> shop.comicCharge(p, false, true));
        json(api + "novelcharge.asp", shop::novelCharge);
        json(api + "download.asp", p -> shop.downloadReport(p, "C"));
        json(api + "novel_download.asp", p -> shop.downloadReport(p, "N"));
        json(api + "view_log.asp", shop::viewLog);
        json(api + "review_list.asp", p -> shop.reviewList(p, "C"));
        json(api + "review_novel_list.asp", p -> shop.reviewList(p, "N"));
        json(api + "review_write.asp", p -> shop.reviewWrite(p, "C"));
        json(api + "review_novel_write.asp", p -> shop.reviewWrite(p, "N"));
        json(api + "review_delete.asp", p -> shop.reviewDelete(p, "C"));
        json(api + "review_novel_delete.asp", p -> shop.reviewDelete(p, "N"));
        json(api + "library_sync_comic.asp", p -> shop.librarySync(p, "C"));
        json(api + "library_sync_novel.asp", p -> shop.librarySync(p, "N"));
        json(api + "cabinet.asp", shop::recommendList);
        json(api + "cabinet_charge.asp", shop::recommendCharge);
        json(api + "google_inapp_charge_step1_ver6.asp", p -> googleRefusal());
        json(api + "google_inapp_charge_step2_ver6.asp", p -> googleRefusal());
        json(api + "google_inapp_charge_step3.asp", p -> googleRefusal());
        json("/gcm/fcm_auto.asp", this::pushRegister);
        json("/gcm/fcm_auto_unregister.asp", this::pushUnregister);
        json("/gcm/fcm_receive.asp", p -> pushReceipt("fcm_receive.asp", p));
        json("/gcm/fcm_connected.asp", p -> pushReceipt("fcm_connected.asp", p));
        routes.put("/main.asp", (path, p) -> html(200, mainPage()));
        routes.put("/detail_toon.asp", (path, p) -> detailPage(catalogue.comic(p.get("cidx")), "C"));
        routes.put("/detail_novel.asp", (path, p) -> detailPage(catalogue.novel(p.get("nidx")), "N"));
        routes.put("/device_insert.asp", (path, p) -> html(200, page("기기 등록") + "</body></html>"));
        routes.put("/charge.asp", (path, p) -> html(200, page("포인트 충전") + "</body></html>"));
        routes.put("/cscenter/agree2.asp", (path, p) -> new Reply(200, HTML, catalogue.staticPage("agree2.html")));
        routes.put("/cscenter/privacy2.asp", (path, p) -> new Reply(200, HTML, catalogue.staticPage("privacy2.html")));
        routes.put("/error.html", (path, p) -> new Reply(200, HTML, catalogue.staticPage("error.html")));
    }

    private void json(String path, Function<Map<String, String>, Object> answer) {
        routes.put(path, (p, params) -> new Reply(200, "application/json; charset=UTF-8",
                gson.toJson(answer.apply(params)).getBytes(StandardCharsets.UTF_8)));
    }

    public void stop() {
        http.stop(0);
    }

    /** "http://127.0.0.1:port", the value the app's base URL resources must hold. */
    public String baseUrl() {
        return baseUrl;
    }

    // ---------------------------------------------------------------- test calls

    /** The only way a member gets points. */
    public synchronized void givePoints(String midx, int points) {
        shop.givePoints(midx, points);
    }

    public synchronized int points(String midx) {
        return shop.points(midx);
    }

    /** Every request so far as "METHOD /path" (raw path, no query). */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** Accepted view_log.asp forms. */
    public synchronized List<Map<String, String>> viewLogs() {
        return new ArrayList<>(shop.viewLogs);
    }

    /** Accepted download reports: the form plus "type" TOON or NOVEL. */
    public synchronized List<Map<String, String>> downloadReports() {
        return new ArrayList<>(shop.downloadReports);
    }

    /** Current push registrations (the fcm_auto.asp forms), one per device_id. */
    public synchronized List<Map<String, String>> pushRegistrations() {
        return new ArrayList<>(pushRegistrations.values());
    }

    public synchronized List<Map<String, String>> pushUnregistrations() {
        return new ArrayList<>(pushUnregistrations);
    }

    /** Push reports as "fcm_receive.asp?push_id=…" or "fcm_connected.asp?push_id=…". */
    public synchronized List<String> pushReceipts() {
        return new ArrayList<>(pushReceipts);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        synchronized (this) {
            String path = exchange.getRequestURI().getRawPath();
            requests.add(exchange.getRequestMethod() + " " + path);
            userAgent = exchange.getRequestHeaders().getFirst("User-Agent");
            Route route = routes.get(path);
            if (route == null && path.startsWith("/files/comic/")) route = this::comicPage;
            if (route == null && path.startsWith("/files/novel/")) route = this::novelFile;
            try {
                reply = route == null ? notFound() : route.answer(path, params(exchange));
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
                reply = new Reply(500, "text/plain; charset=UTF-8", e.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** Query and form-body parameters together, decoded as UTF-8 (Retrofit's encoding). */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : new String[]{exchange.getRequestURI().getRawQuery(), body}) {
            if (part == null || part.isEmpty()) continue;
            for (String pair : part.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private Reply notFound() throws IOException {
        return new Reply(404, HTML, catalogue.staticPage("error.html"));
    }

    private static Reply html(int status, String page) {
        return new Reply(status, HTML, page.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- settings, push, billing

    /**
     * The intro call. It carries no login, so login_type is "N". The update popup is asked for when
     * the app_version in the user agent is older than the catalogue's lastVersion; delete_package
     * lists the catalogue's old package names.
     */
    private Map<String, Object> intro() {
        boolean update = older(userAgent, catalogue.app.lastVersion);
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("review", catalogue.app.review);
        j.put("login_type", "N");
        j.put("userId", "");
        j.put("midx", "");
        j.put("popup_type", update ? "Y" : "N");
        j.put("popup_msg", update ? "새 버전 " + catalogue.app.lastVersion + "이(가) 나왔습니다. 업데이트 하시겠습니까?" : "");
        j.put("market_url", update ? catalogue.app.updateUrl : "");
        j.put("popup_time", "24");
        j.put("end_popup_type", "N");
        j.put("end_popup_msg", "");
        j.put("end_market_url", "");
        j.put("end_return_url", "");
        j.put("end_popup_time", "0");
        j.put("popup_old_type", "N");
        j.put("popup_only_type", "N");
        j.put("delete_package", String.join(",", catalogue.app.oldPackages));
        j.put("history_not_url", "");
        j.put("app_last_version", catalogue.app.lastVersion);
        j.put("cookie_yn", "N");
        j.put("pay_msg", "");
        j.put("smart_day_type", "N");
        return j;
    }

    /** True when the user agent's app_version (dotted numbers) is below latest; none given is not. */
    private static boolean older(String userAgent, String latest) {
        Matcher m = Pattern.compile("app_version=([0-9.]+)").matcher(userAgent == null ? "" : userAgent);
        if (!m.find()) return false;
        String[] version = m.group(1).split("\\."), last = latest.split("\\.");
        for (int i = 0; i < Math.max(version.length, last.length); i++) {
            int a = i < version.length ? Integer.parseInt(version[i]) : 0;
            int b = i < last.length ? Integer.parseInt(last[i]) : 0;
            if (a != b) return a < b;
        }
        return false;
    }

    private Map<String, Object> setting(Map<String, String> p) {
        boolean known = catalogue.app.packageName.equals(p.get("package"));
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("results", known ? "Y" : "N");
        j.put("last_var", known ? catalogue.app.lastVersion : "");
        j.put("update_url", known ? catalogue.app.updateUrl : "");
        return j;
    }

    private Map<String, Object> pushRegister(Map<String, String> p) {
        if (p.getOrDefault("reg_id", "").isEmpty() || p.getOrDefault("device_id", "").isEmpty()) return StubShop.refused();
        pushRegistrations.put(p.get("device_id"), new LinkedHashMap<>(p));
        return StubShop.ok();
    }

    private Map<String, Object> pushUnregister(Map<String, String> p) {
        if (p.getOrDefault("device_id", "").isEmpty()) return StubShop.refused();
        pushRegistrations.remove(p.get("device_id"));
        pushUnregistrations.add(new LinkedHashMap<>(p));
        return StubShop.ok();
    }

    private Map<String, Object> pushReceipt(String script, Map<String, String> p) {
        if (p.getOrDefault("push_id", "").isEmpty()) return StubShop.refused();
        pushReceipts.add(script + "?push_id=" + p.get("push_id"));
        return StubShop.ok();
    }

    /** All three Google billing steps: no purchase token can be verified here, so none is accepted. */
    private static Map<String, Object> googleRefusal() {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("Result", "N");
        j.put("already_buy_yn", "N");
        j.put("googleChargeNoData", "Y");
        j.put("msg", "결제 내역을 확인할 수 없습니다. 고객센터에 문의해 주세요.");
        j.put("PRICE", "0");
        j.put("POINT", "0");
        j.put("BPOINT", "0");
        return j;
    }

    // ---------------------------------------------------------------- pages and files

    private String mainPage() {
        StringBuilder b = new StringBuilder(page("짱만화")).append("<h2>만화</h2><ul>");
        for (Title c : catalogue.comics) {
            b.append("<li><a href=\"/detail_toon.asp?cidx=").append(c.idx).append("\">").append(c.title).append("</a></li>");
        }
        b.append("</ul><h2>소설</h2><ul>");
        for (Title n : catalogue.novels) {
            b.append("<li><a href=\"/detail_novel.asp?nidx=").append(n.idx).append("\">").append(n.title).append("</a></li>");
        }
        return b.append("</ul></body></html>").toString();
    }

    private Reply detailPage(Title t, String type) throws IOException {
        if (t == null) return notFound();
        StringBuilder b = new StringBuilder(page(t.title)).append("<p>").append(t.writer).append("</p><ul>");
        for (Volume v : t.volumes) {
            b.append("<li>").append(v.num).append(t.titleSub).append(" - ");
            if (v.free()) {
                b.append("무료");
            } else if (type.equals("N")) {
                b.append(t.rentalOnly() ? "대여 " + v.rentalPrice : "구매 " + v.buyPrice).append("P");
            } else {
                b.append("대여 ").append(v.rentalPrice).append("P / 구매 ").append(v.buyPrice).append("P");
            }
            b.append("</li>");
        }
        return html(200, b.append("</ul></body></html>").toString());
    }

    private static String page(String title) {
        return "<!DOCTYPE html><html lang=\"ko\"><head><meta charset=\"UTF-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1>";
    }

    /** /files/comic/{agency}/{license}/{cidx}/{volume_num}/{NNN}.jpg, the URL the viewer builds. */
    private Reply comicPage(String path, Map<String, String> params) throws IOException {
        String[] parts = path.substring("/files/comic/".length()).split("/");
        Title c = parts.length == 5 ? catalogue.comic(parts[2]) : null;
        if (c == null || !c.agencyIdx.equals(parts[0]) || !c.licenseIdx.equals(parts[1]) || !parts[4].matches("\\d{3}\\.jpg")) {
            return notFound();
        }
        for (Volume v : c.volumes) {
            if (v.num.equals(parts[3])) {
                byte[] png = catalogue.page(c, v, Integer.parseInt(parts[4].substring(0, 3)));
                return png == null ? notFound() : new Reply(200, "image/png", png);
            }
        }
        return notFound();
    }

    /** /files/novel/{nidx}/{file_name}.{file_format}: the EUC-KR text or the zipped EPUB. */
    private Reply novelFile(String path, Map<String, String> params) throws IOException {
        String[] parts = path.substring("/files/novel/".length()).split("/");
        Title n = parts.length == 2 ? catalogue.novel(parts[0]) : null;
        if (n == null) return notFound();
        for (Volume v : n.volumes) {
            if ((v.file + "." + v.format).equals(parts[1])) {
                String type = v.format.equals("epub") ? "application/epub+zip" : "text/plain; charset=EUC-KR";
                return new Reply(200, type, catalogue.novelFile(n, v));
            }
        }
        return notFound();
    }
}
