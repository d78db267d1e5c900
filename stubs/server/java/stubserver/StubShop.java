package stubserver;

import stubserver.StubCatalogue.Title;
import stubserver.StubCatalogue.Volume;

import java.nio.charset.Charset;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The stub server's member state and every answer that depends on it: volume data, purchases
 * and rentals for points, reviews, library sync, view logs and download reports. A request is
 * logged in only when its midx, mids and pid all match a catalogue member. Type "C" is a comic,
 * "N" a novel.
 */
class StubShop {

    /** Expiry date the app reads as "kept forever" (bought or free volumes). */
    private static final String PERMANENT = "2999-12-31 00:00:00";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final Charset EUC_KR = Charset.forName("EUC-KR");
    private static final int SYNC_PAGE_SIZE = 20;

    private static class Member {
        final StubCatalogue.Member login;
        int points;
        final Map<String, Grant> grants = new LinkedHashMap<>();

        Member(StubCatalogue.Member login) {
            this.login = login;
        }
    }

    /** A volume a member holds: bought when until is null, otherwise rented until that time. */
    private static class Grant {
        final String type;
        final Title title;
        final Volume volume;
        final LocalDateTime since;
        final LocalDateTime until;

        Grant(String type, Title title, Volume volume, LocalDateTime since, LocalDateTime until) {
            this.type = type;
            this.title = title;
            this.volume = volume;
            this.since = since;
            this.until = until;
        }

        boolean active() {
            return until == null || until.isAfter(LocalDateTime.now());
        }
    }

    private static class Review {
        final int idx;
        final String titleKey;
        final Member author;
        final String content;
        final int star;
        final LocalDateTime at = LocalDateTime.now();

        Review(int idx, String titleKey, Member author, String content, int star) {
            this.idx = idx;
            this.titleKey = titleKey;
            this.author = author;
            this.content = content;
            this.star = star;
        }
    }

    private final StubCatalogue catalogue;
    private final String baseUrl;
    private final Map<String, Member> members = new LinkedHashMap<>();
    private final List<Review> reviews = new ArrayList<>();
    private int lastReviewIdx;
    final List<Map<String, String>> viewLogs = new ArrayList<>();
    final List<Map<String, String>> downloadReports = new ArrayList<>();

    StubShop(StubCatalogue catalogue, String baseUrl) {
        this.catalogue = catalogue;
        this.baseUrl = baseUrl;
        for (StubCatalogue.Member login : catalogue.members) {
            members.put(login.midx, new Member(login));
        }
    }

    void givePoints(String midx, int points) {
        member(midx).points += points;
    }

    int points(String midx) {
        return member(midx).points;
    }

    private Member member(String midx) {
        Member m = members.get(midx);
        if (m == null) throw new IllegalArgumentException("no member " + midx);
        return m;
    }

    // ---------------------------------------------------------------- volume data

    /**
     * Comic volume data. taster_yn "Y" (preview of taster_page pages) and "P" (experience: the same
     * pages streamed from experience_url) open any volume that has a preview; "N" (full read) and
     * "U" (free read without login) open only free volumes and those the member holds, "U" with
     * freerecommend "Y" also a recommended volume; anything
     * else, an unknown volume or a volume that does not open answers results "N", which the viewer
     * shows as "file not found".
     */
    Map<String, Object> comicView(Map<String, String> form, boolean memberScript) {
        Member m = memberScript ? login(form) : null;
        Title c = catalogue.comic(form.get("cidx"));
        Volume v = c == null ? null : c.volume(form.get("vidx"));
        if (v == null) return refused();
        String taster = form.getOrDefault("taster_yn", "");
        boolean full = taster.equals("N") || taster.equals("U");
        boolean open = taster.equals("Y") || taster.equals("P") ? Integer.parseInt(v.tasterPage) > 0
                : full && (v.free() || grant(m, "C", c, v) != null || recommendedFree(form, "COMIC", c, v));
        if (!open) return refused();
        Map<String, Object> j = comic(c, v, m);
        j.put("taster_yn", taster);
        j.put("phoneinfo_yn", deviceYn(m, form));
        return j;
    }

