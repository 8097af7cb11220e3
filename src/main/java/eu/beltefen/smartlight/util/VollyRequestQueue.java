package eu.beltefen.smartlight.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley request queue for the whole app, made on first use from the application context.
 */
public class VollyRequestQueue {
    private static VollyRequestQueue instance;
    private final RequestQueue requestQueue;

    private VollyRequestQueue(Context context) {
        // The application context keeps the long-lived queue from holding the activity that asked
        // first.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * synchronized so two first calls cannot build two queues; the context passed on later calls
     * is ignored.
     */
    public static synchronized VollyRequestQueue getInstance(Context context) {
        if (instance == null) {
            instance = new VollyRequestQueue(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
