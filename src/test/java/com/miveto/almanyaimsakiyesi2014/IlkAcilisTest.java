/*
 * Tests a first start against SiteStandIn. The city list downloads, choosing a city downloads its
 * districts, and choosing a district downloads the timetable, selects today and fills the grid.
 * The tests check the spinners, the ids saved in the preferences and the grid's cells and
 * highlight. They also check the toasts, the refresh menu, and what happens with no site, no
 * network or an unknown district.
 */
package com.miveto.almanyaimsakiyesi2014;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import namazvakitleri.SiteStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A first start: nothing stored, every list comes from the site. */
public class IlkAcilisTest extends EkranTesti {

    AnaEkran ilkAcilis() throws InterruptedException {
        AnaEkran ekran = Robolectric.buildActivity(AnaEkran.class).setup().get();
        // The city download is finished once the city spinner has an adapter.
        bekle(() -> AnaEkran.sehir.getAdapter() != null);
        return ekran;
    }

    void sehirSec(int konum) throws InterruptedException {
        sec(AnaEkran.sehir, konum);
        bekle(() -> AnaEkran.ilce.getAdapter() != null);
    }

    /** Picks Hamburg, then Altona. */
    Adaptor2 altonaSec(AnaEkran ekran) throws InterruptedException {
        // Row 0 of each list is the placeholder, so Hamburg is city 2 and Altona is district 2.
        sehirSec(2);
        sec(AnaEkran.ilce, 2);
        // Waits until the timetable has arrived and the date spinner is on today.
        bekle(this::bugunSecili);
        return (Adaptor2) ((GridView) ekran.findViewById(R.id.gridView2)).getAdapter();
    }

    TextView hucre(AnaEkran ekran, int konum) {
        GridView grid = ekran.findViewById(R.id.gridView2);
        return (TextView) grid.getAdapter().getView(konum, null, grid);
    }

    @Test
    public void siteYokkenHataToastu() throws Exception {
        SiteStandIn.stop();
        // Starting through the launcher intent also checks that the manifest's launch activity is
        // AnaEkran.
        Intent baslat = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(AnaEkran.class.getName(), baslat.getComponent().getClassName());
        Robolectric.buildActivity(AnaEkran.class, baslat).setup();
        // With the site stopped, the city download fails and the hata string is expected as a
        // toast.
        bekle(() -> app.getString(R.string.hata).equals(toast()));
    }

    @Test
    public void sehirlerIner() throws Exception {
        ilkAcilis();
        SpinnerAdapter sehirler = AnaEkran.sehir.getAdapter();
        // Four rows: the sehirsec prompt at 0 and three cities, with Köln last at 3.
        assertEquals(4, sehirler.getCount());
        assertEquals(app.getString(R.string.sehirsec), sehirler.getItem(0));
        assertEquals("Köln", sehirler.getItem(3));
    }

    @Test
    public void sehirSecilinceIlcelerIner() throws Exception {
        ilkAcilis();
        sehirSec(2);
        SpinnerAdapter ilceler = AnaEkran.ilce.getAdapter();
        assertEquals(4, ilceler.getCount());
        assertEquals(app.getString(R.string.ilcesec), ilceler.getItem(0));
        assertEquals("Altona", ilceler.getItem(2));
        assertEquals(View.VISIBLE, AnaEkran.ilce.getVisibility());
        // The city id is saved at once, but no dates are listed until a district is chosen.
        assertEquals("2", dosya().getString("sehirId", ""));
        assertNull(AnaEkran.tarih.getAdapter());
    }

    @Test
    public void tekIlceliSehirVakitleriHemenIndirir() throws Exception {
        ilkAcilis();
        // City 1 has a single district, so its list has no placeholder row. The test expects the
        // district spinner hidden, 101 saved and the timetable loaded without any choice.
        sehirSec(1);
        bekle(this::bugunSecili);
        assertEquals(View.INVISIBLE, AnaEkran.ilce.getVisibility());
        assertEquals("101", dosya().getString("ilceId", ""));
    }

