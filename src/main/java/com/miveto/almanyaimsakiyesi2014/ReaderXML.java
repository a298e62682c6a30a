package com.miveto.almanyaimsakiyesi2014;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the site's pages into rows and keeps what it read, so that a later start works with no
 * network.
 *
 * The country page (/ulke/3) lists the cities in one select and each city's districts in a select
 * of their own, one option per line:
 * <pre>
 * &lt;select id="sehirler"&gt;&lt;option value="1"&gt;Berlin&lt;/option&gt;...&lt;/select&gt;
 * &lt;select id="ilceler-1"&gt;&lt;option value="11"&gt;Berlin&lt;/option&gt;...&lt;/select&gt;
 * </pre>
 * A district's page (/tr/sehir/&lt;id&gt;) holds its timetable in tr rows: a header of seven th
 * cells (a label and the six prayer names), then a row a day of seven td cells ("dd.MM.yyyy" and
 * six "HH:mm").
 *
 * Cities and districts come back as {id, name} rows with a placeholder row 0 (none for a city with
 * a single district); the timetable as {label, six names} and then {date, six times}. A page that
 * can't be read gives a list whose row 0 is {"HATA", ""}.
 */
public class ReaderXML {
    private static final String SEHIRLER = "sehirler.txt";
    private static final String ILCELER = "ilceler.txt";
    private static final String TABLO = "tablo.txt";
    private static final Pattern SECENEK = Pattern.compile("<option value=\"([^\"]*)\">([^<]*)</option>");

    private final Context context;

    public ReaderXML(Context context) {
        this.context = context;
    }

    public ArrayList<String[]> parseSehirHtml(String html) {
        ArrayList<String[]> sehirler = secenekler(html, "sehirler");
        if (sehirler.isEmpty()) {
            return hata();
        }
        sehirler.add(0, new String[]{"0", ""});
        return kaydet(SEHIRLER, sehirler);
    }

    public ArrayList<String[]> parseIlceHtml(String html, String sehirNo) {
        ArrayList<String[]> ilceler = secenekler(html, "ilceler-" + sehirNo);
        if (ilceler.isEmpty()) {
            return hata();
        }
        if (ilceler.size() > 1) {
            ilceler.add(0, new String[]{"0", ""});
        }
        return kaydet(ILCELER, ilceler);
    }

    public ArrayList<String[]> parseTabloHtml(String html) {
        ArrayList<String[]> tablo = new ArrayList<String[]>();
        for (String satir : GeneralHelper.getTagValues(html, "<tr>", "</tr>")) {
            List<String> hucreler = GeneralHelper.getTagValues(satir, "<t[hd]>", "</t[hd]>");
            if (hucreler.size() != 7) {
                return hata();
            }
            String[] degerler = new String[7];
            for (int i = 0; i < 7; i++) {
                degerler[i] = hucreler.get(i).replaceAll("<[^>]*>", "").trim();
            }
            tablo.add(degerler);
        }
        // A header alone is no timetable.
        if (tablo.size() < 2) {
            return hata();
        }
        return kaydet(TABLO, tablo);
    }

    public ArrayList<String[]> ParseSehirOffline() {
        return oku(SEHIRLER);
    }

    public ArrayList<String[]> ParseIlceOffline() {
        return oku(ILCELER);
    }

    public ArrayList<String[]> ParseTabloOffline() {
        return oku(TABLO);
    }

    /** The {value, text} of each option of the select with the given id; empty when there is none. */
    private static ArrayList<String[]> secenekler(String html, String selectId) {
        ArrayList<String[]> satirlar = new ArrayList<String[]>();
        List<String> secim = GeneralHelper.getTagValues(html, Pattern.quote("<select id=\"" + selectId + "\">"), "</select>");
        if (!secim.isEmpty()) {
            Matcher m = SECENEK.matcher(secim.get(0));
            while (m.find()) {
                satirlar.add(new String[]{m.group(1), m.group(2).trim()});
            }
        }
        return satirlar;
    }

    private static ArrayList<String[]> hata() {
        ArrayList<String[]> satirlar = new ArrayList<String[]>();
        satirlar.add(new String[]{"HATA", ""});
        return satirlar;
    }

    /** Stores the rows as lines of tab-separated cells and hands them back. */
    private ArrayList<String[]> kaydet(String dosyaAdi, ArrayList<String[]> satirlar) {
        StringBuilder metin = new StringBuilder();
        for (String[] satir : satirlar) {
            metin.append(TextUtils.join("\t", satir)).append('\n');
        }
        try (OutputStream out = context.openFileOutput(dosyaAdi, Context.MODE_PRIVATE)) {
            out.write(metin.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return satirlar;
    }

    private ArrayList<String[]> oku(String dosyaAdi) {
        ArrayList<String[]> satirlar = new ArrayList<String[]>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(context.openFileInput(dosyaAdi), StandardCharsets.UTF_8))) {
            String satir;
            while ((satir = in.readLine()) != null) {
                satirlar.add(satir.split("\t", -1));
            }
        } catch (IOException e) {
            return hata();
        }
        return satirlar.isEmpty() ? hata() : satirlar;
    }
}
