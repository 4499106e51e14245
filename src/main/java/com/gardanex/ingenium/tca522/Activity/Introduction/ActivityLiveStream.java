/*
 * Takes every setting from the starting Intent's extras and joins as soon as the screen is
 * created, while a server URL that does not parse ends the screen instead.
 */
package com.gardanex.ingenium.tca522.Activity.Introduction;

import android.os.Bundle;

import org.jitsi.meet.sdk.JitsiMeetActivity;
import org.jitsi.meet.sdk.JitsiMeetConferenceOptions;

import java.net.MalformedURLException;
import java.net.URL;

//joins room roomName on serverUrl through the Jitsi Meet SDK, with token when user_auth is "true"
public class ActivityLiveStream extends JitsiMeetActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            JitsiMeetConferenceOptions.Builder builder = new JitsiMeetConferenceOptions.Builder()
                    .setServerURL(new URL(getIntent().getStringExtra("serverUrl")))
                    .setRoom(getIntent().getStringExtra("roomName"));
            // With the constant on the left, a missing user_auth extra gives false instead of
            // throwing, and "TRUE" also counts.
            if ("true".equalsIgnoreCase(getIntent().getStringExtra("user_auth"))) {
                builder.setToken(getIntent().getStringExtra("token"));
            }
            join(builder.build());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // Nothing was joined, so the empty screen is closed.
            finish();
        }
    }
}
