/*
 * Base class for the screen tests. Before each test it gets the application, clears AnaEkran's
 * static fields and starts SiteStandIn, and it stops SiteStandIn after the test. Its helpers drive
 * the main looper, the spinners and the dialogs. They also read the latest toast, the preferences
 * and the selected date, and subclasses combine them into scenarios.
 */
package com.miveto.almanyaimsakiyesi2014;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Spinner;

import java.util.function.BooleanSupplier;

import namazvakitleri.SiteStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Runs the app under Robolectric with the site's stand-in serving. */
@RunWith(RobolectricTestRunner.class)
public abstract class EkranTesti {
    Application app;

    @Before
    public void hazirla() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test is a new process: the screen's static state starts empty.
        AnaEkran.ilkMi = false;
        // Clears the city, district and timetable lists that an earlier test may have left in
        // these static fields.
        AnaEkran.tablo = AnaEkran.sehirler = AnaEkran.ilceler = null;
        // Started before any activity is built, so the first download finds pages to read.
        SiteStandIn.start();
    }

    @After
    public void bitir() throws Exception {
        SiteStandIn.stop();
    }

    /** Lets the main looper and the downloads run until the condition holds. */
    static void bekle(BooleanSupplier kosul) throws InterruptedException {
        // Runs up to 500 rounds of 20 ms, about ten seconds in all. Sleeping lets the download
        // threads progress, and idle() runs what they post to the main looper.
        for (int i = 0; i < 500 && !kosul.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(kosul.getAsBoolean());
    }

    static void sec(Spinner spinner, int konum) {
        spinner.setSelection(konum);
        // Idling runs the work the selection posts to the main looper before the caller checks
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the alert with this message, which comes after the download's progress dialog. */
    AlertDialog bekleUyari(int mesaj) throws InterruptedException {
        bekle(() -> {
            Dialog son = ShadowDialog.getLatestDialog();
            // ProgressDialog extends AlertDialog, so it is excluded here. The message must equal
            // the string resource exactly.
            return son instanceof AlertDialog && !(son instanceof ProgressDialog) && son.isShowing()
                    && app.getString(mesaj).equals(shadowOf((AlertDialog) son).getMessage().toString());
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    void tikla(AlertDialog uyari, int dugme) {
        uyari.getButton(dugme).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void internetiKes() {
        // With a null active network, later connectivity checks see no internet, and the tests
        // then expect the internet_yok toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    SharedPreferences dosya() {
        // The preferences where the tests read sehirId, ilceId and ilkMi.
        return app.getSharedPreferences("dosya5", Context.MODE_PRIVATE);
    }

    boolean bugunSecili() {
        // False while the date spinner has no selection.
        return AnaEkran.tarih.getSelectedItem() != null
                && ((String) AnaEkran.tarih.getSelectedItem()).startsWith(AnaEkran.bugun);
    }
}
