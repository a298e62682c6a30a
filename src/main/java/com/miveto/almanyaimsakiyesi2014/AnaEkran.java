/*
 * Runs a screen where choices in a sehir spinner, then an ilce spinner, then a tarih spinner lead
 * to a grid of six labelled HH:mm times for the chosen tablo row, while banner, interstitial and
 * native ads start once consent allows. On a first run, marked by the stored ilkMi flag in the
 * "dosya5" preferences, SehirTask downloads the sehir list, a sehir choice runs IlceTask and an
 * ilce choice runs TabloTask; a successful TabloTask stores the chosen ids and clears the flag.
 * Later starts rebuild all three lists from storage in ayarla. The counters sayacSehir and
 * sayacIlce decide whether a selection event starts a download, so selections made by code are
 * absorbed. Each successful table load ends in tarihAyarla, whose preselection fills the grid.
 */
package com.miveto.almanyaimsakiyesi2014;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Screen state is kept partly in static fields that the spinner listeners and the three inner
 * AsyncTask classes read and write; the tasks run onPostExecute on the main thread, so they change
 * these fields on the same thread as the listeners.
 */
public class AnaEkran extends AppCompatActivity {

    /**
     * Country number added to the end of the list address that SehirTask and IlceTask fetch, and
     * printed in the update path of tarihAyarla.
     */
    static int ulkeId = 3;

    /**
     * Static, so these views and the lists below outlive a single instance; the listeners and
     * tasks use the selected positions to index sehirler, ilceler and tablo.
     */
    public static Spinner ilce, sehir, tarih;
    TextView txtTarih, txtSehir, txtIlce;
    /**
     * Screen height and width in pixels, their diagonal and the density dpi, set in onCreate; on
     * this screen only genislik feeds the layout, sizing the grid and a margin.
     */
    public static int yukseklik, genislik, kosegen, dpi;
    /**
     * True until a timetable has been stored. It chooses between downloading and reading storage
     * in ayarla, and it selects which failure dialog each task shows.
     */
    public static boolean ilkMi;
    SharedPreferences dosya;
    /**
     * Today's date as dd.MM.yyyy, refreshed in onResume; tarihAyarla compares each table date with
     * it to pick the row to preselect.
     */
    public static String bugun;
    SimpleDateFormat sdf;
    RelativeLayout layout;
    /**
     * Rows are String arrays. In sehirler and ilceler, element 0 is an id and element 1 a name,
     * and row 0's name is replaced by a prompt. In tablo, row 0 holds the column headers, and each
     * later row holds a date in element 0 and times in elements 1 to 6. A first cell of HATA marks
     * a failed parse.
     */
    public static ArrayList<String[]> tablo, sehirler, ilceler;
    /**
     * Row layout shared by all three spinner adapters.
     */
    int listetipi;
    /**
     * Tablo row equal to bugun as found by tarihAyarla, or 0 when no row matches.
     */
    int index;
    /**
     * Latest loaded native ad; the loader destroys the one it replaces, and onDestroy destroys the
     * last.
     */
    NativeAd nativeAd;
    GridView grid;
    AdView adView;
    AdRequest adRequest;
    InterstitialAdLoadCallback interstitialLoadCallback;
    AdLoader adLoader;
    InterstitialAd interstitial;
    /**
     * Moment the held interstitial finished loading; onStart uses it to replace an ad that has
     * waited too long.
     */
    Calendar interAdLoadedTime;
    private ConsentInformation consentInformation;
    /**
     * A selection event downloads only while its counter is above 1, and each event past position
     * 0 adds 1. Starting at 1 absorbs the first event, the one caused by ayarla restoring a stored
     * choice. A first run raises both counters to 2 in onCreate, so the user's first real choices
     * download at once.
     */
    int sayacSehir = 1;
    int sayacIlce = 1;

    /**
     * One dialog shared by the three tasks: each onPreExecute retitles and shows it, and
     * onPostExecute or onCancelled dismisses it.
     */
    ProgressDialog progressDialog;
    
