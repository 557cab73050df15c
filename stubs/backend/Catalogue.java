// Stand-in for the app's backend: the catalogue it sells, with placeholder images and comic archives made in code.
package backend;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Six comics in three categories and two languages, free and paid, of 5 to 9 pages; "Paper Dragon"
 * reads right to left. Images are solid colours with one plain shape; archives are built on demand.
 */
class Catalogue {

    /** Pages a preview holds: the app's preview parser reads at most five. */
    private static final int PREVIEW_PAGES = 5;
    private static final int PAGE_SIZE = 20;

    final List<Comic> comics = List.of(
            new Comic(1, "Star Patrol", 1, "Superheroes", "English", "USA", 0, 6, true, false,
                    "Ann Rivers", "Leo Park", "Bright Panel Press", "Four cadets guard the last lighthouse in space."),
            new Comic(2, "Star Patrol", 2, "Superheroes", "English", "USA", 1.99, 8, true, false,
                    "Ann Rivers", "Leo Park", "Bright Panel Press", "The lighthouse goes dark and the cadets split up."),
            new Comic(3, "Night Garden", 1, "Fantasy", "Spanish", "Spain", 2.99, 7, false, false,
                    "Marta Solis", "Leo Park", "Luna Ediciones", "Flowers that open only at midnight hide a door."),
            new Comic(4, "Paper Dragon", 1, "Fantasy", "English", "Japan", 0.99, 9, false, true,
                    "Ken Mori", "Ken Mori", "Bright Panel Press", "A folded dragon wakes up in a paper shop."),
            new Comic(5, "Little Cloud", 1, "Children's Books", "English", "USA", 0, 5, false, false,
                    "Ann Rivers", "Sue Lane", "Bright Panel Press", "A small cloud learns to rain."),
            new Comic(6, "El Gato Valiente", 1, "Children's Books", "Spanish", "Spain", 0, 5, true, false,
                    "Marta Solis", "Sue Lane", "Luna Ediciones", "A brave cat crosses the river."));

    private final Map<String, byte[]> files = new HashMap<>();

    /** One comic; a price of 0 means free. Votes map account ids to stars. */
    static final class Comic {
        final int id, issue, pages;
        final String title, category, language, region, author, artist, publisher, summary;
        final double price;
        final boolean newRelease, rtl;
        final Map<Integer, Integer> votes = new HashMap<>();

        Comic(int id, String title, int issue, String category, String language, String region, double price,
              int pages, boolean newRelease, boolean rtl, String author, String artist, String publisher, String summary) {
            this.id = id;
            this.title = title;
            this.issue = issue;
            this.category = category;
            this.language = language;
            this.region = region;
            this.price = price;
            this.pages = pages;
            this.newRelease = newRelease;
            this.rtl = rtl;
            this.author = author;
            this.artist = artist;
            this.publisher = publisher;
            this.summary = summary;
        }

        int coinsPrice() {
            return price > 0 ? BackendServer.MIN_RATE : 0;
        }

        double rating() {
            return votes.values().stream().mapToInt(Integer::intValue).average().orElse(0);
        }
    }

    Comic get(int id) {
        return comics.stream().filter(c -> c.id == id).findFirst().orElse(null);
    }

    /**
     * Comics matching the filters. A category matches by prefix ("Children" finds "Children's Books")
     * or names a region; criteria searches searchBy's field (author, artist, publisher) or title and author.
     */
    List<Comic> find(String criteria, String category, String section, String searchBy) {
        String needle = criteria == null ? null : criteria.toLowerCase();
        List<Comic> found = comics.stream()
                .filter(c -> category == null || c.category.startsWith(category) || c.region.equals(category))
                .filter(c -> !"new".equals(section) || c.newRelease)
                .filter(c -> !"topfree".equals(section) || c.price == 0)
                .filter(c -> !"toppaid".equals(section) || c.price > 0)
                .filter(c -> needle == null || field(c, searchBy).toLowerCase().contains(needle))
                .collect(Collectors.toList());
        if (section != null && section.startsWith("top")) {
            found.sort(Comparator.comparingDouble(Comic::rating).reversed());
        }
        return found;
    }