    /**
     * Novel volume data. The novel request carries no preview flag, so any known volume answers,
     * with download_reg_date "-1" and the prices when the member does not hold it; the viewer
     * limits a preview by itself.
     */
    Map<String, Object> novelView(Map<String, String> form, boolean memberScript) {
        Member m = memberScript ? login(form) : null;
        Title n = catalogue.novel(form.get("nidx"));
        Volume v = n == null ? null : n.volume(form.get("vidx"));
        if (v == null) return refused();
        Map<String, Object> j = novel(n, v, m);
        j.put("phoneinfo_yn", deviceYn(m, form));
        return j;
    }

    private Map<String, Object> comic(Title c, Volume v, Member m) {
        Map<String, Object> j = head("C", c, v, m);
        j.put("comic_idx", c.idx);
        j.put("cartoon_genre_idx", c.gidx);
        j.put("writer_doc", c.writer);
        j.put("writer_img", c.writerImg);
        j.put("agency_company_idx", c.agencyIdx);
        j.put("license_company_idx", c.licenseIdx);
        j.put("viewer_type", c.viewerType);
        j.put("magazine_yn", c.magazineYn);
        j.put("service_type", c.serviceType);
        j.put("monthly_yn", "N");
        j.put("fix_buy_type", "N");
        j.put("default_url", baseUrl + "/files/comic");
        j.put("start_cut", "1");
        j.put("end_cut", String.valueOf(v.pages));
        j.put("img_format", "jpg");
        j.put("img_url", pageUrl(c, v));
        j.put("experience_yn", yn(Integer.parseInt(v.tasterPage) > 0));
        j.put("experience_url", pageUrl(c, v).replace("001.jpg", ""));
        j.put("experience_start_cut", "1");
        j.put("experience_end_cut", v.tasterPage);
        j.put("volume_img", pageUrl(c, v));
        j.put("smart_price", String.valueOf(v.buyPrice));
        comicAccess(j, "", c, v, m);
        comicNeighbour(j, "befor_", "before_", c, c.neighbour(v, -1), m);
        comicNeighbour(j, "after_", "after_", c, c.neighbour(v, 1), m);
        Grant g = grant(m, "C", c, v);
        j.put("rental", yn(g != null && g.until != null));
        j.put("download_count", String.valueOf(downloadCount(m, "TOON", c, v)));
        j.put("rental_day", c.rentalDays);
        j.put("all_rental_day", c.rentalDays);
        int rentalSum = 0;
        int buySum = 0;
        List<Volume> rentable = unowned("C", c, m, true);
        List<Volume> buyable = unowned("C", c, m, false);
        for (Volume each : rentable) rentalSum += each.rentalPrice;
        for (Volume each : buyable) buySum += each.buyPrice;
        j.put("rental_rate_yn", "N");
        j.put("buy_rate_yn", "N");
        j.put("rental_discount_rate", "0%");
        j.put("buy_discount_rate", "0%");
        j.put("rental_rate_price", String.valueOf(rentalSum));
        j.put("retnal_rate_count", String.valueOf(rentable.size()));
        j.put("buy_rate_price", String.valueOf(buySum));
        j.put("buy_rate_count", String.valueOf(buyable.size()));
        j.put("rental_charge_url", baseUrl + "/xml/android/toon_charge_rental.asp");
        j.put("buy_charge_url", baseUrl + "/xml/android/toon_charge_buy.asp");
        j.put("rental_all_charge_url", baseUrl + "/xml/android/toon_charge_rental_all.asp");
        j.put("buy_all_charge_url", baseUrl + "/xml/android/toon_charge_buy_all.asp");
        return j;
    }

