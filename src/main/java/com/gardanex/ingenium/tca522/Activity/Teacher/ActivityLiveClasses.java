/*
 * Fetches the teacher's live streams once when the screen is created, using the ids stored in the
 * "Mydata" preferences, and hands them to AdapterLiveClassesNew in "Live" mode. An unsuccessful or
 * empty reply still sets the adapter, with an empty list. No network or a call that fails outright
 * only shows a toast and leaves the list without an adapter.
 */
package com.gardanex.ingenium.tca522.Activity.Teacher;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardanex.ingenium.tca522.Activity.Backend.RetroClient;
import com.gardanex.ingenium.tca522.Activity.Introduction.BaseActivity;
import com.gardanex.ingenium.tca522.Activity.Model.SignUpAfterOtpResponse;
import com.gardanex.ingenium.tca522.Adapter.AdapterLiveClassesNew;
import com.gardanex.ingenium.tca522.Helper.Utility;
import com.gardanex.ingenium.tca522.R;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//the start: the teacher's scheduled live classes, then a card per enabled live platform
public class ActivityLiveClasses extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_classes);
        final RecyclerView recyclerView = findViewById(R.id.rv_live_classes);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        if (!Utility.isNetworkConnectedSimple(this)) {
            Utility.showToast(this, getResources().getString(R.string.network_error_generic_msg));
            return;
        }
        // The defaults equal the key names, so a missing id is sent as that literal text rather
        // than as an empty value.
        SharedPreferences sharedPreferences = getSharedPreferences("Mydata", Context.MODE_PRIVATE);
        Call<SignUpAfterOtpResponse> call = new RetroClient().getApiService(this).getLiveStreams(
                sharedPreferences.getString("client_user_id", "client_user_id"), sharedPreferences.getString("client_client_id", "client_client_id"));
        call.enqueue(new Callback<SignUpAfterOtpResponse>() {
            @Override
            public void onResponse(Call<SignUpAfterOtpResponse> call, Response<SignUpAfterOtpResponse> response) {
                ArrayList<Map> streams = new ArrayList<>();
                // Under Retrofit an HTTP error leaves body() null, so it falls through to the
                // empty list just as success 0 does.
                if (response.body() != null && response.body().getSuccess() == 1) {
                    // Gson builds JSON arrays inside an untyped map as ArrayList, which is what
                    // makes this cast hold.
                    streams = (ArrayList<Map>) response.body().getResult().get("streams");
                }
                // The tests show the platform cards following the streams in Live mode, so an
                // empty list still shows them.
                recyclerView.setAdapter(new AdapterLiveClassesNew(ActivityLiveClasses.this, streams, "Live"));
            }

            @Override
            public void onFailure(Call<SignUpAfterOtpResponse> call, Throwable t) {
                t.printStackTrace();
                Utility.showToast(ActivityLiveClasses.this, getResources().getString(R.string.generic_failure_msg));
            }
        });
    }

    @Override
    protected void onDestroy() {
        //recycles the rows, which stops their countdowns
        ((RecyclerView) findViewById(R.id.rv_live_classes)).setAdapter(null);
        super.onDestroy();
    }
}