    private static String field(Comic c, String searchBy) {
        if ("author".equals(searchBy)) return c.author;
        if ("artist".equals(searchBy)) return c.artist;
        if ("publisher".equals(searchBy)) return c.publisher;
        return c.title + " " + c.author;
    }

    /** The list answer: the languages of all matches, then one page of those in the language asked for. */
    Map<String, Object> page(List<Comic> matches, String language, String offset,
                             Function<Comic, Map<String, Object>> item) {
        int skip = offset == null || offset.isEmpty() ? 0 : Integer.parseInt(offset);
        Map<String, Object> answer = BackendServer.map("status", "success");
        answer.put("books", matches.stream().filter(c -> language == null || c.language.equals(language))
                .skip(skip).limit(PAGE_SIZE).map(item).collect(Collectors.toList()));
        answer.put("languages", matches.stream().map(c -> c.language).distinct().collect(Collectors.toList()));
        return answer;
    }

    /** A comic as the lists give it (the app's ComicsBase). */
    Map<String, Object> base(Comic c, String url) {
        return BackendServer.map("id", c.id, "title", c.title, "coverimage", url + "images/cover/" + c.id + ".png",
                "bannerimage", url + "images/banner/" + c.id + ".png", "author", c.author,
                "newRelease", c.newRelease, "category", c.category);
    }

    /** A comic with all its details (the app's ComicsDetailed). */
    Map<String, Object> details(Comic c, String url, boolean bought) {
        Map<String, Object> book = base(c, url);
        book.putAll(BackendServer.map("age", c.category.startsWith("Children") ? 6 : 12,
                "releaseDate", "2024-0" + c.id + "-15", "pages", c.pages, "votes", c.votes.size(), "issue", c.issue,
                "price", c.price, "rating", c.rating(), "coinsPrice", c.coinsPrice(), "alreadyBought", bought,
                "region", c.region, "language", c.language, "publisher", c.publisher, "artist", c.artist,
                "appleProductId", "comic_" + c.id, "summary", c.summary));
        book.put("similars", comics.stream().filter(o -> o != c && (o.category.equals(c.category) || o.author.equals(c.author)))
                .limit(3).map(o -> base(o, url)).collect(Collectors.toList()));
        List<String> screenshots = new ArrayList<>();
        for (int page = 1; page <= 3; page++) {
            screenshots.add(url + "images/page/" + c.id + "/" + page + ".png");
        }
        book.put("screenshots", screenshots);
        return book;
    }

    /** The placeholder image at images/{cover,banner}/ID.png or images/page/ID/PAGE.png, or null. */
    synchronized byte[] image(String path) {
        String[] parts = path.replace(".png", "").split("/");
        Comic c = parts.length > 1 && parts[1].matches("\\d+") ? get(Integer.parseInt(parts[1])) : null;
        if (c == null) return null;
        if (parts[0].equals("cover")) return picture(300, 450, c.id, c.id, List.of());
        if (parts[0].equals("banner")) return picture(800, 300, c.id, c.id, List.of());
        int page = parts.length > 2 && parts[2].matches("\\d+") ? Integer.parseInt(parts[2]) : 0;
        return parts[0].equals("page") && page >= 1 && page <= c.pages ? page(c, page) : null;
    }

    private byte[] page(Comic c, int page) {
        return files.computeIfAbsent(c.id + "/" + page, key -> picture(600, 900, c.id * 7 + page, page, panels(c, page)));
    }

    /** Panels in percent of the page (x, y, width, height): two columns right to left, else 2 or 3 rows. */
    private static List<float[]> panels(Comic c, int page) {
        List<float[]> panels = new ArrayList<>();
        if (c.rtl) {
            panels.add(new float[]{50, 0, 50, 100});
            panels.add(new float[]{0, 0, 50, 100});
            return panels;
        }
        int rows = page % 2 == 0 ? 2 : 3;
        for (int row = 0; row < rows; row++) {
            panels.add(new float[]{0, 100f * row / rows, 100, 100f / rows});
        }
        return panels;
    }