    private Map<String, Object> novel(Title n, Volume v, Member m) {
        Map<String, Object> j = head("N", n, v, m);
        j.put("novel_idx", n.idx);
        j.put("writer_name", n.writer);
        j.put("genre_name", n.genre);
        j.put("sub_genre_name", n.subGenre);
        j.put("agency_name", n.agency);
        j.put("adult_yn", n.adultYn);
        j.put("default_url", baseUrl + "/files/novel/");
        j.put("file_name", v.file);
        j.put("file_format", v.format);
        j.put("use_period", n.usePeriod);
        j.put("rental_day", n.rentalDays);
        j.put("smart_price", String.valueOf(price(n, v, n.rentalOnly())));
        novelNeighbour(j, "befor_", n, n.neighbour(v, -1), m);
        novelNeighbour(j, "after_", n, n.neighbour(v, 1), m);
        return j;
    }

    /** Fields shared by comic and novel volume data. */
    private Map<String, Object> head(String type, Title t, Volume v, Member m) {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("results", "Y");
        j.put("user_idx", m == null ? "" : m.login.midx);
        j.put("mypoint", m == null ? "0" : String.valueOf(m.points));
        j.put("title", t.title);
        j.put("title_sub", type.equals("C") ? v.num + t.titleSub : t.titleSub);
        j.put("volumeIdx", v.vidx);
        j.put("volume_num", v.num);
        j.put("taster_page", v.tasterPage);
        j.put("free_yn", yn(v.free()));
        j.put("active_yn", "Y");
        Grant g = grant(m, type, t, v);
        String since = g != null ? TIME.format(g.since) : v.free() ? TIME.format(LocalDateTime.now()) : "-1";
        String until = g != null ? (g.until == null ? PERMANENT : TIME.format(g.until)) : v.free() ? PERMANENT : "-1";
        j.put("download_reg_date", since);
        j.put("download_app_date", until);
        j.put("download_end_date", until);
        List<Review> list = reviewsOf(type + "/" + t.idx);
        j.put("vstar", vstar(list));
        j.put("review", list.size());
        return j;
    }

    /** Holding and price fields of a comic volume under a prefix ("" current, befor_, after_). */
    private void comicAccess(Map<String, Object> j, String prefix, Title c, Volume v, Member m) {
        Grant g = grant(m, "C", c, v);
        j.put(prefix + "rental_yn", yn(g != null && g.until != null));
        j.put(prefix + "buys_yn", yn(g != null && g.until == null));
        j.put(prefix + "rental_free_yn", yn(v.free()));
        j.put(prefix + "buy_free_yn", yn(v.free()));
        j.put(prefix + "rental_price", v.rentalPrice);
        j.put(prefix + "buy_price", v.buyPrice);
    }

    private void comicNeighbour(Map<String, Object> j, String prefix, String couponPrefix, Title c, Volume n, Member m) {
        j.put(prefix + "volume_idx", n == null ? "-1" : n.vidx);
        j.put(couponPrefix + "rental_coupon_yn", "N");
        j.put(couponPrefix + "buy_coupon_yn", "N");
        if (n == null) return;
        Grant g = grant(m, "C", c, n);
        j.put(prefix + "free_yn", yn(n.free()));
        j.put(prefix + "price", String.valueOf(n.buyPrice));
        j.put(prefix + "buy_yn", yn(g != null && g.until == null));
        j.put(prefix + "img_url", pageUrl(c, n));
        comicAccess(j, prefix, c, n, m);
    }

    private void novelNeighbour(Map<String, Object> j, String prefix, Title n, Volume v, Member m) {
        j.put(prefix + "volume_idx", v == null ? "-1" : v.vidx);
        j.put(prefix + "volume_num", v == null ? "" : v.num);
        j.put(prefix + "free_yn", yn(v != null && v.free()));
        j.put(prefix + "price", v == null ? "0" : String.valueOf(price(n, v, n.rentalOnly())));
        j.put(prefix + "buy_yn", yn(v != null && grant(m, "N", n, v) != null));
    }

