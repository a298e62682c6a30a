/*
 * Calls ReaderXML directly. Unreadable pages and an empty store give the HATA row, and a failed
 * parse leaves the stored timetable unchanged.
 */
package com.miveto.almanyaimsakiyesi2014;

import static org.junit.Assert.assertEquals;

import java.time.YearMonth;
import java.util.ArrayList;

import namazvakitleri.SiteStandIn;

import org.junit.Test;

public class ReaderXMLTest extends EkranTesti {

    @Test
    public void okunamayanSayfaVeBosKayitHataVerir() throws Exception {
        ReaderXML okuyucu = new ReaderXML(app);
        assertEquals("HATA", okuyucu.parseSehirHtml("<html><body>Bakımdayız</body></html>").get(0)[0]);
        // The country page has no ilceler-99 select.
        assertEquals("HATA", okuyucu.parseIlceHtml(SiteStandIn.countryPage(), "99").get(0)[0]);
        // Two cells a row instead of seven.
        assertEquals("HATA", okuyucu.parseTabloHtml("<tr><th>Tarih</th><th>İmsak</th></tr><tr><td>01.01.2026</td><td>06:00</td></tr>").get(0)[0]);
        // No parse in this test succeeded, so nothing was stored and the offline read gives HATA.
        assertEquals("HATA", okuyucu.ParseTabloOffline().get(0)[0]);
    }

    @Test
    public void okunamayanSayfaKayitliTabloyuBozmaz() throws Exception {
        ReaderXML okuyucu = new ReaderXML(app);
        ArrayList<String[]> tablo = okuyucu.parseTabloHtml(SiteStandIn.timetablePage("301", YearMonth.now()));
        // A failed parse returns before kaydet, so the file keeps the first timetable.
        okuyucu.parseTabloHtml("<html><body>Sayfa bulunamadı</body></html>");
        ArrayList<String[]> kayitli = okuyucu.ParseTabloOffline();
        assertEquals(tablo.size(), kayitli.size());
        assertEquals(tablo.get(1)[6], kayitli.get(1)[6]);
    }
}
