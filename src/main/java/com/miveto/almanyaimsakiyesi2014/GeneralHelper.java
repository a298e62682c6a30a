/*
 * Static helpers used across the app. They fetch text from a web address in two ways, pull
 * delimited pieces out of that text with a regular expression, fade child fragments in and out,
 * size an adaptive banner from the screen width, check connectivity and location permission, and
 * sort JSON arrays of objects. Each fetch builds its own connection or client and wraps any
 * failure in a RuntimeException, so callers must run it off the main thread and catch that
 * exception.
 */
package com.miveto.almanyaimsakiyesi2014;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdSize;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralHelper {
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;

    /**
     * POSTs body in UTF-8 to address over HTTPS, trusting only the certificate in raw
     * resource raw; any failure is rethrown as a RuntimeException.
     */
    static String SitedenVeriGetir(String address, String body, Context context, int raw) {
        try {
            URL url = new URL(address);
            // The connection is wrapped for Firebase Performance timing, and the cast holds only
            // for https addresses; an http address fails here and is rethrown.
            HttpsURLConnection con = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            con.setRequestMethod("POST");
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setInstanceFollowRedirects(true);
            con.setUseCaches(true);
            // Trust comes only from the certificate that ClientSSLSocketFactory builds from the
            // raw resource, so a server whose chain does not lead to it fails the handshake.
            con.setSSLSocketFactory(ClientSSLSocketFactory.getSocketFactory(context, raw));

            CookieManager cm = new CookieManager();
            if(cm.getCookieStore().getCookies().size() > 0){
                con.setRequestProperty("Cookie", TextUtils.join(";",  cm.getCookieStore().getCookies()));
            }
            else {
                con.setRequestProperty("Cookie", "path=/; secure; HttpOnly; SameSite=Lax");
            }
            OutputStream os = new BufferedOutputStream(con.getOutputStream());
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
            writer.write(body);
            writer.flush();
            writer.close();
            os.close();
            // Reading the headers completes the request once the body is written and the streams
            // closed. The first cookie of each Set-Cookie value is then added to cm.
            Map<String, List<String>> headerFields = con.getHeaderFields();
            List<String> cookiesHeader = headerFields.get("Set-Cookie");

            if(cookiesHeader != null)
            {
                for (String cookie : cookiesHeader)
                {
                    cm.getCookieStore().add(null, HttpCookie.parse(cookie).get(0));
                }
            }
            StringBuilder response = new StringBuilder();
            // Only a 200 response yields text; any other code returns an empty string instead of
            // throwing. Each line comes back with a trailing newline, decoded in the platform's
            // default charset.
            int HttpResult = con.getResponseCode();
            if (HttpResult == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String line;
                while ((line = in.readLine()) != null) {
                    response.append(line).append("\n");
                }
                in.close();
            }
            con.disconnect();
            return response.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Only address is used: a plain GET with the default OkHttp trust, where body, context and
     * raw take no part.
     */
    static String SitedenVeriGetirOkHttp(String address, String body, Context context, int raw) {
        try {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(address)
                    .build();
            Call call = client.newCall(request);
            Response response = FirebasePerfOkHttpClient.execute(call);
            String result = "";
            if (response.body() != null) {
                // Breaking between adjacent option tags puts each on its own line, e.g.
                // "</option><option value=2>" becomes two lines, so callers can read them line by
                // line. A null body returns an empty string.
                result = response.body().string().replace("</option><option", "</option>\n<option");
            }
            return result;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns every whole match in order, delimiters included. element1 and element2 are regular
     * expressions, not literal text, so characters such as ( or . in them act as regex syntax. The
     * lazy group needs at least one character and DOTALL lets it cross line breaks: for
     * "<b>x</b><b>y</b>" with "<b>" and "</b>", the result is ["<b>x</b>", "<b>y</b>"].
     */
    public static List<String> getTagValues(final String str, final String element1, final String element2) {
        final Pattern pattern = Pattern.compile(element1 + "(.+?)" + element2, Pattern.DOTALL);
        final List<String> tagValues = new ArrayList<>();
        final Matcher matcher = pattern.matcher(str);
        while (matcher.find()) {
            tagValues.add(matcher.group(0));
        }
        return tagValues;
    }

    /**
     * Runs through source's child fragment manager with a fade. commit only queues the
     * transaction, so the fragment is hidden on a later main-thread pass, not on return.
     */
    static void hideFragment(Fragment source, Fragment destination) {
        source.getChildFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                .hide(destination)
                .commit();
    }

    /**
     * Counterpart of hideFragment, with the same manager, fade and queued commit.
     */
    static void showFragment(Fragment source, Fragment destination) {
        source.getChildFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                .show(destination)
                .commit();
    }

    @SuppressWarnings("deprecation")
    static AdSize getAdSize(Activity activity) {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The ad width is in density-independent pixels: 1080 px at density 3.0 gives 360.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity.getBaseContext(), adWidth);
    }

    public static void enableMyLocation(Activity activity, View view, Fragment... fragments) {
        if (ContextCompat.checkSelfPermission(activity.getBaseContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ContextCompat.checkSelfPermission(activity.getBaseContext(),
                    Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    static boolean InternetVarMi(Activity activity) {
        ConnectivityManager conMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true only when there is an active network that is both available and connected;
        // no active network gives false.
        if (conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isAvailable() && conMgr.getActiveNetworkInfo()
.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Copies the objects into a list, sorts the list and returns a new array, so the input array's
     * order is not changed. Every element must be a JSON object, or getJSONObject throws
     * JSONException.
     */
    public static JSONArray sortJsonArray(JSONArray array, final String field, final boolean isDescending, final boolean isInt) throws JSONException
    {
        List<JSONObject> jsons = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++)
        {
            jsons.add(array.getJSONObject(i));
        }

        Collections.sort(jsons, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject lhs, JSONObject rhs)
            {
                // A missing or unconvertible field surfaces from the sort as a RuntimeException,
                // not as the declared JSONException.
                try {
                    if (isInt) {
                        int value1 = lhs.getInt(field);
                        int value2 = rhs.getInt(field);
                        if (isDescending) {
                            return Integer.compare(value2, value1);
                        } else {
                            return Integer.compare(value1, value2);
                        }
                    } else {
                        // Strings compare by character code, so "10" sorts before "9" and upper
                        // case before lower case; numeric fields need isInt set.
                        String value1 = lhs.getString(field);
                        String value2 = rhs.getString(field);
                        if (isDescending)
                        {
                            return value2.compareTo(value1);
                        }
                        else
                        {
                            return value1.compareTo(value2);
                        }
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });

        return new JSONArray(jsons);
    }
}
