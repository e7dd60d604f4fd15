// Stand-in for the Google Places SDK for Android (com.google.android.libraries.places, not served):
// initialize() keeps the key; the client asks the Places server named by the setting
// "com.google.android.libraries.places.server" (default shared preferences; the stand-in server on this
// machine) for autocomplete predictions and place details, in Google's web format. Without that
// setting every request ends in a failed Task (ApiException, NETWORK_ERROR). No places are invented.
package com.google.android.libraries.places.api;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Places {

    private static String apiKey;
    private static final ExecutorService requests = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Places");
        t.setDaemon(true);
        return t;
    });

    private Places() {
    }

    public static synchronized void initialize(Context context, String key) {
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("API Key must not be null or empty.");
        }
        apiKey = key;
    }

    public static synchronized PlacesClient createClient(Context context) {
        if (apiKey == null) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        final String server = PreferenceManager.getDefaultSharedPreferences(context).getString("com.google.android.libraries.places.server", null);
        return new PlacesClient() {
            @Override
            public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
                return call(server, () -> {
                    Uri.Builder uri = Uri.parse(server + "/maps/api/place/autocomplete/json").buildUpon()
                            .appendQueryParameter("input", request.getQuery()).appendQueryParameter("key", apiKey);
                    if (request.getLocationBias() instanceof RectangularBounds) {
                        RectangularBounds bias = (RectangularBounds) request.getLocationBias();
                        uri.appendQueryParameter("locationbias", "rectangle:" + bias.getSouthwest().latitude + "," + bias.getSouthwest().longitude
                                + "|" + bias.getNortheast().latitude + "," + bias.getNortheast().longitude);
                    }
                    JSONArray found = get(uri.build()).getJSONArray("predictions");
                    List<AutocompletePrediction> predictions = new ArrayList<>();
                    for (int i = 0; i < found.length(); i++) {
                        JSONObject p = found.getJSONObject(i);
                        JSONObject text = p.getJSONObject("structured_formatting");
                        predictions.add(AutocompletePrediction.builder(p.getString("place_id")).setPrimaryText(text.getString("main_text"))
                                .setSecondaryText(text.optString("secondary_text")).setFullText(p.getString("description")).build());
                    }
                    return FindAutocompletePredictionsResponse.newInstance(predictions);
                });
            }

            @Override
            public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
                return call(server, () -> {
                    JSONObject answer = get(Uri.parse(server + "/maps/api/place/details/json").buildUpon()
                            .appendQueryParameter("place_id", request.getPlaceId()).appendQueryParameter("key", apiKey).build());
                    if (!"OK".equals(answer.getString("status"))) {
                        throw new ApiException(new Status(CommonStatusCodes.ERROR, answer.getString("status")));
                    }
                    JSONObject p = answer.getJSONObject("result");
                    JSONObject at = p.getJSONObject("geometry").getJSONObject("location");
                    return FetchPlaceResponse.newInstance(Place.builder().setId(p.getString("place_id")).setName(p.getString("name"))
                            .setAddress(p.getString("formatted_address")).setLatLng(new LatLng(at.getDouble("lat"), at.getDouble("lng"))).build());
                });
            }
        };
    }

    /** Runs the request off the main thread; the Task completes with its answer or its failure. */
    private static <T> Task<T> call(String server, Callable<T> request) {
        if (server == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR, "Places server not reachable")));
        }
        TaskCompletionSource<T> result = new TaskCompletionSource<>();
        requests.execute(() -> {
            try {
                result.setResult(request.call());
            } catch (ApiException e) {
                result.setException(e);
            } catch (Exception e) {
                result.setException(new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR, String.valueOf(e))));
            }
        });
        return result.getTask();
    }

    private static JSONObject get(Uri uri) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } finally {
            connection.disconnect();
        }
    }
}
