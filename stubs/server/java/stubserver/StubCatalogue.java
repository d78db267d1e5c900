package stubserver;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The stub server's catalogue: catalogue.json (app settings, members, comic and novel titles with
 * their volumes in reading order, so a volume's neighbours in the list are its previous and next
 * volume) and the files beside it (page images, novel texts, EPUB parts, static pages).
 */
public class StubCatalogue {

    public static class App {
        public String packageName;
        public String lastVersion;
        public String updateUrl;
        /** Package names of earlier apps that the intro offers to uninstall. */
        public List<String> oldPackages;
        public String review;
    }

    public static class Member {
        public String midx;
        public String mids;
        public String pid;
    }

    /** A comic or novel title. Comic-only and novel-only fields stay null on the other kind. */
    public static class Title {
        public String idx;
        public String gidx;
        public String title;
        public String titleSub;
        public String writer;
        public String writerImg;
        public String agencyIdx;
        public String licenseIdx;
        public String viewerType;
        public String magazineYn;
        public String serviceType;
        public String genre;
        public String subGenre;
        public String agency;
        public String adultYn;
        /** Novels: "1" sells volumes as rentals only, anything else as purchases only. */
        public String usePeriod;
        public int rentalDays;
        public List<Volume> volumes;

        public Volume volume(String vidx) {
            for (Volume v : volumes) {
                if (v.vidx.equals(vidx)) return v;
            }
            return null;
        }

        /** The volume delta places away in reading order, or null. */
        public Volume neighbour(Volume v, int delta) {
            int i = volumes.indexOf(v) + delta;
            return i >= 0 && i < volumes.size() ? volumes.get(i) : null;
        }

        public boolean rentalOnly() {
            return "1".equals(usePeriod);
        }
    }

    public static class Volume {
        public String vidx;
        public String num;
        public int pages;
        public String tasterPage;
        public int rentalPrice;
        public int buyPrice;
        public String file;
        public String format;

        public boolean free() {
            return rentalPrice == 0 && buyPrice == 0;
        }
    }

    /** A free recommendation of the library (cabinet.asp): a volume that opens free, and the title's free count. */
    public static class Recommend {
        /** "COMIC" or "NOVEL", the app's cont_gubun. */
        public String contGubun;
        public String idx;
        public String vidx;
        public int freeCount;
    }

    public App app;
    public List<Member> members;
    public List<Title> comics;
    public List<Title> novels;
    public List<Recommend> recommends;
    private transient Path dir;

    public static StubCatalogue load(Path dir) throws IOException {
        try (Reader in = Files.newBufferedReader(dir.resolve("catalogue.json"), StandardCharsets.UTF_8)) {
            StubCatalogue catalogue = new Gson().fromJson(in, StubCatalogue.class);
            catalogue.dir = dir;
            return catalogue;
        }
    }

    public Title comic(String cidx) {
        return find(comics, cidx);
    }

    public Title novel(String nidx) {
        return find(novels, nidx);
    }

    /** The recommended title, comic or novel. */
    public Title recommendedTitle(Recommend r) {
        return r.contGubun.equals("COMIC") ? comic(r.idx) : novel(r.idx);
    }

    /** The recommendation of that volume, or null. */
    public Recommend recommend(String contGubun, String idx, String vidx) {
        for (Recommend r : recommends) {
            if (r.contGubun.equals(contGubun) && r.idx.equals(idx) && r.vidx.equals(vidx)) return r;
        }
        return null;
    }

    private static Title find(List<Title> titles, String idx) {
        for (Title t : titles) {
            if (t.idx.equals(idx)) return t;
        }
        return null;
    }

    /** Page image n (1-based) of a comic volume, or null when there is no such page. */
    public byte[] page(Title comic, Volume v, int n) throws IOException {
        if (n < 1 || n > v.pages) return null;
        return Files.readAllBytes(dir.resolve(String.format("comic/%s/%s/%03d.png", comic.idx, v.num, n)));
    }

    /** A novel volume's file as served: the EUC-KR text as stored, or the EPUB zipped from its parts. */
    public byte[] novelFile(Title novel, Volume v) throws IOException {
        Path base = dir.resolve("novel").resolve(novel.idx);
        if (!v.format.equals("epub")) {
            return Files.readAllBytes(base.resolve(v.file + "." + v.format));
        }
        return zipEpub(base.resolve(v.file));
    }

    public byte[] staticPage(String name) throws IOException {
        return Files.readAllBytes(dir.resolve("pages").resolve(name));
    }

    /** Zips an EPUB's parts with "mimetype" first and stored uncompressed, as the format requires. */
    private static byte[] zipEpub(Path root) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> walk = Files.walk(root)) {
            byte[] mimetype = Files.readAllBytes(root.resolve("mimetype"));
            ZipEntry first = new ZipEntry("mimetype");
            first.setMethod(ZipEntry.STORED);
            first.setSize(mimetype.length);
            CRC32 crc = new CRC32();
            crc.update(mimetype);
            first.setCrc(crc.getValue());
            zip.putNextEntry(first);
            zip.write(mimetype);
            zip.closeEntry();
            List<Path> parts = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
            for (Path part : parts) {
                String name = root.relativize(part).toString().replace('\\', '/');
                if (name.equals("mimetype")) continue;
                zip.putNextEntry(new ZipEntry(name));
                zip.write(Files.readAllBytes(part));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
