/*
 * Tests a later start. kaydet writes the city, district and timetable files through ReaderXML from
 * SiteStandIn's pages, and saves the choice of city 2 and district 202. ac then builds AnaEkran
 * and idles the main looper. The tests cover an offline start from those files, a stored month
 * without today, the month table screen, the exit question with its native ad, and the ads. They
 * also cover a refused change with no network, an unreadable refreshed timetable, and cells shown
 * as read.
 */
package com.miveto.almanyaimsakiyesi2014;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;

import namazvakitleri.SiteStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** A later start: a first start chose Hamburg and Altona, and its lists and timetable are stored. */
public class KayitliAcilisTest extends EkranTesti {

    /**
     * Each parse also writes its file, and the screen reads those files on a start with no
     * network. The country page serves both the city list and the district list.
     */
    void kaydet(YearMonth ay) throws Exception {
        ReaderXML okuyucu = new ReaderXML(app);
        String ulke = SiteStandIn.countryPage();
        okuyucu.parseSehirHtml(ulke);
        okuyucu.parseIlceHtml(ulke, "2");
        okuyucu.parseTabloHtml(SiteStandIn.timetablePage("202", ay));
        // commit() writes at once, so the values are stored before the activity starts.
        dosya().edit().putString("sehirId", "2").putString("ilceId", "202").putBoolean("ilkMi", false).commit();
    }

    AnaEkran ac() {
        AnaEkran ekran = Robolectric.buildActivity(AnaEkran.class).setup().get();
        // Runs what was posted to the main looper during setup, including the ad callbacks that
        // MobileAds.later posts.
        shadowOf(Looper.getMainLooper()).idle();
        return ekran;
    }

    static boolean kalin(TextView yazi) {
        return (yazi.getTypeface().getStyle() & Typeface.BOLD) != 0;
    }

    @Test
    public void kayitliVerilerInternetsizYuklenir() throws Exception {
        // Both the site and the network are gone, so everything shown must come from the stored
        // files. countryPage and timetablePage still build the pages to store.
        SiteStandIn.stop();
        internetiKes();
        kaydet(YearMonth.now());
        AnaEkran ekran = ac();
        // Position 2 in both spinners restores Hamburg and Altona from the saved ids.
        assertEquals(2, AnaEkran.sehir.getSelectedItemPosition());
        assertEquals(2, AnaEkran.ilce.getSelectedItemPosition());
        assertTrue(bugunSecili());
        GridView grid = ekran.findViewById(R.id.gridView2);
        assertEquals(12, grid.getAdapter().getCount());
        // No toast at all: an offline start from stored data shows neither an error nor a
        // no-internet message.
        assertNull(toast());
    }

    @Test
    public void bugunuTutmayanTabloGuncellenir() throws Exception {
        // Last month's timetable can't contain today, so the gunceldegil alert appears and today
        // is not selected.
        kaydet(YearMonth.now().minusMonths(1));
        ac();
        AlertDialog uyari = bekleUyari(R.string.gunceldegil);
        assertFalse(bugunSecili());
        // The negative button downloads the timetable again, after which today is selected.
        tikla(uyari, AlertDialog.BUTTON_NEGATIVE);
        bekle(this::bugunSecili);
    }

