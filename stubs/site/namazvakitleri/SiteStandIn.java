// Stand-in for the prayer-times site that the app downloads from (namazvakitleri.com.tr), which
// can't be reached here. It serves HTTPS on this machine's port 443 with the certificate in
// res/raw/namazvakitlericomtr; stubs/hosts points the site's name here and stubs/truststore.p12
// makes the app trust it (both given in surefire's argLine). Its cities and districts come from
// stubs/site/ilceler.txt, and each timetable is computed with the adhan package.
package namazvakitleri;

import com.batoulapps.adhan.CalculationMethod;
import com.batoulapps.adhan.CalculationParameters;
import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.PrayerTimes;
import com.batoulapps.adhan.data.DateComponents;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Serves two kinds of page from one loopback HTTPS server: the country page at /ulke/3, and a
 * district's timetable at /tr/sehir/ followed by the district id. Any other path, or an unknown
 * district, gets a 404 page, and a failure to read ilceler.txt gets a 500 carrying the exception
 * text.
 */
public final class SiteStandIn {
    private static final Path DIR = Paths.get("stubs", "site");
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    private static MockWebServer server;

    private SiteStandIn() {
    }

    /** Starts serving, unless it already does. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(DIR.resolve("server.p12"))) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = new MockWebServer();
        server.useHttps(tls.getSocketFactory(), false);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request.getRequestUrl().encodedPath());
            }
        });
        server.start(InetAddress.getLoopbackAddress(), 443);
    }

    public static synchronized void stop() throws IOException {
        if (server != null) {
            server.shutdown();
            server = null;
        }
    }

    private static MockResponse answer(String path) {
        try {
            String page = null;
            if (path.equals("/ulke/3")) {
                page = countryPage();
            } else if (path.startsWith("/tr/sehir/")) {
                // Always builds the current month, since only the encoded path reaches answer and
                // any query string is ignored.
                page = timetablePage(path.substring("/tr/sehir/".length()), YearMonth.now());
            }
            return new MockResponse().setResponseCode(page != null ? 200 : 404)
                    .setHeader("Content-Type", "text/html; charset=utf-8")
                    .setBody(page != null ? page : "<html><body>Sayfa bulunamadı</body></html>\n");
        } catch (IOException e) {
            return new MockResponse().setResponseCode(500).setBody(e.toString());
        }
    }

    /** The country page: a select of the cities, then a select of each city's districts. */
    public static String countryPage() throws IOException {
        Map<String, String> cities = new LinkedHashMap<>();
        Map<String, StringBuilder> districts = new LinkedHashMap<>();
        // Each row is city id, city name, district id, district name, latitude and longitude; a
        // repeated city id keeps its first position but takes its last name.
        for (String[] row : rows()) {
            cities.put(row[0], row[1]);
            districts.computeIfAbsent(row[0], id -> new StringBuilder()).append(option(row[2], row[3]));
        }
        StringBuilder page = new StringBuilder("<html><body>\n<select id=\"sehirler\">");
        cities.forEach((id, name) -> page.append(option(id, name)));
        page.append("</select>\n");
        districts.forEach((id, options) -> page.append("<select id=\"ilceler-").append(id).append("\">").append(options).append("</select>\n"));
        return page.append("</body></html>\n").toString();
    }

    /** A district's timetable for every day of the month, or null for a district it doesn't know. */
    public static String timetablePage(String districtId, YearMonth month) throws IOException {
        for (String[] row : rows()) {
            if (!row[2].equals(districtId)) {
                continue;
            }
            Coordinates place = new Coordinates(Double.parseDouble(row[4]), Double.parseDouble(row[5]));
            CalculationParameters parameters = CalculationMethod.MUSLIM_WORLD_LEAGUE.getParameters();
            SimpleDateFormat clock = new SimpleDateFormat("HH:mm");
            // Times are written in Berlin time whatever the district's coordinates, and always use
            // the Muslim World League parameters.
            clock.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
            StringBuilder page = new StringBuilder("<html><body><h1>").append(row[3]).append("</h1>\n<table>\n")
                    .append("<tr><th>Tarih</th><th>İmsak</th><th>Güneş</th><th>Öğle</th><th>İkindi</th><th>Akşam</th><th>Yatsı</th></tr>\n");
            for (int day = 1; day <= month.lengthOfMonth(); day++) {
                PrayerTimes times = new PrayerTimes(place, new DateComponents(month.getYear(), month.getMonthValue(), day), parameters);
                page.append("<tr><td>").append(month.atDay(day).format(DATE)).append("</td>");
                for (Date time : new Date[]{times.fajr, times.sunrise, times.dhuhr, times.asr, times.maghrib, times.isha}) {
                    page.append("<td>").append(clock.format(time)).append("</td>");
                }
                page.append("</tr>\n");
            }
            return page.append("</table></body></html>\n").toString();
        }
        return null;
    }

    private static String option(String value, String text) {
        return "<option value=\"" + value + "\">" + text + "</option>";
    }

    private static List<String[]> rows() throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(DIR.resolve("ilceler.txt"), StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                rows.add(line.split(";"));
            }
        }
        return rows;
    }
}