    private String pageUrl(Title c, Volume v) {
        return String.format("%s/files/comic/%s/%s/%s/%s/001.jpg", baseUrl, c.agencyIdx, c.licenseIdx, c.idx, v.num);
    }

    // ---------------------------------------------------------------- purchases

    /** One of the four comic charge scripts: a rental or a purchase, of one volume or of all. */
    Map<String, Object> comicCharge(Map<String, String> form, boolean rental, boolean all) {
        return charge(form, "C", "cidx", catalogue.comic(form.get("cidx")), rental, all);
    }

    /** novelcharge.asp: a title with use_period "1" rents its volumes, any other title sells them. */
    Map<String, Object> novelCharge(Map<String, String> form) {
        Title n = catalogue.novel(form.get("nidx"));
        return charge(form, "N", "nidx", n, n != null && n.rentalOnly(), false);
    }

    /**
     * The checks in the order the codes read: 100 missing input, 101 member index or password
     * wrong, 102 id wrong, 103 no such title, 105 no such volume, 104 already held, 107 the price
     * sent is not the price (alt and price tell the right one), 106 not enough points. Success
     * takes the points and records the volumes.
     */
    private Map<String, Object> charge(Map<String, String> form, String type, String idxField, Title t,
                                       boolean rental, boolean all) {
        for (String field : new String[]{"midx", "mids", "pid", idxField, "vidx", "price"}) {
            if (form.getOrDefault(field, "").isEmpty()) return chargeFailure(100, "결제 정보가 부족합니다.", 0);
        }
        Member m = members.get(form.get("midx"));
        if (m == null || !m.login.pid.equals(form.get("pid"))) return chargeFailure(101, "회원 정보가 맞지 않습니다.", 0);
        if (!m.login.mids.equals(form.get("mids"))) return chargeFailure(102, "아이디가 맞지 않습니다.", 0);
        if (t == null) return chargeFailure(103, "작품 정보가 없습니다.", 0);
        Volume v = t.volume(form.get("vidx"));
        if (v == null) return chargeFailure(105, "권 정보가 없습니다.", 0);

        List<Volume> targets = new ArrayList<>();
        if (all) {
            targets.addAll(unowned(type, t, m, rental));
        } else {
            Grant g = grant(m, type, t, v);
            boolean held = g != null && (rental || g.until == null);
            if (!held) targets.add(v);
        }
        if (targets.isEmpty()) return chargeFailure(104, "이미 이용할 수 있는 권입니다.", 0);

        int expected = 0;
        for (Volume each : targets) expected += price(t, each, rental);
        int sent;
        try {
            sent = Integer.parseInt(form.get("price"));
        } catch (NumberFormatException e) {
            sent = -1;
        }
        if (sent != expected) {
            return chargeFailure(107, String.format("결제 금액은 %,d포인트입니다. 이 금액으로 결제할까요?", expected), expected);
        }
        if (m.points < expected) return chargeFailure(106, "포인트가 부족합니다.", expected);

        m.points -= expected;
        LocalDateTime now = LocalDateTime.now();
        for (Volume each : targets) {
            LocalDateTime until = rental && !each.free() ? now.plusDays(t.rentalDays) : null;
            m.grants.put(key(type, t, each), new Grant(type, t, each, now, until));
        }
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("results", "Y");
        j.put("msgs", "");
        j.put("alt", "");
        j.put("price", String.valueOf(expected));
        return j;
    }

    private static Map<String, Object> chargeFailure(int code, String alt, int price) {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("results", "N");
        j.put("msgs", String.valueOf(code));
        j.put("alt", alt);
        j.put("price", String.valueOf(price));
        return j;
    }

    private static int price(Title t, Volume v, boolean rental) {
        return rental ? v.rentalPrice : v.buyPrice;
    }