    /** A solid colour picked by colour, one shape (circle, square, triangle) by shape, white panel frames. */
    private static byte[] picture(int width, int height, int colour, int shape, List<float[]> panels) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        float hue = (colour * 0.137f) % 1;
        g.setColor(Color.getHSBColor(hue, 0.35f, 0.95f));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.getHSBColor(hue, 0.8f, 0.55f));
        int size = Math.min(width, height) / 3, x = (width - size) / 2, y = (height - size) / 2;
        if (shape % 3 == 0) {
            g.fillOval(x, y, size, size);
        } else if (shape % 3 == 1) {
            g.fillRect(x, y, size, size);
        } else {
            g.fillPolygon(new int[]{x, x + size / 2, x + size}, new int[]{y + size, y, y + size}, 3);
        }
        g.setColor(Color.WHITE);
        g.setStroke(new BasicStroke(8));
        for (float[] p : panels) {
            g.drawRect(Math.round(p[0] * width / 100), Math.round(p[1] * height / 100),
                    Math.round(p[2] * width / 100), Math.round(p[3] * height / 100));
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** The panels of the given pages in the navigation format the app's parser reads. */
    private static String navigation(Comic c, int pages, String pagePrefix, int firstIndex) {
        StringBuilder nav = new StringBuilder("<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>")
                .append(c.title).append("</title></head><body><nav><ol>");
        for (int page = 1; page <= pages; page++) {
            for (float[] p : panels(c, page)) {
                nav.append("<li><a href=\"").append(pagePrefix).append(page - 1 + firstIndex).append(".xhtml#xywh=percent:")
                        .append(p[0]).append(',').append(p[1]).append(',').append(p[2]).append(',').append(p[3])
                        .append("\">Panel</a></li>");
            }
        }
        return nav.append("</ol></nav></body></html>").toString();
    }

    /**
     * The whole comic: OPS/book.opf (direction), OPS/Text/DataNavigationDoc.xhtml (panels per page),
     * OPS/Text/pageN.xhtml (one img each) and OPS/Images/pageN.png.
     */
    synchronized byte[] book(Comic c) {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("OPS/book.opf", text("<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" dir=\""
                + (c.rtl ? "rtl" : "ltr") + "\"><metadata/></package>"));
        entries.put("OPS/Text/DataNavigationDoc.xhtml", text(navigation(c, c.pages, "page", 1)));
        for (int page = 1; page <= c.pages; page++) {
            entries.put("OPS/Text/page" + page + ".xhtml", text("<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>"
                    + page + "</title></head><body><img src=\"../Images/page" + page + ".png\"/></body></html>"));
        }
        for (int page = 1; page <= c.pages; page++) {
            entries.put("OPS/Images/page" + page + ".png", page(c, page));
        }
        return zip(entries);
    }

    /**
     * The first five pages: settings.xml (direction and pages, on one line),
     * layer/settings.xml (panels keyed Page0.xhtml...) and the images pageN.png beside settings.xml.
     */
    synchronized byte[] preview(Comic c) {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        StringBuilder settings = new StringBuilder("<book direction=\"").append(c.rtl ? "rtl" : "ltr").append("\"><pages>");
        for (int page = 1; page <= PREVIEW_PAGES; page++) {
            settings.append("<page id=\"").append(page).append("\" source=\"page").append(page).append(".png\"/>");
        }
        entries.put("settings.xml", text(settings.append("</pages></book>").toString()));
        entries.put("layer/settings.xml", text(navigation(c, PREVIEW_PAGES, "Page", 0)));
        for (int page = 1; page <= PREVIEW_PAGES; page++) {
            entries.put("page" + page + ".png", page(c, page));
        }
        return zip(entries);
    }

    private static byte[] text(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] zip(Map<String, byte[]> entries) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                zip.write(entry.getValue());
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