    /**
     * True only when an active network exists and is both available and connected; with no active
     * network, the first check yields false before the others run.
     */
    boolean InternetVarMi() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected();
    }
        /**
         * Any menu tap first shows a loaded interstitial. Both actions need a finished first setup
         * (ilkMi false). Update reloads tablo for the ilce at the selected spinner position, and
         * the table action opens another screen through an intent action string.
         */
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            if (interstitial != null) {
                interstitial.show(this);
            }
            switch (item.getItemId()) {
                case R.id.action_guncelle:
                    if (!ilkMi) {
                        if (InternetVarMi()) {

                            new TabloTask().execute(new String[]{"https://namazvakitleri.com.tr/tr/sehir/" + ilceler.get(ilce.getSelectedItemPosition())[0], ""});

                        } else {
                            Toast.makeText(this, getString(R.string.internet_yok), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.oncesecim), Toast.LENGTH_SHORT).show();
                    }

                    return true;
                case R.id.action_tablo:
                    if (!ilkMi) {
                        startActivity(new Intent("android.intent.action.MAINACTIVITYALMANYA"));
                    } else {
                        Toast.makeText(this, getString(R.string.oncesecim), Toast.LENGTH_SHORT).show();
                    }
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        }

    @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.ana_ekran_actions, menu);
            return super.onCreateOptionsMenu(menu);
        }

    /**
     * Converts the screen width from pixels to density-independent units for the adaptive banner;
     * for example, 1080 pixels at density 3.0 gives an ad width of 360.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();

        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    /**
     * Guards initializeMobileAdsSdk, which is reached both from the consent callback and directly
     * from onCreate. getAndSet returns the old value, so only the first caller passes the check,
     * even if calls overlap.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    void initializeMobileAdsSdk() {
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }

        // Every ad object is created only after the SDK reports initialization. Until then
        // adRequest stays null, and onStart and the exit dialog check for that before loading more
        // ads.
        MobileAds.initialize(AnaEkran.this,new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                adRequest = new AdRequest.Builder()
                        .build();


                // Holds the loaded interstitial together with its load time. Showing it clears the
                // reference and starts the next load, so one ad is never shown twice and a fresh
                // one is being prepared.
                interstitialLoadCallback = new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interAd) {
                        interstitial = interAd;
                        Log.i("Interstitial", "onAdLoaded");
                        interAdLoadedTime = Calendar.getInstance();
                        interstitial.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when fullscreen content is dismissed.
                                        Log.d("Interstitial", "The ad was dismissed.");
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Called when fullscreen content failed to show.
                                        Log.d("Interstitial", "The ad failed to show.");
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Called when fullscreen content is shown.
                                        // Make sure to set your reference to null so you don't
                                        // show it a second time.
                                        interstitial = null;
                                        Log.d("Interstitial", "The ad was shown.");
                                        // Reloads with the same callback, so the cycle of load,
                                        // show and reload continues while the screen lives.
                                        InterstitialAd.load(getApplicationContext(), INTER_ID, adRequest, interstitialLoadCallback);
                                    }
                                });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError interError) {
                        // Handle the error
                        Log.i("Interstitial", interError.getMessage());
                        // Nothing is left to show after a failed load; onStart retries the next
                        // time the screen starts, because adRequest is set and interstitial is
                        // null.
                        interstitial = null;
                    }
                };
                InterstitialAd.load(getApplicationContext(), INTER_ID, adRequest, interstitialLoadCallback);
                // Banner Ad
                adView = new AdView(getApplicationContext());
                adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
                // The banner is added in code to the bottom container and brought in front of its
                // siblings; its size is set before loadAd, as the SDK requires.
                RelativeLayout rl = findViewById(R.id.alt);
                rl.addView(adView);
                adView.setAdSize(getAdSize());
                adView.loadAd(adRequest);
                adView.bringToFront();
                // Each handler only passes the event on to AdListener and changes no state.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }
                });
                //Native Ad
                adLoader = new AdLoader.Builder(AnaEkran.this, "YOUR_NATIVE_AD_UNIT_ID")
                        .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                            @Override
                            public void onNativeAdLoaded(NativeAd loadedAd) {
                                // A native ad that arrives after the screen is destroyed is
                                // destroyed at once instead of being stored.
                                if (isDestroyed()) {
                                    loadedAd.destroy();
                                    return;
                                }
                                // The ad it replaces is no longer shown.
                                if (nativeAd != null) {
                                    nativeAd.destroy();
                                }
                                nativeAd = loadedAd;
                            }
                        }).withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                    }
                }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build();
                // One native ad is requested here at startup; later requests come only from the
                // stay button of the exit dialog.
                adLoader.loadAd(adRequest);
            }
        });
    }
    // Interstitial ad unit id
    String INTER_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";

    /**
     * Sets up the screen in order: date format and metrics, consent and ads, view lookups and
     * initial visibility, then either restoring stored data or downloading the sehir list, and
     * last the three spinner listeners.
     */
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ana_ekran);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(R.drawable.ic_launcher);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        // The same dd.MM.yyyy format is used for bugun and for the tablo dates, so the two can be
        // compared as equal strings.
        sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        bugun = sdf.format(new Date());
        yukseklik = getResources().getDisplayMetrics().heightPixels;
        genislik = getResources().getDisplayMetrics().widthPixels;
        // Diagonal in pixels by the Pythagorean rule, truncated; for example, 1080 by 1920 gives
        // the square root of 4852800, about 2202.9, stored as 2202.
        kosegen = (int) (Math.sqrt(yukseklik * yukseklik + genislik * genislik));
        dpi = getResources().getDisplayMetrics().densityDpi;
        listetipi = android.R.layout.simple_list_item_1;
        //Consent AYARLARI
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        // Consent is refreshed asynchronously. When that finishes, a form is shown if one is
        // needed, and ads start whenever they are allowed, even if the form failed.
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                () -> {
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            this,
                            loadAndShowError -> {
                                if (loadAndShowError != null) {
                                    // Consent gathering failed.
                                    Log.w("Consent", String.format("%s: %s",
                                            loadAndShowError.getErrorCode(),
                                            loadAndShowError.getMessage()));
                                }
                                if (consentInformation.canRequestAds()) {
                                    initializeMobileAdsSdk();
                                }
                            }
                    );
                },
                requestConsentError -> {
                    // Consent gathering failed.
                    Log.w("Consent", String.format("%s: %s",
                            requestConsentError.getErrorCode(),
                            requestConsentError.getMessage()));
                });

        // Checked again right away, so consent given in an earlier session starts ads without
        // waiting for the update; the atomic guard keeps the SDK from being started twice.
        if (consentInformation.canRequestAds()) {
            initializeMobileAdsSdk();
        }

        grid = findViewById(R.id.gridView2);
        txtTarih = findViewById(R.id.txtTarih);
        txtSehir = findViewById(R.id.txtSehir);
        txtIlce = findViewById(R.id.txtIlce);
        tarih = findViewById(R.id.spinner3);
        sehir = findViewById(R.id.spinner2);
        ilce = findViewById(R.id.spinner4);
        layout = findViewById(R.id.layout);
        dosya = this.getSharedPreferences("dosya5", Context.MODE_PRIVATE);
        ((RelativeLayout.LayoutParams) grid.getLayoutParams()).width = (int) (genislik * 0.9);
        ((RelativeLayout.LayoutParams) txtSehir.getLayoutParams()).leftMargin = (int) (genislik * 0.01);
        // Only the sehir row starts out usable; the tarih and ilce rows appear once their lists
        // are filled.
        tarih.setVisibility(View.INVISIBLE);
        txtTarih.setVisibility(View.INVISIBLE);
        ilce.setVisibility(View.INVISIBLE);
        txtIlce.setVisibility(View.INVISIBLE);



        // The stored flag defaults to true, so a fresh install counts as a first run and both
        // counters go to 2. When the stored flag is false, the static field keeps its current
        // value, which is false unless it was set earlier in the same process.
        if (dosya.getBoolean("ilkMi", true)){
            ilkMi = true;
            sayacSehir++;
            sayacIlce++;
        }
            // A first run has nothing stored to read, so it fetches the sehir list; otherwise
            // ayarla rebuilds every list from storage.
            if (!ilkMi) {
                ayarla();
            } else {
                new SehirTask().execute(new String[]{"https://namazvakitleri.com.tr/ulke/"+ulkeId, ""});
            }

        // Position 0 is the prompt row and is ignored. While the gate is open, a choice downloads
        // the ilce list for that sehir's id.
        sehir.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    if (sayacSehir > 1) {
                        if (InternetVarMi()) {
                            System.out.println("sehirdegisimi");
                            new IlceTask().execute(new String[]{"https://namazvakitleri.com.tr/ulke/"+ulkeId, sehirler.get(position)[0]});

                        } else {
                            // Offline after setup, the choice is undone by reselecting the stored
                            // sehir id. sayacSehir drops to 0 and is raised to 1 at the end of
                            // this call, so the event caused by the revert only lifts it to 2 and
                            // starts no download. sayacIlce is set to 2 so the next ilce choice
                            // downloads.
                            if (!ilkMi) {
                                sayacSehir = 0;
                                sayacIlce = 2;
                                Toast.makeText(AnaEkran.this, getString(R.string.internet_yok), Toast.LENGTH_SHORT).show();
                            
                                for (int i = 0; i < sehirler.size(); i++) {
                                    String kayitliId = dosya.getString("sehirId", "");
                                    if (sehirler.get(i)[0].equals(kayitliId)) {
                                        sehir.setSelection(i);
                                        break;
                                    }
                                }
                            } else {
                                // A first run has nothing stored to return to, so the prompt row
                                // is selected, and the position check ignores it.
                                Toast.makeText(AnaEkran.this, getString(R.string.internet_yok), Toast.LENGTH_SHORT).show();
                                sehir.setSelection(0);
                            }
                        }
                    }
                    sayacSehir++;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Downloads tablo for the chosen ilce id. Position 0 is accepted only when the list has a
        // single row, which is when the spinner is hidden and row 0's id is the only one there.
        // Setting a one-row adapter therefore starts the table load by itself.
        ilce.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent,
                                    View view, int position, long id) {
                        if (position > 0 || ilceler.size() == 1) {
                            if (sayacIlce > 1) {
                                if (InternetVarMi()) {
                                    new TabloTask().execute(new String[]{"https://namazvakitleri.com.tr/tr/sehir/" + ilceler.get(position)[0], ""});
                                    System.out.println("ilcedegisimi");
                                } else {
                                    // Same undo as in the sehir listener: the stored ilce id is
                                    // reselected, sayacIlce ends this call at 1 so the revert's
                                    // event is absorbed, and sayacSehir is set to 2.
                                    if (!ilkMi) {
                                        sayacSehir = 2;
                                        sayacIlce = 0;
                                        Toast.makeText(AnaEkran.this,getString(R.string.internet_yok), Toast.LENGTH_SHORT).show();
                                        for (int i = 0; i < ilceler.size(); i++) {
                                            String kayitliId = dosya.getString("ilceId", "");
                                            if (ilceler.get(i)[0].equals(kayitliId)) {
                                                ilce.setSelection(i);
                                                break;
                                            }
                                        }
                                    }
                                    else {
                                        Toast.makeText(AnaEkran.this, getString(R.string.internet_yok), Toast.LENGTH_SHORT).show();
                                        ilce.setSelection(0);
                                    }
                                }
                            }
                            sayacIlce++;
                        }
                    }
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                }
        );

        // Builds a 12-item list that alternates header and time for columns 1 to 6 of the chosen
        // row, and marks the first time later than now. Position n is tablo row n, because
        // tarihAyarla puts a prompt at position 0.
        tarih.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        if (position>0) {
                        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                        ArrayList<String> saatler = new ArrayList<String>();
                        // Current clock time in the same HH:mm form; zero-padded 24-hour strings
                        // sort correctly under compareTo. This time is compared whichever date is
                        // selected.
                        String simdiki = timeFormat.format(new Date());
                        int simdikiIndex = -1;

                        for (int i = 1; i < 7; i++) {
                            Date time = null;
                            try {
                                // Formatting a parsed value again pads it to two digits, for
                                // example 5:10 becomes 05:10, which keeps the string comparison
                                // below in order.
                                time = timeFormat.parse(tablo.get(position)[i]);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // A cell that is not a time is shown as it is and never marked.
                            String temp = time == null ? tablo.get(position)[i] : timeFormat.format(time);
                            saatler.add(tablo.get(0)[i]);
                            saatler.add(temp);
                            // The index points at the header item of the first later time. With
                            // times 05:10, 06:40, 13:20, 17:05, 19:55, 21:30 and now 14:00, the
                            // first later time is in column 4, giving (4 - 1) * 2 = 6. If every
                            // time is earlier, the index stays -1.
                            if (time != null && temp.compareTo(simdiki) > 0 && simdikiIndex==-1) {
                                simdikiIndex = (i - 1) * 2;
                                Log.e("tarih", String.valueOf(simdikiIndex));
                            }
                            
                        }
                        // Adaptor2 receives the list and the marked item index, where -1 marks
                        // none.
                        grid.setAdapter(new Adaptor2(AnaEkran.this, saatler, simdikiIndex));
                        
                        System.out.println("tarihdegisimi");
                        
                        // A loaded interstitial is shown after every date change, including the
                        // one caused by tarihAyarla's preselection.
                        if (interstitial != null) {
                            interstitial.show(AnaEkran.this);
                        }
                        }
                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                }
        );


    }
    @Override
    protected void onResume() {

        super.onResume();
        // Refreshed on every return to the screen, so a table load after midnight compares dates
        // with the new day.
        bugun = sdf.format(new Date());
    }
    @Override
    protected void onDestroy() {
        // The last native ad and the banner are released with the screen.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
    /**
     * Loads an interstitial when none is held and the SDK is ready; a held one is either shown or,
     * if too old, replaced. interAdLoadedTime is set in the same callback that stores
     * interstitial, so it is present whenever interstitial is.
     */
    @Override
    protected void onStart(){
        super.onStart();
        if (interstitial == null && adRequest != null) {
            InterstitialAd.load(getApplicationContext(), INTER_ID, adRequest, interstitialLoadCallback);
        } else if (interstitial != null) {
            Calendar now = Calendar.getInstance();
            // Whole hours since the load are counted, across midnight and days. An ad loaded two
            // or more hours earlier is discarded and replaced instead of shown.
            long diff = (now.getTimeInMillis() - interAdLoadedTime.getTimeInMillis()) / DateUtils.HOUR_IN_MILLIS;
            // Integer division: an ad loaded 1 hour 59 minutes ago gives 1 and is shown; at 2
            // hours the result is 2 and a new one is loaded.
            if (diff > 1) {
                interstitial = null;
                InterstitialAd.load(getApplicationContext(), INTER_ID, adRequest, interstitialLoadCallback);
            } else {
                interstitial.show(AnaEkran.this);
            }
        }
    }
    /**
     * Asks before leaving and shows the latest native ad inside the dialog when one exists. The ad
     * layout is inflated anew on every press, and its template stays hidden when there is no ad.
     */
    @Override
    public void onBackPressed() {
        View nativeAdLayout = getLayoutInflater().inflate(R.layout.native_ad, null);
        TemplateView template = nativeAdLayout.findViewById(R.id.my_template);
        template.setVisibility(View.GONE);
        if (nativeAd != null) {
            NativeTemplateStyle styles = new
                    NativeTemplateStyle.Builder().build();
            template.setStyles(styles);
            template.setVisibility(View.VISIBLE);
            template.setNativeAd(nativeAd);
        }

        AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setMessage(getString(R.string.cikis_soru));
        alert.setView(nativeAdLayout);
        // Back and outside touches cannot close the dialog, so one of its two buttons must be
        // used.
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);
        alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.cik),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
            });
        alert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.vazgec),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Staying requests a new native ad for the next exit dialog; adRequest is set
                // earlier in the same callback that builds adLoader.
                if (adRequest != null) {
                    adLoader.loadAd(adRequest);
                }
                }
            });

        alert.show();
        }


    /**
     * Rebuilds the screen from storage. ReaderXML parses sehirler, ilceler and tablo offline, row
     * 0 of each name list is replaced by a prompt, and the stored ids are selected again. The
     * resulting selection events reach listeners whose counters are still at 1, so they start no
     * download.
     */
    public void ayarla() {

        ReaderXML xml = new ReaderXML(getApplicationContext());
                sehirler = xml.ParseSehirOffline();
                ArrayList<String> sehirAdlari = new ArrayList<String>();
                for (int i = 0; i < sehirler.size(); i++) {
                    sehirAdlari.add(sehirler.get(i)[1]);
                }
                // Row 0 must exist; on an empty list, set(0, ...) throws
                // IndexOutOfBoundsException.
                sehirAdlari.set(0, getString(R.string.sehirsec));
                ArrayAdapter<String> sehir_adapter = new ArrayAdapter<String>(
                        this, listetipi, sehirAdlari);
                sehir.setAdapter(sehir_adapter);

                sehir.setVisibility(View.VISIBLE);
                txtSehir.setVisibility(View.VISIBLE);
                // The stored id is matched by value and the first matching row wins; with no
                // match, the spinner stays on the prompt.
                for (int i = 0; i < sehirler.size(); i++) {
                    String id = (dosya.getString("sehirId", ""));
                    if (sehirler.get(i)[0].equals(id)) {
                        sehir.setSelection(i);
                        break;
                    }
                }
                ////// İLÇELERİ OKUMA

                ilceler = xml.ParseIlceOffline();
                ArrayList<String> ilceAdlari = new ArrayList<String>();

                for (int i = 0; i < ilceler.size(); i++) {
                    ilceAdlari.add(ilceler.get(i)[1]);
                }
                ilceAdlari.set(0, getString(R.string.ilcesec));
                ArrayAdapter<String> ilce_adapter = new ArrayAdapter<String>(this, listetipi, ilceAdlari);
                ilce.setAdapter(ilce_adapter);
                // A single row means only the prompt, so the spinner is hidden; the ilce listener
                // still accepts position 0 in that case.
                if (ilceAdlari.size() > 1) {
                    ilce.setVisibility(View.VISIBLE);
                    txtIlce.setVisibility(View.VISIBLE);
                } else {
                    ilce.setVisibility(View.INVISIBLE);
                    txtIlce.setVisibility(View.INVISIBLE);
                }
                for (int i = 0; i < ilceler.size(); i++) {
                    String id = (dosya.getString("ilceId", ""));
                    if (ilceler.get(i)[0].equals(id)) {
                        ilce.setSelection(i);
                        break;
                    }
                }

                tablo = xml.ParseTabloOffline();

                // More than one row is needed, because row 0 only holds headers.
                if (tablo.size() > 1) {
                    tarihAyarla();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.hata), Toast.LENGTH_SHORT).show();
                }


    }
    /**
     * Fills the tarih spinner with a prompt followed by one entry per tablo row, each shown as the
     * date plus the weekday name in the device language, and preselects the row equal to bugun.
     * When no row matches, index stays 0 and a dialog offers to exit or to download a new table.
     */
    public void tarihAyarla() {
        Date date = null;
        ArrayList<String> gunler = new ArrayList<String>();
        gunler.add(getString(R.string.tarihsec));
        index = 0;
        SimpleDateFormat gunAdi = new SimpleDateFormat("EEEE", Locale.getDefault());
        for (int i = 1; i < tablo.size(); i++) {
            try {
                date = sdf.parse(tablo.get(i)[0]);
                String temp = sdf.format(date);
                gunler.add(temp + " " + gunAdi.format(date));
                // Comparing the reformatted text lets dates that parse to the same day match even
                // if they were written differently; if several rows match, the last one wins.
                if (bugun.equals(temp)) {
                    index = i;
                }
            } catch (ParseException e) {
                // The row keeps its place, so spinner position n still matches tablo row n.
                gunler.add(tablo.get(i)[0]);
                e.printStackTrace();
            }
        }
        ArrayAdapter<String> gunler_adapter = new ArrayAdapter<String>(this, listetipi, gunler);
        tarih.setAdapter(gunler_adapter);
        tarih.setVisibility(View.VISIBLE);
        txtTarih.setVisibility(View.VISIBLE);
        if (index == 0) {
            AlertDialog alertDialog = new AlertDialog.Builder(AnaEkran.this)
                    .create();
            alertDialog.setTitle(getString(R.string.uyari));
            alertDialog.setMessage(getString(R.string.gunceldegil));
            alertDialog.setCanceledOnTouchOutside(false);
            // setButton and setButton2 fill the dialog's positive and negative buttons.
            alertDialog.setButton(getString(R.string.cik),new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
            }
        });


            alertDialog.setButton2(getString(R.string.guncelle),new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (InternetVarMi()) {
                        // Reloads the table for the ilce at the selected position; a success calls
                        // tarihAyarla again with the new rows.
                        new TabloTask().execute( new String[]{"https://namazvakitleri.com.tr/tr/sehir/" + ilceler.get(ilce.getSelectedItemPosition())[0], ""});
                
                        System.out.println("&ulkeID=" + ulkeId + "&sehirID=" + sehirler.get(sehir.getSelectedItemPosition())[0] + "&ilceID=" + ilceler.get(ilce.getSelectedItemPosition())[0]);

            } else {
                    Toast.makeText(AnaEkran.this, getString(R.string.internet_yok),Toast.LENGTH_SHORT).show();
                    // index is still 0 here, so the prompt row is selected and the grid keeps its
                    // content.
                    tarih.setSelection(index);
                    }

                }
            });
            // The dialog is only shown while the screen is not closing.
            if (!isFinishing())
                alertDialog.show();

    } else {
            // Selecting the matching row fires the tarih listener, which fills the grid and may
            // show an interstitial.
            tarih.setSelection(index);
    }
}


    /**
     * Downloads the page for one ilce and turns it into tablo. params[0] is the address and
     * params[1] an id that is passed to the helper and returned with the page; every call on this
     * screen passes an empty id.
     */
    public class TabloTask extends AsyncTask<String, String, String[]> {

        protected String[] doInBackground(String... params) {
            if (AnaEkran.this == null) {
                return null;
            }
            String url = params[0];
            String ilceID = params[1];
            // Any failure is reported to Crashlytics and becomes an empty result, which
            // onPostExecute treats as an error.
            try {
                String data = GeneralHelper.SitedenVeriGetirOkHttp(url, ilceID, getApplicationContext(), R.raw.namazvakitlericomtr);
                return new String[]{data, ilceID};
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e("error", e.toString());
            }
            return new String[]{"", ilceID};
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.vakitler_yukleniyor));
            progressDialog.setTitle(getString(R.string.lutfen_bekleyin));
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            if (AnaEkran.this == null) {
                return;
            }
            if (!isFinishing())
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
            }

            // An empty download is thrown as an exception, so it ends in the same error toast as
            // any other failure below.
            try {

                String ilceID = result[1];
                if (result[0].isEmpty()) {
                    throw new RuntimeException("result is empty");
                }
                ReaderXML xml = new ReaderXML(getApplicationContext());
                tablo = xml.parseTabloHtml(result[0]);

                // A first cell of HATA marks a failed parse. With stored data, both counters
                // return to 1 and OK reloads from storage through ayarla, whose restored
                // selections are then absorbed. On a first run, the only choice offered is to
                // exit.
                if (tablo.get(0)[0].equals("HATA")) {
                    if (!ilkMi) {
                        sayacSehir = 1;
                        sayacIlce = 1;
                        AlertDialog alertDialog = new AlertDialog.Builder(AnaEkran.this)
                                .create();
                        alertDialog.setTitle(getString(R.string.uyari));
                        alertDialog.setMessage(getString(R.string.son_yuklenen_vakiteler2));
                        alertDialog.setCancelable(false);
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.setButton(getString(R.string.tamam), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ayarla();
                            }
                        });
                        if (!AnaEkran.this.isFinishing())
                            alertDialog.show();
                    } else {
                        AlertDialog alertDialog = new AlertDialog.Builder(AnaEkran.this)
                                .create();
                        alertDialog.setTitle(getString(R.string.hata));
                        alertDialog.setMessage(getString(R.string.yuklenemiyor));
                        alertDialog.setCancelable(false);
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.setButton(getString(R.string.cik), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        if (!AnaEkran.this.isFinishing()) {
                            alertDialog.show();
                        }
                    }
                } else {

                // The ids are taken from the current spinner positions, not from the page, so the
                // ilce spinner must still show the choice that started the download; commit writes
                // synchronously.
                dosya.edit().putString("ilceId", ilceler.get(ilce.getSelectedItemPosition())[0]).commit();
                    dosya.edit().putString("ilceAdi", ilceler.get(ilce.getSelectedItemPosition())[1]).commit();
                // With a stored timetable, later starts work from storage.
                dosya.edit().putBoolean("ilkMi", false).commit();
                ilkMi = false;

                // Rebuilds the tarih spinner from the new tablo and preselects today.
                tarihAyarla();
                }
            } catch (Exception e) {
                if (!AnaEkran.this.isFinishing()) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Toast.makeText(AnaEkran.this, getString(R.string.hata), Toast.LENGTH_SHORT).show();
                    Log.e("error", e.toString());
                }
            }
        }

        /**
         * Only closes the shared progress dialog.
         */
        protected void onCancelled() {
            super.onCancelled();

            progressDialog.dismiss();

        }
    }


    /**
     * Downloads the ilce list for one sehir. params[1] is that sehir's id, which is returned with
     * the page so parseIlceHtml receives it.
     */
    public class IlceTask extends AsyncTask<String, String, String[]> {

        protected String[] doInBackground(String... params) {
            if (AnaEkran.this == null) {
                return null;
            }
            String url = params[0];
            String sehirNo = params[1];
            try {
                String data = GeneralHelper.SitedenVeriGetirOkHttp(url, sehirNo, getApplicationContext(), R.raw.namazvakitlericomtr);
                return new String[]{data, sehirNo};
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e("error", e.toString());
            }
            return new String[]{"", sehirNo};
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.ilceler_yukleniyor));
            progressDialog.setTitle(getString(R.string.lutfen_bekleyin));
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            if (AnaEkran.this == null) {
                return;
            }
            // The progress dialog is only touched while the screen is not closing.
            if (!isFinishing())
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
            }
            try {

                String sehirNo = result[1];
                if (result[0].isEmpty()) {
                    throw new RuntimeException("result is empty");
                }
                ReaderXML xml = new ReaderXML(getApplicationContext());
                ilceler = xml.parseIlceHtml(result[0], sehirNo);

                // Failure handling follows TabloTask: with stored data, the counters are reset and
                // OK restores everything through ayarla; on a first run, the dialog can only exit.
                if (ilceler.get(0)[0].equals("HATA")) {
                    if (!ilkMi) {
                        sayacSehir = 1;
                        sayacIlce = 1;
                        AlertDialog alertDialog = new AlertDialog.Builder(AnaEkran.this)
                                .create();
                        alertDialog.setTitle(getString(R.string.uyari));
                        alertDialog.setMessage(getString(R.string.son_yuklenen_vakiteler2));
                        alertDialog.setCancelable(false);
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.setButton(getString(R.string.tamam), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ayarla();

                            }
                        });
                        if (!AnaEkran.this.isFinishing())
                            alertDialog.show();
                    } else {
                        AlertDialog alertDialog = new AlertDialog.Builder(AnaEkran.this)
                                .create();
                        alertDialog.setTitle(getString(R.string.hata));
                        alertDialog.setMessage(getString(R.string.yuklenemiyor));
                        alertDialog.setCancelable(false);
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.setButton(getString(R.string.cik), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        if (!AnaEkran.this.isFinishing())
                            alertDialog.show();
                    }
                } else {

                // The sehir id and name are stored only after its ilce list has loaded.
                dosya.edit().putString("sehirId", sehirler.get(sehir.getSelectedItemPosition())[0]).commit();
                    dosya.edit().putString("sehirAdi", sehirler.get(sehir.getSelectedItemPosition())[1]).commit();


                ArrayList<String> ilceAdlari = new ArrayList<String>();
                for (int i = 0; i < ilceler.size(); i++) {
                    ilceAdlari.add(ilceler.get(i)[1]);
                }
                // Rows are counted before row 0 is relabelled. A single row hides the spinner, and
                // setting that one-row adapter lets the ilce listener load tablo for row 0's id.
                if (ilceAdlari.size() > 1) {
                    ilce.setVisibility(View.VISIBLE);
                    txtIlce.setVisibility(View.VISIBLE);
                } else {
                    ilce.setVisibility(View.INVISIBLE);
                    txtIlce.setVisibility(View.INVISIBLE);
                }
                ilceAdlari.set(0, getString(R.string.ilcesec));
                ArrayAdapter<String> ilce_adapter = new ArrayAdapter<String>(AnaEkran.this, listetipi, ilceAdlari);
                // A new adapter returns the selection to position 0, which the ilce listener
                // ignores unless the list has one row.
                ilce.setAdapter(ilce_adapter);
                }
            } catch (Exception e) {
                if (!AnaEkran.this.isFinishing()) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Toast.makeText(AnaEkran.this, getString(R.string.hata), Toast.LENGTH_SHORT).show();
                    Log.e("error", e.toString());
                }
            }
        }

        protected void onCancelled() {
            super.onCancelled();
            progressDialog.dismiss();

        }


    }


    /**
     * Downloads the sehir list; it is started only from onCreate on a first run, and its empty
     * second parameter is returned with the page.
     */
    public class SehirTask extends AsyncTask<String, String, String[]> {

        protected String[] doInBackground(String... params) {
            if (AnaEkran.this == null) {
                return null;
            }
            String url = params[0];
            String ekrandakiIlce = params[1];
            try {

                String data = GeneralHelper.SitedenVeriGetirOkHttp(url, ekrandakiIlce, getApplicationContext(), R.raw.namazvakitlericomtr);
                return new String[]{data, ekrandakiIlce};
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e("error", e.toString());
            }
            return new String[]{"", ekrandakiIlce};
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.sehirler_yukleniyor));
            progressDialog.setTitle(getString(R.string.lutfen_bekleyin));
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            if (AnaEkran.this == null) {
                return;
            }
            if (!isFinishing())
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
            }

            try {

                String ekrandakiIlce = result[1];
                if (result[0].isEmpty()) {
                    throw new RuntimeException("result is empty");
                }
                ReaderXML xml = new ReaderXML(getApplicationContext());
                sehirler = xml.parseSehirHtml(result[0]);

                // Unlike the other two tasks, the warning branch here shows the yuklenemiyor
                // message. Since this task is only started while ilkMi is true, the exit branch is
                // the one reached unless ilkMi changed while the task ran.
                if (sehirler.get(0)[0].equals("HATA")) {
                    if (!ilkMi) {
                        sayacSehir = 1;
                        sayacIlce = 1;
                        AlertDialog alertDialog = new AlertDialog.Builder(AnaEkran.this)
                                .create();
                        alertDialog.setTitle(getString(R.string.uyari));
                        alertDialog.setMessage(getString(R.string.yuklenemiyor));
                        alertDialog.setCancelable(false);
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.setButton(getString(R.string.tamam), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ayarla();
                            }
                        });
                        if (!AnaEkran.this.isFinishing()) {
                            alertDialog.show();
                        }
                    } else {
                        AlertDialog alertDialog = new AlertDialog.Builder(AnaEkran.this)
                                .create();
                        alertDialog.setTitle(getString(R.string.hata));
                        alertDialog.setMessage(getString(R.string.yuklenemiyor));
                        alertDialog.setCancelable(false);
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.setButton(getString(R.string.cik), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        if (!AnaEkran.this.isFinishing())
                            alertDialog.show();
                    }
                } else {

                ArrayList<String> sehirAdlari = new ArrayList<String>();
                for (int i = 0; i < sehirler.size(); i++) {
                    sehirAdlari.add(sehirler.get(i)[1]);
                }

                // Row 0 is relabelled as the prompt, so position 0 of the spinner never starts an
                // ilce download.
                sehirAdlari.set(0, getString(R.string.sehirsec));
                ArrayAdapter<String> sehir_adapter = new ArrayAdapter<String>(AnaEkran.this, listetipi, sehirAdlari);
                sehir.setAdapter(sehir_adapter);
                sehir.setVisibility(View.VISIBLE);
                txtSehir.setVisibility(View.VISIBLE);
                // The ilce row stays hidden until a sehir is chosen and its list arrives.
                ilce.setVisibility(View.INVISIBLE);
                txtIlce.setVisibility(View.INVISIBLE);
                }

            } catch (Exception e) {
                if (!AnaEkran.this.isFinishing()) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Toast.makeText(AnaEkran.this, getString(R.string.hata), Toast.LENGTH_SHORT).show();
                    Log.e("error", e.toString());
                }
            }
        }

        /**
         * Only closes the shared progress dialog.
         */
        protected void onCancelled() {
            super.onCancelled();

            progressDialog.dismiss();

        }
    }

}