    /** Paid volumes of a title the member cannot yet rent (held at all) or buy (bought). */
    private List<Volume> unowned(String type, Title t, Member m, boolean rental) {
        List<Volume> list = new ArrayList<>();
        for (Volume v : t.volumes) {
            Grant g = grant(m, type, t, v);
            if (!v.free() && (g == null || (!rental && g.until != null))) list.add(v);
        }
        return list;
    }

    // ---------------------------------------------------------------- reviews

    Map<String, Object> reviewList(Map<String, String> form, String type) {
        Title t = title(type, form);
        if (t == null) return refused();
        Member m = login(form);
        List<Map<String, Object>> rows = new ArrayList<>();
        List<Review> list = reviewsOf(type + "/" + t.idx);
        for (int i = list.size() - 1; i >= 0; i--) {
            Review r = list.get(i);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("apptype", "Y");
            row.put("mem_id", r.author.login.mids);
            row.put("regdate", DAY.format(r.at));
            row.put("content", r.content);
            row.put("modify", yn(r.author == m));
            row.put("review_idx", String.valueOf(r.idx));
            rows.add(row);
        }
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("results", "Y");
        j.put("vstar", vstar(list));
        j.put("review_total_count", rows.size());
        j.put("list_data", rows);
        return j;
    }

    /** Write needs a login, a known title, a star point 1-5 and 10 to 500 EUC-KR bytes of text. */
    Map<String, Object> reviewWrite(Map<String, String> form, String type) {
        Member m = login(form);
        if (m == null) return reviewFailure("로그인 후 이용해 주세요.");
        Title t = title(type, form);
        if (t == null) return reviewFailure("작품 정보가 없습니다.");
        String contents = form.getOrDefault("contents", "").trim();
        int star;
        try {
            star = Integer.parseInt(form.getOrDefault("starpoint", ""));
        } catch (NumberFormatException e) {
            star = 0;
        }
        if (star < 1 || star > 5) return reviewFailure("평점을 선택해 주세요.");
        int bytes = contents.getBytes(EUC_KR).length;
        if (bytes < 10) return reviewFailure("최소 10자이상 입력해 주셔야 합니다.");
        if (bytes > 500) return reviewFailure("리뷰는 500바이트까지 쓸 수 있습니다.");
        reviews.add(new Review(++lastReviewIdx, type + "/" + t.idx, m, contents, star));
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("results", "Y");
        j.put("msgs", "");
        return j;
    }

    /** Delete removes only the logged-in member's own review of that title. */
    Map<String, Object> reviewDelete(Map<String, String> form, String type) {
        Member m = login(form);
        if (m == null) return reviewFailure("로그인 후 이용해 주세요.");
        Title t = title(type, form);
        String ridx = form.getOrDefault("ridx", "");
        for (Iterator<Review> it = reviews.iterator(); it.hasNext(); ) {
            Review r = it.next();
            if (t != null && r.titleKey.equals(type + "/" + t.idx) && String.valueOf(r.idx).equals(ridx) && r.author == m) {
                it.remove();
                Map<String, Object> j = new LinkedHashMap<>();
                j.put("results", "Y");
                j.put("msgs", "");
                return j;
            }
        }
        return reviewFailure("삭제할 수 있는 리뷰가 없습니다.");
    }

    private static Map<String, Object> reviewFailure(String msgs) {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("results", "N");
        j.put("msgs", msgs);
        return j;
    }

    /** The title's average star point, e.g. "4.5"; "0.0" without reviews. */
    private static String vstar(List<Review> list) {
        double stars = 0;
        for (Review r : list) stars += r.star;
        return String.format(Locale.US, "%.1f", list.isEmpty() ? 0 : stars / list.size());
    }

    private List<Review> reviewsOf(String titleKey) {
        List<Review> list = new ArrayList<>();
        for (Review r : reviews) {
            if (r.titleKey.equals(titleKey)) list.add(r);
        }
        return list;
    }

    // ---------------------------------------------------------------- library, logs, downloads

