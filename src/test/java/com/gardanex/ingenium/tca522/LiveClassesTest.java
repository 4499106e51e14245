/*
 * Drives ActivityLiveClasses under Robolectric against a MockWebServer listening where the app's
 * base URL points. Each test queues JSON replies, builds the activity through start, then checks
 * the rows, the form bodies the app posts, and the toasts, dialogs or intents that follow.
 * Requests run on background threads while their callbacks are posted to the main looper, so
 * waitFor polls and idles that looper instead of asserting at once. Replies are served in the
 * order they were queued, and most tests take the list request first so that the next takeRequest
 * sees the request under test.
 */
package com.gardanex.ingenium.tca522;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardanex.ingenium.tca522.Activity.Introduction.ActivityBBBStream;
import com.gardanex.ingenium.tca522.Activity.Introduction.ActivityLiveStream;
import com.gardanex.ingenium.tca522.Activity.Teacher.ActivityLiveClasses;
import com.gardanex.ingenium.tca522.Activity.Teacher.ActivitySelectBatchLiveClass;
import com.gardanex.ingenium.tca522.Adapter.AdapterLiveClassesNew;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.math.BigInteger;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The very tall screen lets all seven rows of the first test be laid out at once, so
 * findViewHolderForAdapterPosition finds each one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class LiveClassesTest {
    /**
     * Epoch seconds, and JUnit makes a new instance per test, so each test's start times and
     * current_time share one reference point.
     */
    private final long now = System.currentTimeMillis() / 1000;
    private MockWebServer server;
    private ActivityController<ActivityLiveClasses> controller;
    private ActivityLiveClasses activity;
    private RecyclerView recyclerView;

    @Before
    public void setUp() throws Exception {
        // A fixed zone makes the formatted start time of the far-off stream in the first test read
        // the same on every machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        server = new MockWebServer();
        server.start(InetAddress.getByName("localhost"), 8080); // the base_url setting
        // Written to the file the activity reads, and commit writes before the activity starts: u7
        // and c3 appear in the request bodies, the two names make the name field, and contact goes
        // to the alpha start.
        preferences().edit().putString("client_user_id", "u7").putString("client_client_id", "c3")
                .putString("first_name", "Asha").putString("last_name", "Rao").putString("contact", "98").commit();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void listsClassesWithCountdownsThenPlatformCards() throws Exception {
        // Starts 7230 s ahead (2 h 0 min 30 s), 630 s ahead, 60 s past and at a fixed far epoch,
        // to reach the hour countdown, the minute countdown, the waiting state and the plain start
        // time.
        start(stream(1, "jitsi", now + 7230, "\"A\"") + "," + stream(2, "jitsi", now + 630, "\"A\",\"B\",\"C\"") + ","
                + stream(3, "jitsi", now - 60, "") + "," + stream(4, "jitsi", 1893456000L, ""));
        takeRequest("client_user_id=u7&client_client_id=c3");
        // Four streams plus the Alpha, Beta and Zoom cards, with Meet absent without its
        // preference.
        assertEquals(7, recyclerView.getAdapter().getItemCount());

        assertEquals("by Asha Rao", text(0, R.id.tv_teacher_name));
        assertEquals("Topic 1", text(0, R.id.tv_topic));
        assertEquals("with A", text(0, R.id.tv_batches));
        // 7230 s shows as hours and minutes, 02:00, with the leftover seconds dropped.
        assertEquals("02:00\nhrs left", text(0, R.id.tv_timer));
        assertEquals(View.VISIBLE, item(0).findViewById(R.id.tv_time).getVisibility());
        assertEquals(View.GONE, item(0).findViewById(R.id.tv_start_now).getVisibility());

        // The seconds are matched loosely because time passes before binding, where 630 s would
        // read exactly 10:30.
        assertTrue(text(1, R.id.tv_timer).matches("10:\\d\\d\nmin left"));
        // Three batches show the first one and a count of the rest.
        assertEquals("with A and 2 others.", text(1, R.id.tv_batches));
        // Ten minutes ahead shows the start-now button, which the two-hour row hides.
        assertEquals(View.VISIBLE, item(1).findViewById(R.id.tv_start_now).getVisibility());

        assertEquals("Waiting\nto start...", text(2, R.id.tv_timer));

        // A start far off shows no countdown, only the formatted start time.
        assertEquals(View.GONE, item(3).findViewById(R.id.tv_timer).getVisibility());
        assertEquals("Starts @ 12:00 AM on 01 Jan 2030", text(3, R.id.tv_time));

        assertEquals("Alpha Live", text(4, R.id.tv_platform_name));
        assertEquals("Beta Live", text(5, R.id.tv_platform_name));
        assertEquals("Zoom Live", text(6, R.id.tv_platform_name));
        // A platform row hides its cv_live_class card.
        assertEquals(View.GONE, item(6).findViewById(R.id.cv_live_class).getVisibility());

        TextView timer = item(1).findViewById(R.id.tv_timer);
        String shown = timer.getText().toString();
        // After destroy the countdown must not tick: two seconds of looper time later the text is
        // unchanged.
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(shown, timer.getText().toString());
    }

    @Test
    public void platformCardsFollowPreferencesAndOnlyForLive() throws Exception {
        start("");
        // The new adapter below sees these values: alpha "false" drops that card and meet "true"
        // adds one.
        preferences().edit().putString("alpha", "false").putString("meet", "true").commit();
        ArrayList streams = new ArrayList();
        assertEquals(3, new AdapterLiveClassesNew(activity, streams, "Live").getItemCount());
        // The adapter appends its cards into the list it is given, so the caller's list holds Meet
        // third, after Beta and Zoom.
        assertEquals("meet", ((Map) streams.get(2)).get("id"));
        // Recorded mode adds no platform cards.
        assertEquals(0, new AdapterLiveClassesNew(activity, new ArrayList<>(), "Recorded").getItemCount());
    }

    @Test
    public void platformCardOpensBatchSelection() throws Exception {
        start("");
        // With no streams the rows are Alpha, Beta and Zoom, so position 1 is the Beta card.
        item(1).findViewById(R.id.cv_live_platform).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivitySelectBatchLiveClass.class.getName(), intent.getComponent().getClassName());
        assertEquals("beta", intent.getStringExtra("id"));
    }

    @Test
    public void deletesClass() throws Exception {
        // Stream 12 is ahead and 13 has already started, so after 12 is deleted the row at
        // position 0 must switch to 13's state.
        start(stream(12, "zoom", now + 600, "") + "," + stream(13, "zoom", now - 60, ""));
        // Consumes the list request so that the next takeRequest gets the delete.
        server.takeRequest();
        server.enqueue(new MockResponse().setBody("{\"success\":1,\"result\":{}}"));
        item(0).findViewById(R.id.iv_delete).performClick();
        // Gson read id 12 as a Double, hence 12.0 in the body.
        assertEquals("/deleteLiveStreamLatest", takeRequest("stream_id=12.0&stream_type=zoom").getPath());
        waitFor(() -> "Live stream deleted.".equals(ShadowToast.getTextOfLatestToast()));
        // One stream is left, plus three cards.
        assertEquals(4, recyclerView.getAdapter().getItemCount());
        // Two seconds of ticking would expose a countdown left over from stream 12 on the reused
        // row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Waiting\nto start...", text(0, R.id.tv_timer));
    }

    @Test
    public void deleteOfflineOrFailingShowsGenericToasts() throws Exception {
        start(stream(12, "zoom", now + 600, ""));
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the real network info for restoring later, while null makes Utility report
        // offline.
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        item(0).findViewById(R.id.iv_delete).performClick();
        assertEquals(activity.getString(R.string.network_error_generic_msg), ShadowToast.getTextOfLatestToast());
        // Only the list request reached the server, so an offline delete sends nothing.
        assertEquals(1, server.getRequestCount());

        shadowOf(connectivityManager).setActiveNetworkInfo(network);
        // Dropping the connection makes the call fail outright, which gives the generic failure
        // toast and keeps the row.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        item(0).findViewById(R.id.iv_delete).performClick();
        waitFor(() -> activity.getString(R.string.generic_failure_msg).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, recyclerView.getAdapter().getItemCount());

        // Retrofit treats a 500 as a response, not a failure: the test waits for the latest dialog
        // to close and checks that the row is still there.
        server.enqueue(new MockResponse().setResponseCode(500));
        item(0).findViewById(R.id.iv_delete).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(4, recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void startsAlphaClassThroughTheSdk() throws Exception {
        // "sdk" picks the Jitsi SDK screen over the web page that the next test covers.
        preferences().edit().putString("alpha_method", "sdk").commit();
        start(stream(5, "jitsi", now + 600, ""));
        server.takeRequest();
        server.enqueue(new MockResponse().setBody("{\"success\":1,\"result\":{\"server_url\":\"https://alpha.test\",\"user_auth\":\"true\",\"jwt_token\":\"tok\"}}"));
        item(0).findViewById(R.id.tv_start_now).performClick();
        String body = server.takeRequest().getBody().readUtf8();
        // The room name is digits followed by the client and user ids, and the name joins first
        // and last name with a space, form-encoded as %20.
        assertTrue(body, body.matches("room_name=\\d+c3u7&stream_id=5.0&client_user_id=u7&name=Asha%20Rao&contact=98&client_client_id=c3"));
        Intent intent = waitForStartedActivity();
        assertEquals(ActivityLiveStream.class.getName(), intent.getComponent().getClassName());
        assertEquals("tok", intent.getStringExtra("token"));
        String room = intent.getStringExtra("roomName");
        // Opening the started intent proves the join options reached the SDK: its first content
        // view names the room, the server and the token use.
        ActivityLiveStream stream = Robolectric.buildActivity(ActivityLiveStream.class, intent).setup().get();
        TextView joined = (TextView) ((ViewGroup) stream.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Joining " + room + " on https://alpha.test with a token", joined.getText().toString());
    }

    @Test
    public void startsAlphaClassOnTheWebWithOrWithoutUserAuth() throws Exception {
        start(stream(5, "jitsi", now + 600, ""));
        server.takeRequest();
        // Three replies queued in click order: success with user auth, success without it, and
        // success 0.
        String result = "{\"success\":%d,\"result\":{\"server_url\":\"https://alpha.test\",\"user_auth\":\"%s\",\"jwt_token\":\"tok\"}}";
        server.enqueue(new MockResponse().setBody(String.format(result, 1, "true")));
        server.enqueue(new MockResponse().setBody(String.format(result, 1, "false")));
        server.enqueue(new MockResponse().setBody(String.format(result, 0, "false")));

        item(0).findViewById(R.id.tv_start_now).performClick();
        Intent intent = waitForStartedActivity();
        assertEquals(ActivityBBBStream.class.getName(), intent.getComponent().getClassName());
        // With user auth the token rides in the page URL as a jwt query parameter.
        assertTrue(intent.getStringExtra("serverUrl").matches("https://alpha\\.test/\\d+c3u7\\?jwt=tok"));

        item(0).findViewById(R.id.tv_start_now).performClick();
        // Without user auth the display name goes in the URL fragment instead.
        assertTrue(waitForStartedActivity().getStringExtra("serverUrl").matches("https://alpha\\.test/\\d+c3u7#userInfo\\.displayName=\"Asha Rao\"&.*"));

        item(0).findViewById(R.id.tv_start_now).performClick();
        waitFor(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));

        // Clears the last toast so that the next wait cannot pass on the earlier, identical
        // message.
        ShadowToast.reset();
        // A 500 reply also ends in the same message.
        server.enqueue(new MockResponse().setResponseCode(500));
        item(0).findViewById(R.id.tv_start_now).performClick();
        waitFor(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void startsBetaClassWithChecksummedJoinUrl() throws Exception {
        // The big_blue_button type takes the Beta route.
        start(stream(6, "big_blue_button", now + 600, ""));
        server.takeRequest();
        server.enqueue(new MockResponse().setBody("{\"success\":1,\"result\":{\"meeting_id\":\"m1\",\"attendee_password\":\"ap\","
                + "\"moderator_password\":\"mp\",\"meeting_url\":\"https://beta.test/\",\"secret\":\"s3\"}}"));
        item(0).findViewById(R.id.tv_start_now).performClick();
        takeRequest("stream_id=6.0&client_user_id=u7&client_client_id=c3");
        Intent intent = waitForStartedActivity();
        // The teacher joins with the moderator password mp, not the attendee one.
        String query = "fullName=Asha%20Rao&meetingID=m1&userID=u7&password=mp&allowStartStopRecording=true&redirect=true";
        // The expected checksum follows the BigBlueButton API rule: SHA-1 over the call name, the
        // query and the shared secret, written in hex.
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(("join" + query + "s3").getBytes("UTF-8"));
        // %040x keeps leading zeros, so the 160-bit digest is exactly 40 hex digits, and the
        // meeting URL's trailing slash is what joins it to the API path.
        String url = "https://beta.test/bigbluebutton/api/join?" + query + "&checksum=" + String.format("%040x", new BigInteger(1, digest));
        assertEquals(url, intent.getStringExtra("serverUrl"));

        // Loading the intent in ActivityBBBStream shows that the URL reaches the WebView
        // unchanged, with JavaScript on.
        ActivityBBBStream stream = Robolectric.buildActivity(ActivityBBBStream.class, intent).setup().get();
        WebView webView = (WebView) ((ViewGroup) stream.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        // A reply with success 0 and no result gives the generic toast.
        server.enqueue(new MockResponse().setBody("{\"success\":0}"));
        item(0).findViewById(R.id.tv_start_now).performClick();
        waitFor(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void startsZoomClassFromItsDialog() throws Exception {
        // replace inserts the meeting fields before the closing brace, and the stream JSON holds
        // only that one brace because batch_array uses brackets.
        start(stream(7, "zoom", now + 600, "").replace("}", ",\"meeting_id\":\"111\",\"password\":\"pw\"}"));
        server.takeRequest();
        item(0).findViewById(R.id.tv_start_now).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextInputEditText meetingCode = dialog.findViewById(R.id.etMeetingCode), passCode = dialog.findViewById(R.id.etPassCode);
        // The dialog is prefilled with the stream's meeting id.
        assertEquals("111", meetingCode.getText().toString());
        passCode.setText("");
        dialog.findViewById(R.id.tvSubmit).performClick();
        // An empty passcode is refused in the dialog; no reply is queued yet, so the body check
        // below would fail had a request gone out.
        assertEquals("*required", ((TextInputLayout) dialog.findViewById(R.id.ipPassCode)).getError());

        server.enqueue(new MockResponse().setBody("{\"success\":1}"));
        passCode.setText("pw2");
        dialog.findViewById(R.id.tvSubmit).performClick();
        // The typed passcode pw2 replaces the stored pw.
        assertEquals("/startZoomStream", takeRequest("stream_id=7.0&meeting_id=111&password=pw2&client_user_id=u7&name=Asha%20Rao&client_client_id=c3").getPath());
        Intent intent = waitForStartedActivity();
        assertEquals("Meeting added successfully", ShadowToast.getTextOfLatestToast());
        // The app opens a Zoom join link built from the meeting id and the typed passcode.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://zoom.us/j/111?pwd=pw2", intent.getDataString());
    }

    @Test
    public void startsMeetClassFromALinkOrCode() throws Exception {
        start(stream(8, "meet", now + 600, ""));
        server.takeRequest();
        item(0).findViewById(R.id.tv_start_now).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Submitting an empty code is refused, with an error on the field.
        dialog.findViewById(R.id.tvSubmit).performClick();
        assertEquals("*required", ((TextInputLayout) dialog.findViewById(R.id.ipMeetingCode)).getError());

        server.enqueue(new MockResponse().setBody("{\"success\":1}"));
        ((TextInputEditText) dialog.findViewById(R.id.etMeetingCode)).setText("https://meet.google.com/abc-defg-hij");
        dialog.findViewById(R.id.tvSubmit).performClick();
        // Only the code after the host is sent as meeting_id, while the view intent opens the link
        // as typed.
        takeRequest("stream_id=8.0&meeting_id=abc-defg-hij&client_user_id=u7&name=Asha%20Rao&client_client_id=c3");
        Intent intent = waitForStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://meet.google.com/abc-defg-hij", intent.getDataString());
    }

    @Test
    public void marksStudentAttendance() throws Exception {
        start("");
        server.takeRequest();
        server.enqueue(new MockResponse().setBody("{\"success\":1,\"result\":{}}"));
        ((AdapterLiveClassesNew) recyclerView.getAdapter()).markLiveClassAttendance("jitsi", "5.0");
        // The body follows ApiService's field order, not the (type, id) order of the arguments.
        assertEquals("/addLiveStreamAttendanceOfStudent", takeRequest("client_user_id=u7&stream_id=5.0&type=jitsi").getPath());
    }

    /**
     * The same file name and mode the activity uses, so values written here are the ones it reads.
     */
    private SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Mydata", Context.MODE_PRIVATE);
    }

    /**
     * Builds one stream's JSON: the id is a bare number, so the app sees a Double, the start time
     * is a string, and current_time is the test's now. The batches are inserted raw between the
     * brackets, so callers pass quoted names, or "" for none.
     */
    private String stream(int id, String type, long start, String batches) {
        return "{\"stream_id\":" + id + ",\"stream_type\":\"" + type + "\",\"first_name\":\"Asha\",\"last_name\":\"Rao\",\"topic\":\"Topic " + id
                + "\",\"stream_start_time\":\"" + start + "\",\"current_time\":" + now + ",\"batch_array\":[" + batches + "]}";
    }

    private void start(String streams) throws Exception {
        // The reply must be queued before the activity is built, because onCreate sends the list
        // request at once.
        server.enqueue(new MockResponse().setBody("{\"success\":1,\"result\":{\"streams\":[" + streams + "]}}"));
        // setup creates, starts and resumes the activity and makes it visible.
        controller = Robolectric.buildActivity(ActivityLiveClasses.class).setup();
        activity = controller.get();
        recyclerView = activity.findViewById(R.id.rv_live_classes);
        // The adapter is set in the response callback, so this waits for it, and paths that never
        // set it fail here.
        waitFor(() -> recyclerView.getAdapter() != null);
    }

    private View item(int position) {
        // Runs pending layout and binding so the view holder exists and shows current data, where
        // a position not laid out would give null.
        shadowOf(Looper.getMainLooper()).idle();
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position, int id) {
        return ((TextView) item(position).findViewById(id)).getText().toString();
    }

    private RecordedRequest takeRequest(String body) throws Exception {
        // Blocks until the next request arrives, and requests come back in arrival order.
        RecordedRequest request = server.takeRequest();
        assertEquals(body, request.getBody().readUtf8());
        return request;
    }

    private Intent waitForStartedActivity() throws Exception {
        // A one-element array, since the lambda may capture only effectively final locals;
        // getNextStartedActivity also removes the intent it returns.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private void waitFor(BooleanSupplier condition) throws Exception {
        boolean done = condition.getAsBoolean();
        // Polls up to 400 times at 25 ms, about ten seconds, idling the main looper each time so
        // posted callbacks run, and fails through assertTrue if the condition never holds.
        for (int i = 0; i < 400 && !done; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            done = condition.getAsBoolean();
        }
        assertTrue(done);
    }
}
