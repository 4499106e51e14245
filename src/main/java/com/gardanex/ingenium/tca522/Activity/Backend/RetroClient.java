/*
 * Builds an ApiService aimed at the base_url string resource, decoding JSON with Gson.
 */
package com.gardanex.ingenium.tca522.Activity.Backend;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.gardanex.ingenium.tca522.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetroClient {

    /**
     * Builds a new client on each call, and callbacks run on the main thread, so enqueue callbacks
     * may touch views.
     */
    public ApiService getApiService(Context context) {
        return new Retrofit.Builder()
                .baseUrl(context.getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(ContextCompat.getMainExecutor(context))
                .build()
                .create(ApiService.class);
    }
}