    /** The volumes the member holds now, as comic_data or novel_data rows, 20 to a page. */
    Map<String, Object> librarySync(Map<String, String> form, String type) {
        Member m = login(form);
        if (m == null) return refused();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Grant g : m.grants.values()) {
            if (!g.type.equals(type) || !g.active()) continue;
            Map<String, Object> row = type.equals("C") ? comic(g.title, g.volume, m) : novel(g.title, g.volume, m);
            row.put("regdate", TIME.format(g.since));
            rows.add(row);
        }
        int page;
        try {
            page = Math.max(1, Integer.parseInt(form.getOrDefault("page", "1")));
        } catch (NumberFormatException e) {
            page = 1;
        }
        int from = Math.min((page - 1) * SYNC_PAGE_SIZE, rows.size());
        int to = Math.min(page * SYNC_PAGE_SIZE, rows.size());
        String name = type.equals("C") ? "comic" : "novel";
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("results", "Y");
        j.put("user_idx", m.login.midx);
        j.put(name + "_total_page", String.valueOf((rows.size() + SYNC_PAGE_SIZE - 1) / SYNC_PAGE_SIZE));
        j.put(name + "_page", String.valueOf(page));
        j.put(name + "_data", new ArrayList<>(rows.subList(from, to)));
        return j;
    }

    /** view_log.asp: kept when mids is a member's and vtype TOON/NOVEL names a known volume. */
    Map<String, Object> viewLog(Map<String, String> form) {
        String vtype = form.getOrDefault("vtype", "");
        String type = vtype.equals("TOON") ? "C" : vtype.equals("NOVEL") ? "N" : null;
        Title t = type == null ? null : type.equals("C") ? catalogue.comic(form.get("cidx")) : catalogue.novel(form.get("cidx"));
        boolean member = false;
        for (Member m : members.values()) {
            member |= m.login.mids.equals(form.get("mids"));
        }
        if (t == null || t.volume(form.get("vidx")) == null || !member) return refused();
        viewLogs.add(new LinkedHashMap<>(form));
        return ok();
    }

    /**
     * download.asp / novel_download.asp: kept, with "type" TOON or NOVEL added, when a logged-in
     * member reports a volume that is free or held (novels send their nidx as cidx).
     */
    Map<String, Object> downloadReport(Map<String, String> form, String type) {
        Member m = login(form);
        Title t = type.equals("C") ? catalogue.comic(form.get("cidx")) : catalogue.novel(form.get("cidx"));
        Volume v = t == null ? null : t.volume(form.get("vidx"));
        if (m == null || v == null || !(v.free() || grant(m, type, t, v) != null)) return refused();
        Map<String, String> report = new LinkedHashMap<>(form);
        report.put("type", type.equals("C") ? "TOON" : "NOVEL");
        downloadReports.add(report);
        return ok();
    }

    private int downloadCount(Member m, String reportType, Title t, Volume v) {
        int count = 0;
        for (Map<String, String> r : downloadReports) {
            if (m != null && r.get("type").equals(reportType) && m.login.midx.equals(r.get("midx"))
                    && t.idx.equals(r.get("cidx")) && v.vidx.equals(r.get("vidx"))) count++;
        }
        return count;
    }

    // ---------------------------------------------------------------- free recommendations

    /**
     * cabinet.asp: the catalogue's recommendations for the request's mode ("COMIC", "NOVEL", ""
     * both), for the app of the catalogue's package name; a login is not needed.
     */
    Map<String, Object> recommendList(Map<String, String> form) {
        Map<String, Object> j = new LinkedHashMap<>();
        if (!catalogue.app.packageName.equals(form.get("packageName"))) {
            j.put("result", "N");
            return j;
        }
        String mode = form.getOrDefault("mode", "");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (StubCatalogue.Recommend r : catalogue.recommends) {
            if (!mode.isEmpty() && !mode.equals(r.contGubun)) continue;
            Title t = catalogue.recommendedTitle(r);
            boolean comic = r.contGubun.equals("COMIC");
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("cont_gubun", r.contGubun);
            row.put("cont_idx", t.idx);
            row.put("volume_idx", r.vidx);
            row.put("genre_idx", comic ? t.gidx : "0");
            row.put("title", t.title);
            row.put("icon_title", r.freeCount + t.titleSub + " 무료");
            row.put("writer", t.writer);
            row.put("url", baseUrl + (comic ? "/detail_toon.asp?cidx=" : "/detail_novel.asp?nidx=") + t.idx);
            row.put("free_count", String.valueOf(r.freeCount));
            row.put("cont_type", t.titleSub);
            row.put("adult_type", comic ? "N" : t.adultYn);
            row.put("rental", yn(t.rentalDays > 0));
            row.put("img_url", comic ? pageUrl(t, t.volume(r.vidx)) : "");
            rows.add(row);
        }
        j.put("result", "Y");
        j.put("midx", form.getOrDefault("midx", ""));
        j.put("mid", form.getOrDefault("mids", ""));
        j.put("packagename", form.get("packageName"));
        j.put("mode", mode);
        j.put("total_count", String.valueOf(rows.size()));
        j.put("list_data", rows);
        return j;
    }

    /**
     * cabinet_charge.asp: gives a logged-in member a recommended volume free, rented for the
     * title's rental days (kept when it has none), so that its full read then opens.
     */
    Map<String, Object> recommendCharge(Map<String, String> form) {
        Member m = login(form);
        StubCatalogue.Recommend r = catalogue.recommend(form.getOrDefault("cont_gubun", ""), form.get("cidx"), form.get("vidx"));
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("results", m != null && r != null ? "Y" : "N");
        j.put("msgs", m == null ? "로그인 후 이용해 주세요." : r == null ? "무료 추천 작품이 아닙니다." : "");
        if (m == null || r == null) return j;
        Title t = catalogue.recommendedTitle(r);
        Volume v = t.volume(r.vidx);
        String type = r.contGubun.equals("COMIC") ? "C" : "N";
        if (grant(m, type, t, v) == null) {
            LocalDateTime now = LocalDateTime.now();
            m.grants.put(key(type, t, v), new Grant(type, t, v, now, t.rentalDays > 0 ? now.plusDays(t.rentalDays) : null));
        }
        return j;
    }

    /** taster_yn "U" with freerecommend "Y" opens a recommended volume without login. */
    private boolean recommendedFree(Map<String, String> form, String contGubun, Title t, Volume v) {
        return "U".equals(form.get("taster_yn")) && "Y".equals(form.get("freerecommend")) && catalogue.recommend(contGubun, t.idx, v.vidx) != null;
    }

    // ---------------------------------------------------------------- helpers

    private Member login(Map<String, String> form) {
        Member m = members.get(form.getOrDefault("midx", ""));
        return m != null && m.login.mids.equals(form.get("mids")) && m.login.pid.equals(form.get("pid")) ? m : null;
    }

    private Grant grant(Member m, String type, Title t, Volume v) {
        Grant g = m == null ? null : m.grants.get(key(type, t, v));
        return g != null && g.active() ? g : null;
    }

    private static String key(String type, Title t, Volume v) {
        return type + "/" + t.idx + "/" + v.vidx;
    }

    private Title title(String type, Map<String, String> form) {
        return type.equals("C") ? catalogue.comic(form.get("cidx")) : catalogue.novel(form.get("nidx"));
    }

    /** A member's viewer request without the device uuid is answered "N": register the device first. */
    private static String deviceYn(Member m, Map<String, String> form) {
        return yn(m == null || !form.getOrDefault("uuid", "").isEmpty());
    }

    private static String yn(boolean b) {
        return b ? "Y" : "N";
    }

    static Map<String, Object> ok() {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("results", "Y");
        return j;
    }

    static Map<String, Object> refused() {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("results", "N");
        return j;
    }
}