    @Test
    public void bugunuTutmayanTablodanCikilirYaDaInternetYok() throws Exception {
        kaydet(YearMonth.now().minusMonths(1));
        internetiKes();
        ac();
        // With no network, the negative button only gives the internet_yok toast.
        tikla(bekleUyari(R.string.gunceldegil), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(app.getString(R.string.internet_yok), toast());

        AnaEkran ekran = ac();
        tikla(bekleUyari(R.string.gunceldegil), AlertDialog.BUTTON_POSITIVE);
        assertTrue(ekran.isFinishing());
    }

    @Test
    public void aylikTabloEkrani() throws Exception {
        kaydet(YearMonth.now());
        AnaEkran ekran = ac();
        shadowOf(ekran).clickMenuItem(R.id.action_tablo);
        // The intent is resolved against the manifest before the month table screen is built from
        // it.
        Intent istek = shadowOf(ekran).getNextStartedActivity();
        ResolveInfo hedef = app.getPackageManager().resolveActivity(istek, 0);
        assertEquals(MainActivityAlmanya.class.getName(), hedef.activityInfo.name);

        MainActivityAlmanya tabloEkrani = Robolectric.buildActivity(MainActivityAlmanya.class, istek).setup().get();
        ListView liste = tabloEkrani.findViewById(R.id.listView1);
        ListAdapter satirlar = liste.getAdapter();
        // One list row per timetable row, header included.
        assertEquals(AnaEkran.tablo.size(), satirlar.getCount());
        TextView baslik = satirlar.getView(0, null, liste).findViewById(R.id.textView7);
        // Row 0 is the header: its textView7 shows the last prayer name in bold.
        assertEquals("Yatsı", baslik.getText().toString());
        assertTrue(kalin(baslik));
        // List rows and date spinner positions both index AnaEkran.tablo, so today's row shows its
        // date green and bold, and another day's row does not.
        int bugun = AnaEkran.tarih.getSelectedItemPosition();
        TextView bugunku = satirlar.getView(bugun, null, liste).findViewById(R.id.textView2);
        assertEquals(Color.parseColor("#006837"), bugunku.getCurrentTextColor());
        assertTrue(kalin(bugunku));
        TextView baskaGun = satirlar.getView(bugun == 1 ? 2 : 1, null, liste).findViewById(R.id.textView2);
        assertNotEquals(Color.parseColor("#006837"), baskaGun.getCurrentTextColor());
    }

    @Test
    public void geriTusuCikisSorar() throws Exception {
        kaydet(YearMonth.now());
        AnaEkran ekran = ac();
        // The native ad loads after the caller returns, so the back press waits for it.
        bekle(() -> ekran.nativeAd != null);
        ekran.onBackPressed();
        AlertDialog soru = bekleUyari(R.string.cikis_soru);
        assertEquals(View.VISIBLE, soru.findViewById(R.id.my_template).getVisibility());

        NativeAd eski = ekran.nativeAd;
        // Staying keeps the activity and loads a new native ad in place of the one shown.
        tikla(soru, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(ekran.isFinishing());
        bekle(() -> ekran.nativeAd != eski);

        ekran.onBackPressed();
        tikla(bekleUyari(R.string.cikis_soru), AlertDialog.BUTTON_POSITIVE);
        assertTrue(ekran.isFinishing());
    }

    @Test
    public void reklamlarOnaydanSonraGelir() throws Exception {
        kaydet(YearMonth.now());
        AnaEkran ekran = ac();
        bekle(() -> ekran.interstitial != null);
        RelativeLayout alt = ekran.findViewById(R.id.alt);
        // The banner is the first child of the alt layout.
        assertTrue(alt.getChildAt(0) instanceof AdView);

        // A shown interstitial is let go and another one loaded.
        InterstitialAd ilk = ekran.interstitial;
        // Opening the month table shows the interstitial. InterstitialAd.show reports dismissal at
        // once here, and the test expects a new one to be loaded.
        shadowOf(ekran).clickMenuItem(R.id.action_tablo);
        bekle(() -> ekran.interstitial != null && ekran.interstitial != ilk);
        InterstitialAd ikinci = ekran.interstitial;
        // Choosing another date does the same again.
        sec(AnaEkran.tarih, AnaEkran.tarih.getSelectedItemPosition() == 1 ? 2 : 1);
        bekle(() -> ekran.interstitial != null && ekran.interstitial != ikinci);
    }

    @Test
    public void internetYokkenIlceSecilinceKayitliIlceDoner() throws Exception {
        kaydet(YearMonth.now());
        ac();
        internetiKes();
        // With no network, a district change is undone: the spinner returns to Altona at 2 and 202
        // stays saved.
        sec(AnaEkran.ilce, 3);
        assertEquals(app.getString(R.string.internet_yok), toast());
        assertEquals(2, AnaEkran.ilce.getSelectedItemPosition());
        assertEquals("202", dosya().getString("ilceId", ""));
    }

    @Test
    public void okunamayanTablodaKayitliVakitlerDoner() throws Exception {
        kaydet(YearMonth.now());
        AnaEkran ekran = ac();
        // The site has dropped Altona since the list was stored.
        AnaEkran.ilceler.get(2)[0] = "999";
        // Refreshing with the changed id gives an unreadable page. The son_yuklenen_vakiteler2
        // alert offers the stored timetable, and accepting it brings the stored district list
        // back, 202 included.
        shadowOf(ekran).clickMenuItem(R.id.action_guncelle);
        tikla(bekleUyari(R.string.son_yuklenen_vakiteler2), AlertDialog.BUTTON_POSITIVE);
        assertEquals("202", AnaEkran.ilceler.get(2)[0]);
        assertTrue(bugunSecili());
        // Restoring the saved city starts no download of its districts.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void okunamayanHucrelerOlduguGibiGosterilir() throws Exception {
        kaydet(YearMonth.now());
        // The stored timetable has no time for today's Yatsı and no date on another day's row.
        DateTimeFormatter gun = DateTimeFormatter.ofPattern("dd.MM.yyyy");
        LocalDate bugun = LocalDate.now();
        // Another day of the month: its last day, or the 1st when today is the last.
        LocalDate baska = bugun.equals(YearMonth.now().atEndOfMonth()) ? bugun.withDayOfMonth(1) : YearMonth.now().atEndOfMonth();
        // The regex keeps today's date and five times and puts "-" in place of the sixth, Yatsı.
        // The replace puts "-" in place of the other day's date.
        new ReaderXML(app).parseTabloHtml(SiteStandIn.timetablePage("202", YearMonth.now())
                .replaceFirst("(<td>" + bugun.format(gun) + "</td>(<td>[^<]*</td>){5}<td>)[^<]*", "$1-")
                .replace("<td>" + baska.format(gun) + "</td>", "<td>-</td>"));
        AnaEkran ekran = ac();
        assertTrue(bugunSecili());
        GridView grid = ekran.findViewById(R.id.gridView2);
        assertEquals("-", grid.getAdapter().getItem(11));
        // Clicking the unreadable time must not throw.
        grid.getAdapter().getView(11, null, grid).performClick();

        MainActivityAlmanya tabloEkrani = Robolectric.buildActivity(MainActivityAlmanya.class).setup().get();
        ListView liste = tabloEkrani.findViewById(R.id.listView1);
        // Row n of the list is day n of the month, because row 0 is the header.
        int satir = baska.getDayOfMonth();
        TextView tarih = liste.getAdapter().getView(satir, null, liste).findViewById(R.id.textView1);
        assertEquals("-", tarih.getText().toString());
    }
}