    @Test
    public void ilceSecilinceBugununVakitleriGorunur() throws Exception {
        AnaEkran ekran = ilkAcilis();
        Adaptor2 grid = altonaSec(ekran);
        assertEquals("202", dosya().getString("ilceId", ""));
        // After the first full choice, both the stored ilkMi and the static ilkMi are false.
        assertFalse(dosya().getBoolean("ilkMi", true));
        assertFalse(AnaEkran.ilkMi);

        String[] bugun = AnaEkran.tablo.get(AnaEkran.tarih.getSelectedItemPosition());
        String simdi = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
        int sonraki = -1;
        // The grid holds 12 cells in name and time pairs. For prayer i the name sits at 2i−2 and
        // the time at 2i−1, so i = 6 gives cells 10 and 11.
        for (int i = 1; i < 7; i++) {
            assertEquals(AnaEkran.tablo.get(0)[i], grid.getItem(2 * i - 2));
            assertEquals(bugun[i], grid.getItem(2 * i - 1));
            // The next prayer is the first of today's times later than now. "HH:mm" strings order
            // correctly as text, e.g. "05:30" < "13:10".
            if (sonraki == -1 && bugun[i].compareTo(simdi) > 0) {
                sonraki = 2 * i - 2;
            }
        }
        // pozisyon is the next prayer's name cell, or -1 once every time today has passed. The
        // time cell to its right is drawn green.
        assertEquals(sonraki, grid.pozisyon);
        if (sonraki != -1) {
            assertEquals(Color.parseColor("#006837"), hucre(ekran, sonraki + 1).getCurrentTextColor());
        }
    }

    @Test
    public void baskaTarihSecilinceOGununVakitleri() throws Exception {
        AnaEkran ekran = ilkAcilis();
        altonaSec(ekran);
        // Any row but today's: 2 when today is row 1, otherwise 1. Row 0 is the header.
        int baska = AnaEkran.tarih.getSelectedItemPosition() == 1 ? 2 : 1;
        sec(AnaEkran.tarih, baska);
        GridView grid = ekran.findViewById(R.id.gridView2);
        assertEquals(AnaEkran.tablo.get(baska)[1], grid.getAdapter().getItem(1));
        assertEquals(AnaEkran.tablo.get(baska)[6], grid.getAdapter().getItem(11));
    }

    @Test
    public void bugunVakteDokununcaKalanZamanYaDaGecmis() throws Exception {
        AnaEkran ekran = ilkAcilis();
        Adaptor2 grid = altonaSec(ekran);
        // A past time is clicked: cell 11, the last time, when all have passed (pozisyon -1), or
        // else cell 1, the first time.
        if (grid.pozisyon != 0) {
            hucre(ekran, grid.pozisyon == -1 ? 11 : 1).performClick();
            assertEquals(app.getString(R.string.gecmis), toast());
        }
        if (grid.pozisyon != -1) {
            // The next prayer's own time cell gives the remaining time, prefixed by kalanzaman.
            hucre(ekran, grid.pozisyon + 1).performClick();
            assertTrue(toast().startsWith(app.getString(R.string.kalanzaman) + ": "));
        }
    }

    @Test
    public void guncelleMenusu() throws Exception {
        AnaEkran ekran = ilkAcilis();
        // Before a district is chosen, the refresh menu only shows the oncesecim toast.
        shadowOf(ekran).clickMenuItem(R.id.action_guncelle);
        assertEquals(app.getString(R.string.oncesecim), toast());

        altonaSec(ekran);
        ArrayList<String[]> eski = AnaEkran.tablo;
        shadowOf(ekran).clickMenuItem(R.id.action_guncelle);
        // A new list object shows the timetable was downloaded again rather than kept.
        bekle(() -> AnaEkran.tablo != eski && bugunSecili());

        internetiKes();
        shadowOf(ekran).clickMenuItem(R.id.action_guncelle);
        assertEquals(app.getString(R.string.internet_yok), toast());
    }

    @Test
    public void internetYokkenSehirSecilinceIstemeDoner() throws Exception {
        ilkAcilis();
        internetiKes();
        // With no network, a city choice is undone: the spinner returns to the prompt at 0 and no
        // districts load.
        sec(AnaEkran.sehir, 2);
        assertEquals(app.getString(R.string.internet_yok), toast());
        assertEquals(0, AnaEkran.sehir.getSelectedItemPosition());
        assertNull(AnaEkran.ilce.getAdapter());
    }

    @Test
    public void sitedeOlmayanIlceHataVerir() throws Exception {
        AnaEkran ekran = ilkAcilis();
        sehirSec(2);
        // The site has dropped Harburg since the list was read.
        AnaEkran.ilceler.get(3)[0] = "999";
        sec(AnaEkran.ilce, 3);
        // An id the site doesn't know gives an unreadable page, so the yuklenemiyor alert appears
        // and no ilceId is saved. Its positive button closes the screen.
        AlertDialog hata = bekleUyari(R.string.yuklenemiyor);
        assertEquals("", dosya().getString("ilceId", ""));
        tikla(hata, AlertDialog.BUTTON_POSITIVE);
        assertTrue(ekran.isFinishing());
    }
}
