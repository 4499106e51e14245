/*
 * Stand-in for the Jitsi Meet SDK's JitsiMeetActivity, which no registry here serves: a plain
 * screen that names the conference it was asked to join. It holds no conference engine.
 */
package org.jitsi.meet.sdk;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class JitsiMeetActivity extends AppCompatActivity {

    public void join(JitsiMeetConferenceOptions options) {
        TextView textView = new TextView(this);
        textView.setText("Joining " + options.room + " on " + options.serverURL + (options.token != null ? " with a token" : ""));
        setContentView(textView);
    }
}
