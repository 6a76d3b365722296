// Stands in for the Baidu search SDK's SuggestionSearch (com.baidu.mapapi.search.sug): hands the city and
// keyword on to Android's Geocoder off the main thread and gives the addresses found to the listener on
// the main thread.
package com.baidu.mapapi.search.sug;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SuggestionSearch {

    private static final int MAX_RESULTS = 10;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetSuggestionResultListener listener;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        Geocoder geocoder = new Geocoder(applicationContext(), Locale.CHINA);
        new Thread(() -> {
            List<SuggestionResult.SuggestionInfo> found = new ArrayList<>();
            try {
                List<Address> addresses = geocoder.getFromLocationName(option.city + option.keyword, MAX_RESULTS);
                for (Address address : addresses == null ? new ArrayList<Address>() : addresses) {
                    String line = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : address.getFeatureName();
                    found.add(new SuggestionResult.SuggestionInfo(line));
                }
            } catch (IOException e) {
                found = null;
            }
            SuggestionResult result = new SuggestionResult(found);
            mainHandler.post(() -> {
                if (listener != null) listener.onGetSuggestionResult(result);
            });
        }).start();
        return true;
    }

    /** Frees the search; answers still on their way reach no listener. */
    public void destroy() {
        listener = null;
    }

    /** The SDK is used without a context (it keeps the one it was initialised with), so take the app's. */
    private static Context applicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
