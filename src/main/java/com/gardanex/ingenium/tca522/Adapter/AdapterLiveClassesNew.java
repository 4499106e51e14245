/*
 * Shows a teacher's scheduled live classes in a RecyclerView and, when the list name is "Live",
 * adds cards for the enabled streaming platforms after the classes. The constructor appends the
 * platform maps to the caller's list and counts them in allowedLivePlatform. onBindViewHolder uses
 * that count to treat the last N rows as platform cards and the rest as class cards. Class rows
 * run countdown timers kept in the timer view's tag, which are cancelled whenever the row is
 * rebound or recycled. The Start button picks a backend call by stream_type and then opens an
 * in-app stream activity or an external meeting link. onCreateViewHolder loads the user fields,
 * apiService and progressDialog that startStream and deleteStream use, so those work only after at
 * least one holder has been created.
 */
package com.gardanex.ingenium.tca522.Adapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.gardanex.ingenium.tca522.Activity.Backend.ApiService;
import com.gardanex.ingenium.tca522.Activity.Backend.RetroClient;
import com.gardanex.ingenium.tca522.Activity.Introduction.ActivityBBBStream;
import com.gardanex.ingenium.tca522.Activity.Introduction.ActivityLiveStream;
import com.gardanex.ingenium.tca522.Activity.Introduction.BaseActivity;
import com.gardanex.ingenium.tca522.Activity.Model.SignUpAfterOtpResponse;
import com.gardanex.ingenium.tca522.Activity.Teacher.ActivitySelectBatchLiveClass;
import com.gardanex.ingenium.tca522.Helper.Utility;
import com.gardanex.ingenium.tca522.Model.response.MeetResponse;
import com.gardanex.ingenium.tca522.Model.response.ZoomMeetingResponse;
import com.gardanex.ingenium.tca522.R;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.webrtc.ContextUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Rows are raw Maps, so every value is read by key and cast, and a missing key or wrong type fails
 * only when that row is bound or its button is pressed.
 */
public class AdapterLiveClassesNew extends RecyclerView.Adapter<AdapterLiveClassesNew.IndexViewHolder> {

    Context context;
    /**
     * The caller's list itself: the constructor appends platform cards to it and deleteStream
     * removes entries from it, so the caller sees both changes.
     */
    ArrayList<Map> video_array;
    private LayoutInflater inflater;
    String name;
    /**
     * Number of platform maps the constructor appended. They are always the last entries of
     * video_array, and onBindViewHolder relies on that to split the list.
     */
    int allowedLivePlatform=0;
    SharedPreferences sharedPreferences;

    /**
     * name must be non-null because equalsIgnoreCase is called on it. Any value other than "Live",
     * in any case, leaves the list unchanged and shows only class cards.
     */
    public AdapterLiveClassesNew(Context context, ArrayList<Map> video_array, String name) {
        this.context = context;
        this.video_array = video_array;
        this.name = name;
        this.sharedPreferences = context.getSharedPreferences("Mydata", Context.MODE_PRIVATE);

        if(name.equalsIgnoreCase("Live")) {
            // Missing flags default to enabled for alpha, beta and zoom and to disabled for meet.
            // Only the exact text "true", in any case, enables a platform.
            String alpha = sharedPreferences.getString("alpha", "true");
            String beta = sharedPreferences.getString("beta", "true");
            String zoom = sharedPreferences.getString("zoom", "true");
            String meet = sharedPreferences.getString("meet", "false");
            // The "id" value is later matched in inflateLivePlatform to choose an image and is
            // passed on to ActivitySelectBatchLiveClass. The colour is resolved to an int here,
            // and inflateLivePlatform casts it back to Integer.
            Map alphaMap = new HashMap();
            alphaMap.put("id", "alpha");
            alphaMap.put("name", "Alpha Live");
            alphaMap.put("description", "Free unlimited live classes with recording, screen sharing & OBS compatibility.");
            alphaMap.put("color", ContextCompat.getColor(context, R.color.alpha));

            Map betaMap = new HashMap();
            betaMap.put("id", "beta");
            betaMap.put("name", "Beta Live");
            betaMap.put("description", "Free unlimited live classes with recording, screen sharing & OBS compatibility.");
            betaMap.put("color", ContextCompat.getColor(context, R.color.beta));

            Map zoomMap = new HashMap();
            zoomMap.put("id", "zoom");
            zoomMap.put("name", "Zoom Live");
            zoomMap.put("description", "Start ZOOM classes right from your own app. No need to share link, users can join directly.");
            zoomMap.put("color", ContextCompat.getColor(context, R.color.zoom));

            Map meetMap = new HashMap();
            meetMap.put("id", "meet");
            meetMap.put("name", "Google meet");
            meetMap.put("description", "Here you can find all the stuffs pre-loaded for you from Ingenium.");
            meetMap.put("color", ContextCompat.getColor(context, R.color.meet));

            // The order of these checks sets the on-screen order: alpha, beta, zoom, meet. For
            // example, alpha and zoom set to "true" and beta set to "false" with meet missing
            // appends two cards and leaves allowedLivePlatform at 2.
            if (alpha.equalsIgnoreCase("true")) {
                video_array.add(alphaMap);
                allowedLivePlatform = allowedLivePlatform+1;
            }

            if (beta.equalsIgnoreCase("true")) {
                video_array.add(betaMap);
                allowedLivePlatform = allowedLivePlatform+1;
            }

            if (zoom.equalsIgnoreCase("true")) {
                video_array.add(zoomMap);
                allowedLivePlatform = allowedLivePlatform+1;
            }

            if (meet.equalsIgnoreCase("true")) {
                video_array.add(meetMap);
                allowedLivePlatform = allowedLivePlatform+1;
            }
        }

        inflater = LayoutInflater.from(context);
    }

    @Override
    public IndexViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // Both card variants live in one layout. Binding shows one and hides the other instead of
        // using separate view types.
        View view = inflater.inflate(R.layout.card_view_live_class, parent, false);

        final IndexViewHolder holder = new IndexViewHolder(view);

        // Runs each time a holder is created, so these shared fields are reloaded and a new
        // ProgressDialog replaces the previous one. A missing key yields the key name itself as
        // the value.
        sharedPreferences = context.getSharedPreferences("Mydata", Context.MODE_PRIVATE);
        client_user_id = sharedPreferences.getString("client_user_id", "client_user_id");
        client_client_id = sharedPreferences.getString("client_client_id", "client_client_id");
        first_name = sharedPreferences.getString("first_name", "first_name");
        last_name = sharedPreferences.getString("last_name", "last_name");
        contact = sharedPreferences.getString("contact", "contact");
        retroClient = new RetroClient();
        // This apiService is the field that startStream uses. deleteStream and the Zoom and Meet
        // helpers build their own instance.
        apiService = retroClient.getApiService(context);
        progressDialog = new ProgressDialog(context);

        return holder;
    }

    @Override
    public void onBindViewHolder(final IndexViewHolder holder, final int position) {
        // The map is captured by the listeners set below, so a click acts on the map bound here
        // even after the list changes.
        final Map map = video_array.get(position);
        int size = video_array.size();
        // Cancels any countdown left on this holder from its previous class before a new one may
        // be started. Without this, two timers could write into the same TextView.
        onViewRecycled(holder);

        if(name.equalsIgnoreCase("Live")) {
            // Example: 3 classes plus 2 enabled platforms gives size 5 and allowedLivePlatform 2.
            // Positions 3 and 4 become platform cards and positions 0 to 2 become class cards.
            if (position >= (size - allowedLivePlatform)) {
                // inflate live platform
                inflateLivePlatform(holder, map);
            } else {
                //inflate live class
                inflateLiveClass(holder, map);
            }
        }
        else{
            //inflate live class
            inflateLiveClass(holder, map);
        }

    }


    /**
     * Expects the keys first_name, last_name, topic, stream_start_time (a numeric string of whole
     * seconds), current_time (a Double in the same seconds scale) and batch_array (a list of batch
     * names).
     */
    public void inflateLiveClass(final IndexViewHolder holder, final Map object){
        holder.cv_live_class.setVisibility(View.VISIBLE);
        holder.cv_live_platform.setVisibility(View.GONE);

        holder.tv_teacher_name.setText("by "+(String) object.get("first_name")+" "+(String) object.get("last_name"));
        holder.tv_topic.setText((String) object.get("topic"));
        // stream_start_time is parsed twice: as a double for the countdown arithmetic and as a
        // long for the date text. Long.parseLong throws if the string has a fraction part.
        Double stream_start_time = Double.parseDouble((String) Objects.requireNonNull(object.get("stream_start_time")));
        Double current_time = (Double) object.get("current_time");

        // The cast requires the adapter to be created with a BaseActivity context. Any other
        // Context fails here with ClassCastException.
        String date = ((BaseActivity)context).getDateOnly(Long.parseLong((String) object.get("stream_start_time")));
        String time = ((BaseActivity)context).getTimeOnly(Long.parseLong((String) object.get("stream_start_time")));

        holder.tv_time.setText("Starts @ "+time+" on "+date);
        //start button is shown from 15 minutes before the live class starts
        double difference = (stream_start_time - current_time);
        if(difference > 15*60) {
            holder.tv_time.setVisibility(View.VISIBLE);
            holder.tv_start_now.setVisibility(View.GONE);
        }
        else {
            holder.tv_time.setVisibility(View.GONE);
            holder.tv_start_now.setVisibility(View.VISIBLE);
        }

        // Bands of the difference in seconds: above 900 and below 86400 shows an hour:minute
        // countdown, between 0 and 900 shows minute:second, and negative shows a waiting note.
        // Everything else, meaning 86400 or more or exactly 0 or exactly 900, hides the timer and
        // shows the live_class image.
        if(difference < 24*60*60 && difference > 15*60){
            //show hours and minutes
            holder.tv_timer.setVisibility(View.VISIBLE);
            // The cast applies before the multiplication, so fractional seconds are dropped first.
            // For example, 3600.7 seconds becomes 3600, which becomes 3,600,000 ms.
            setCountdownTimerHourAndMinute((long)(stream_start_time - current_time)*1000, holder.tv_timer,holder.tv_time,holder.tv_start_now);
            holder.iv_feature.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_smartwatch1));
        }
        else if(difference < 15*60 && difference > 0){
            //show minutes and seconds
            holder.tv_timer.setVisibility(View.VISIBLE);
            // Same truncation as above. For example, 599.9 seconds starts a 599,000 ms countdown.
            setCountdownTimerMinuteAndSeconds((long)(stream_start_time - current_time)*1000, holder.tv_timer);
            holder.iv_feature.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_smartwatch1));
        }
        else if (difference < 0){
            //waiting for instructor to start class
            holder.tv_timer.setVisibility(View.VISIBLE);
            holder.tv_timer.setText("Waiting\nto start...");
            // The text size is set but never reset, so a recycled row that later shows a countdown
            // keeps size 10 unless the layout resets it elsewhere.
            holder.tv_timer.setTextSize(10);
            holder.iv_feature.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_smartwatch1));
        }
        else{
            //do not show
            holder.tv_timer.setVisibility(View.GONE);
            holder.iv_feature.setImageDrawable(context.getResources().getDrawable(R.drawable.live_class));
        }

        // An empty batch list matches neither branch, so tv_batches keeps whatever text it already
        // had.
        ArrayList<String> array = (ArrayList) object.get("batch_array");
        int size = array.size();
        if(size==1){
            holder.tv_batches.setText("with "+array.get(0));
        }
        else if(size>=2){
            // Example: ["A", "B", "C"] gives "with A and 2 others."
            holder.tv_batches.setText("with "+array.get(0)+ " and "+ (size-1) +" others.");

            holder.tv_batches.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        //delete stream anytime
        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete is available whatever the class's timing band.
                deleteStream(object);

            }
        });

        //start stream
        holder.tv_start_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Start button is visible only when the class is 15 minutes or less away or
                // already due, but the listener is attached in every case.
                startStream(object);

            }
        });
    }

    /**
     * Expects the keys id, name, description and color as built in the constructor. An id outside
     * the four known values leaves the previous image in place.
     */
    public void inflateLivePlatform(final IndexViewHolder holder, final Map object){
        holder.cv_live_class.setVisibility(View.GONE);
        holder.cv_live_platform.setVisibility(View.VISIBLE);

        holder.tv_platform_name.setText((String) object.get("name"));
        holder.tv_platform_description.setText((String) object.get("description"));
        // The colour was stored as an int by ContextCompat.getColor, so this unboxing cast works
        // only for maps built by the constructor.
        holder.tv_platform_name.setTextColor((Integer) object.get("color"));
        holder.tv_platform_description.setTextColor((Integer) object.get("color"));

        if (((String) object.get("id")).equalsIgnoreCase("alpha")) {
            holder.iv_platform_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.alpha));
        }
        else if (((String) object.get("id")).equalsIgnoreCase("beta")) {
            holder.iv_platform_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.beta));
        }
        else if (((String) object.get("id")).equalsIgnoreCase("zoom")) {
            holder.iv_platform_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.zoom));
        }
        else if (((String) object.get("id")).equalsIgnoreCase("meet")) {
            holder.iv_platform_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.meet));
        }

        //select batches for a new live class on this platform
        holder.cv_live_platform.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ActivitySelectBatchLiveClass.class);
                intent.putExtra("id", (String) object.get("id"));
                // FLAG_ACTIVITY_NEW_TASK allows starting from a Context that may not be an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    //to delete the stream
    ProgressDialog progressDialog;
    /**
     * The progress dialog is shown before the connectivity check, so the offline branch has to
     * dismiss it too. It must be created in onCreateViewHolder before this runs.
     */
    public void deleteStream(final Map stream){
        progressDialog.setMessage("Deleting stream...");
        progressDialog.show();

        ApiService apiService = new RetroClient().getApiService(context);

        if(Utility.isNetworkConnectedSimple(context)) {
            // stream_id is stored as a Double, so String.valueOf sends it with a decimal part. For
            // example, 42.0 is sent as "42.0".
            Call<SignUpAfterOtpResponse> call = apiService.deleteLiveStreamLatest(String.valueOf((Double) stream.get("stream_id")), (String) stream.get("stream_type"));
            call.enqueue(new Callback<SignUpAfterOtpResponse>() {
                @Override
                public void onResponse(Call<SignUpAfterOtpResponse> call, Response<SignUpAfterOtpResponse> response) {

                    // Success means a body whose success value equals 1. Any other response closes
                    // the dialog without a message.
                    if (response.body() != null && response.body().getSuccess() == 1) {
                        Toast.makeText(context,"Live stream deleted.",Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                        // remove(Object) drops the first map equal to this one. Because platform
                        // cards are never removed, they stay at the tail and the size minus
                        // allowedLivePlatform split in onBindViewHolder still holds.
                        video_array.remove(stream);
                        notifyDataSetChanged();
                    } else {
                        progressDialog.dismiss();
                    }
                }


                @Override
                public void onFailure(Call<SignUpAfterOtpResponse> call, Throwable t) {
                    // A transport failure, such as no connection or an unreadable response, ends
                    // here and shows the generic failure text.
                    t.printStackTrace();
                    Utility.showToast(context,context.getResources().getString(R.string.generic_failure_msg));
                    progressDialog.dismiss();
                }
            });
        }
        else {
            progressDialog.dismiss();
            Utility.showToast(context,context.getResources().getString(R.string.network_error_generic_msg));
        }
    }

    /**
     * Filled in onCreateViewHolder from the "Mydata" preferences. They are read by startStream and
     * the Zoom and Meet helpers, which take no user data of their own.
     */
    String client_user_id,client_client_id,first_name,last_name,contact;
    RetroClient retroClient;
    ApiService apiService;
    /**
     * Set before the jitsi request and read back inside its async callback, so the value in use is
     * whatever was assigned last.
     */
    String roomName;

    /**
     * Chooses the flow by stream_type: "jitsi" and "big_blue_button" call the backend and open an
     * in-app screen, while "zoom" and "meet" first ask for meeting details in a dialog. Any other
     * type does nothing, and a null type throws.
     */
    public void startStream(final Map stream){

        String type = (String) stream.get("stream_type");

        if (type.equalsIgnoreCase("jitsi")) {

            progressDialog.setMessage("Starting live stream...");
            progressDialog.show();

            // Room name is the current epoch seconds followed by the client and user ids with dots
            // removed. For example, seconds 1000, client "1.0" and user "7.0" give "10001070".
            roomName = Long.valueOf(System.currentTimeMillis() / 1000).toString() + client_client_id.replace(".", "") + client_user_id.replace(".", "");
            Call<SignUpAfterOtpResponse> call = apiService.startAlphaStream(roomName, String.valueOf((Double) stream.get("stream_id")), client_user_id, first_name + " " + last_name, contact, client_client_id);
            call.enqueue(new Callback<SignUpAfterOtpResponse>() {
                @Override
                public void onResponse(Call<SignUpAfterOtpResponse> call, Response<SignUpAfterOtpResponse> response) {
                    // Dismissed first so that every outcome below, success or not, clears the
                    // dialog.
                    progressDialog.dismiss();

                    if (response.body() != null && response.body().getSuccess() == 1) {
                        Toast.makeText(context, "Stream started successfully", Toast.LENGTH_SHORT).show();

                        String serverUrl = (String) response.body().getResult().get("server_url");
                        String user_auth = (String) response.body().getResult().get("user_auth");
                        String token = (String) response.body().getResult().get("jwt_token");
                        Intent intent;

                        // Only "sdk" opens the SDK screen with separate room, server and token
                        // extras. Any other value, including the missing-key default, opens
                        // ActivityBBBStream with one fully built URL instead.
                        String alpha_method = sharedPreferences.getString("alpha_method", "alpha_method");
                        if (alpha_method.equalsIgnoreCase("sdk")) {
                            intent = new Intent(context, ActivityLiveStream.class);
                            intent.putExtra("roomName", roomName);
                            intent.putExtra("serverUrl",serverUrl);
                            intent.putExtra("userType", "Teacher");
                            intent.putExtra("user_auth", user_auth);
                            // user_auth must be present in the result because equalsIgnoreCase is
                            // called on it. Only "true" adds the JWT token.
                            if (user_auth.equalsIgnoreCase("true")) {
                                intent.putExtra("token", token);
                            }

                        } else{
                            intent = new Intent(context, ActivityBBBStream.class);
                            //tokenUrl for user_auth=true and url for user_auth=false
                            if (user_auth.equalsIgnoreCase("true"))
                                serverUrl = serverUrl +"/"+roomName+"?jwt="+ token;
                            else
                                serverUrl = serverUrl +"/"+roomName+"#userInfo.displayName=\""+first_name+" "+last_name+"\"&config.remoteVideoMenu.disableKick=true&config.disableDeepLinking=true&config.prejoinPageEnabled=false";
                            intent.putExtra("type", "jitsi");
                            intent.putExtra("serverUrl", serverUrl);

                        }
                        // Reached only when success equals 1. Any other response shows a generic
                        // toast through the application context.
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(ContextUtils.getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<SignUpAfterOtpResponse> call, Throwable t) {
                    progressDialog.dismiss();
                    Toast.makeText(ContextUtils.getApplicationContext(), "API Failure", Toast.LENGTH_SHORT).show();
                }
            });

        }
        else if (type.equalsIgnoreCase("big_blue_button")) {

            progressDialog.setMessage("Starting live stream...");
            progressDialog.show();

            Call<SignUpAfterOtpResponse> call = apiService.startBetaStream(String.valueOf((Double)stream.get("stream_id")),client_user_id,client_client_id);
            call.enqueue(new Callback<SignUpAfterOtpResponse>() {
                @Override
                public void onResponse(Call<SignUpAfterOtpResponse> call, Response<SignUpAfterOtpResponse> response) {
                    progressDialog.dismiss();
                    // Guards the result reads below. A body present without a result map also
                    // counts as failure.
                    if (response.body() == null || response.body().getResult() == null) {
                        Toast.makeText(ContextUtils.getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The status is checked only after the join URL has been built, so a non-1
                    // status still computes the checksum before showing the error.
                    Double status = response.body().getSuccess();
                    String meetingId = (String) response.body().getResult().get("meeting_id");
                    String attendeePW = (String) response.body().getResult().get("attendee_password");
                    String moderatorPW = (String) response.body().getResult().get("moderator_password");
                    String bbbUrl = (String) response.body().getResult().get("meeting_url");
                    String key = (String) response.body().getResult().get("secret");

                    String name = first_name+" "+last_name;
                    // Spaces are encoded the same way in the hashed string and in the URL, so both
                    // carry an identical query. For example, "Ana Ray" becomes "Ana%20Ray".
                    name = name.replace(" ", "%20");
                    // The checksum input is the call name "join", then the query string, then the
                    // shared secret, with no separators, which is the BigBlueButton API checksum
                    // scheme. The query in the final URL must stay byte-identical to the one
                    // hashed here, including parameter order.
                    String data = "joinfullName=" + name + "&meetingID=" + meetingId + "&userID=" + client_user_id
                            + "&password=" + moderatorPW + "&allowStartStopRecording=true&redirect=true" +
                            key;

                    try {
                        //SHA1 checksum of data string
                        String checkSum = SHA1(data);

                        //final url
                        bbbUrl = bbbUrl + "bigbluebutton/api/join?fullName=" + name + "&meetingID=" + meetingId + "&userID=" + client_user_id
                                + "&password=" + moderatorPW + "&allowStartStopRecording=true&redirect=true&checksum=" + checkSum;

                        if (status == 1) {
                            Intent intent = new Intent(context, ActivityBBBStream.class);
                            intent.putExtra("serverUrl", bbbUrl);
                            intent.putExtra("type", "bbb");
                            context.startActivity(intent);

                        } else {
                            Toast.makeText(ContextUtils.getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Call<SignUpAfterOtpResponse> call, Throwable t) {
                    progressDialog.dismiss();
                    Toast.makeText(ContextUtils.getApplicationContext(),"API Failure",Toast.LENGTH_SHORT).show();
                }
            });
        }
        else if(type.equalsIgnoreCase("zoom")){
            // Zoom and Meet do not call the backend until the teacher confirms meeting details in
            // a dialog.
            openDialog(stream);
        }
        else if(type.equalsIgnoreCase("meet")){
            openGoogleMeetDialog(stream);
        }
    }

    /**
     * Prefills the stored meeting id and password when non-empty. Any exception while building the
     * dialog is printed and no dialog appears.
     */
    private void openDialog(final Map stream) {
        String meetingId = (String) stream.get("meeting_id");
        String passId = (String) stream.get("password");

        try {
            final Dialog dialog = new Dialog(context, R.style.DialogCustomThemeNew);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_zoom);
            final TextInputEditText etMeetingCode = dialog.findViewById(R.id.etMeetingCode);
            final TextInputEditText etPassCode = dialog.findViewById(R.id.etPassCode);
            if (meetingId != null && !meetingId.equalsIgnoreCase("")) {
                etMeetingCode.setText(meetingId);
            }
            if (passId != null && !passId.equalsIgnoreCase("")) {
                etPassCode.setText(passId);
            }
            final TextInputLayout ipPassCode, ipMeetingCode;

            ipPassCode = dialog.findViewById(R.id.ipPassCode);
            ipMeetingCode = dialog.findViewById(R.id.ipMeetingCode);

            final AppCompatTextView tvSubmit, tvCancel;
            tvSubmit = dialog.findViewById(R.id.tvSubmit);
            tvCancel = dialog.findViewById(R.id.tvCancel);
            final ProgressBar mPbLoad;
            mPbLoad = dialog.findViewById(R.id.pbLoad);

            etMeetingCode.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Clears the field error on the first edit, so "*required" disappears as soon
                    // as the teacher types.
                    ipMeetingCode.setErrorEnabled(false);
                    ipMeetingCode.setError(null);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            etPassCode.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    ipPassCode.setErrorEnabled(false);
                    ipPassCode.setError(null);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            tvCancel.setOnClickListener(view -> dialog.dismiss());
            tvSubmit.setOnClickListener(view -> {
                // Checks the meeting code first, then the passcode, so only one required-field
                // error shows at a time.
                if ((etMeetingCode.getText().toString()).length() == 0) {
                    ipMeetingCode.setErrorEnabled(true);
                    ipMeetingCode.setError("*required");

                } else if ((etPassCode.getText().toString()).length() == 0) {
                    ipPassCode.setErrorEnabled(true);
                    ipPassCode.setError("*required");
                } else {
                    // The dialog closes before the request starts, so progress is shown by
                    // progressDialog rather than by the dialog's own progress bar.
                    dialog.dismiss();
                    saveMeetingDetails(stream, mPbLoad, etMeetingCode.getText().toString(), etPassCode.getText().toString(), dialog);
                }
            });
            dialog.show();

            dialog.setOnDismissListener(dialogInterface -> {
            });
            dialog.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void saveMeetingDetails(final Map stream, final ProgressBar pbLoad, String meetingId, String passwordId, Dialog dialog) {
        if (Utility.isNetworkConnectedSimple(context)) {
            ApiService apiService = new RetroClient().getApiService(context);
            progressDialog.setMessage("Starting live stream...");
            progressDialog.show();

            Call<ZoomMeetingResponse> call = apiService.startZoomStream(String.valueOf((Double) stream.get("stream_id")), meetingId, passwordId, client_user_id,first_name+" "+last_name,client_client_id);
            call.enqueue(new Callback<ZoomMeetingResponse>() {
                @Override
                public void onResponse(Call<ZoomMeetingResponse> call, Response<ZoomMeetingResponse> response) {
                    progressDialog.dismiss();
                    pbLoad.setVisibility(View.GONE);
                    dialog.dismiss();
                    // An HTTP error status or an empty body shows "No Data Found".
                    if (response.isSuccessful() && response.body() != null) {
                        if (response.body().getSuccess() == 1) {
                            Toast.makeText(context, "Meeting added successfully", Toast.LENGTH_SHORT).show();
                            //redirect to zoom application(live class starts now)
                            Uri uri = Uri.parse("https://zoom.us/j/" + meetingId + "?pwd=" + passwordId);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            context.startActivity(intent);
                        }
                    } else {
                        Utility.showToast(context, "No Data Found");
                    }
                }

                @Override
                public void onFailure(Call<ZoomMeetingResponse> call, Throwable t) {
                    t.printStackTrace();
                    dialog.dismiss();
                    pbLoad.setVisibility(View.GONE);
                    progressDialog.dismiss();
                    Utility.showToast(context, context.getResources().getString(R.string.generic_failure_msg));
                }
            });
        } else {
            // progressDialog is shown only inside the online branch, so this path only needs to
            // dismiss the dialog and report being offline.
            dialog.dismiss();
            Utility.showToast(context, context.getResources().getString(R.string.network_error_generic_msg));
        }
    }

    /**
     * Unlike the Zoom flow, this dialog stays open while the request runs and shows its own
     * progress bar, and there is no prefill from the stream.
     */
    private void openGoogleMeetDialog(final Map stream) {
        final Dialog dialog = new Dialog(context, R.style.DialogCustomThemeNew);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_meet);
        final TextInputEditText etMeetingCode = dialog.findViewById(R.id.etMeetingCode);
        final TextInputLayout ipMeetingCode = dialog.findViewById(R.id.ipMeetingCode);
        final AppCompatTextView tvSubmit, tvCancel;
        tvSubmit = dialog.findViewById(R.id.tvSubmit);
        tvCancel = dialog.findViewById(R.id.tvCancel);
        final ProgressBar mPbLoad;
        mPbLoad = dialog.findViewById(R.id.pbLoad);

        etMeetingCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ipMeetingCode.setErrorEnabled(false);
                ipMeetingCode.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        tvCancel.setOnClickListener(view -> dialog.dismiss());
        tvSubmit.setOnClickListener(view -> {
            if ((etMeetingCode.getText().toString()).length() == 0) {
                ipMeetingCode.setErrorEnabled(true);
                ipMeetingCode.setError("*required");

            } else {
                // The dialog is left open here. saveGoogleMeetDetails dismisses it when the
                // request ends or when the device is offline.
                saveGoogleMeetDetails(stream, mPbLoad, etMeetingCode.getText().toString(), dialog);
            }
        });
        dialog.show();

        dialog.setOnDismissListener(dialogInterface -> {
        });
        dialog.setCanceledOnTouchOutside(false);

    }

    private void saveGoogleMeetDetails(final Map stream, final ProgressBar pbLoad, String meetingId, Dialog dialog) {
        if (Utility.isNetworkConnectedSimple(context)) {
            // The dialog's progress bar marks the request in place of progressDialog.
            pbLoad.setVisibility(View.VISIBLE);
            ApiService apiService = new RetroClient().getApiService(context);

            //keep only the meeting code when a full meet link was entered
            if(meetingId.contains("meet.google.com/")){
                meetingId = meetingId.substring(meetingId.lastIndexOf('/')+1);
            }

            // A copy assigned once, so the anonymous callback can capture it, because meetingId is
            // reassigned above.
            String finalMeetingId = meetingId;
            Call<MeetResponse> call = apiService.startGoogleStream(String.valueOf((Double) stream.get("stream_id")), meetingId, client_user_id, first_name+" "+last_name,client_client_id);
            call.enqueue(new Callback<MeetResponse>() {
                @Override
                public void onResponse(Call<MeetResponse> call, Response<MeetResponse> response) {
                    pbLoad.setVisibility(View.GONE);
                    dialog.dismiss();
                    if (response.isSuccessful() && response.body() != null) {
                        if (response.body().getSuccess() == 1) {
                            Toast.makeText(context, "Meeting added successfully", Toast.LENGTH_SHORT).show();
                            //redirect to google meet(live class starts now)
                            Uri uri = Uri.parse("https://meet.google.com/" + finalMeetingId);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            context.startActivity(intent);
                        }
                    } else {
                        Utility.showToast(context, "No Data Found");
                    }
                }

                @Override
                public void onFailure(Call<MeetResponse> call, Throwable t) {
                    t.printStackTrace();
                    dialog.dismiss();
                    pbLoad.setVisibility(View.GONE);
                    Utility.showToast(context, context.getResources().getString(R.string.generic_failure_msg));
                }
            });
        } else {
            dialog.dismiss();
            Utility.showToast(context, context.getResources().getString(R.string.network_error_generic_msg));
        }
    }

    /**
     * Returns the SHA-1 digest of the ISO-8859-1 bytes of s as 40 lowercase hex characters. Both
     * exceptions are checked and propagate to the caller.
     */
    public static String SHA1(String s) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest m = MessageDigest.getInstance("SHA-1");
        byte[] textBytes = s.getBytes("iso-8859-1");
        m.update(textBytes, 0, textBytes.length);
        return convertToHex(m.digest());
    }

    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte aData : data) {
            // The 0x0F mask is needed because a byte is sign-extended to int first. For example,
            // byte -1 shifted by >>>4 gives 0x0FFFFFFF, and the mask brings it to 15, which prints
            // as 'f'.
            int halfbyte = (aData >>> 4) & 0x0F;
            int two_halfs = 0;
            // Runs exactly twice per byte, high nibble first and then low. For example, 0x3F
            // appends "3f" and 0x0A appends "0a".
            do {
                buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
                halfbyte = aData & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    /**
     * The timer is stored in the view's tag so onViewRecycled can find and cancel it, and it ticks
     * once per second. For example, 5,400,000 ms shows "01:30 hrs left".
     */
    public void setCountdownTimerHourAndMinute(long time, final TextView textView, final TextView tv_time, final TextView tv_start_now) {

        textView.setTag(new CountDownTimer(time, 1000) {

            public void onTick(long millisUntilFinished) {

                // Once under 15 minutes, the same timer switches the row to the Start button and
                // to minute:second format. For example, 600,000 ms shows "10:00 min left".
                if(millisUntilFinished < 15 * 60 * 1000) {
                    tv_time.setVisibility(View.GONE);
                    tv_start_now.setVisibility(View.VISIBLE);

                    String hms = String.format(Locale.getDefault(), "%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60, TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60);

                    textView.setText(hms + "\n" + "min left");
                }
                else{

                    // The hours value is taken modulo 60. Callers start this timer only for
                    // differences under 24 hours.
                    String hms = String.format(Locale.getDefault(), "%02d:%02d",
                                TimeUnit.MILLISECONDS.toHours(millisUntilFinished) % 60,
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60);

                    textView.setText(hms + "\n" + "hrs left");

                }

            }

            public void onFinish() {
                // Called when the countdown reaches zero, giving the same waiting text that
                // inflateLiveClass sets for classes already due.
                textView.setText("Waiting\nto start...");
                textView.setTextSize(10);
            }
        }.start());
    }

    /**
     * Used for classes already inside the 15-minute window. For example, 90,000 ms shows "01:30
     * min left" and counts down each second.
     */
    public void setCountdownTimerMinuteAndSeconds(long time, final TextView textView) {

        textView.setTag(new CountDownTimer(time, 1000) {

            public void onTick(long millisUntilFinished) {

                String hms = String.format(Locale.getDefault(), "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60, TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60);

                textView.setText(hms + "\n" + "min left");


            }

            public void onFinish() {
                textView.setText("Waiting\nto start...");
                textView.setTextSize(10);
            }
        }.start());
    }

    /**
     * Sends the attendance request without waiting for the outcome, and both callbacks ignore the
     * result. It reads the user id from preferences itself, so it does not depend on
     * onCreateViewHolder having run.
     */
    public void markLiveClassAttendance(String type, String stream_id){
        RetroClient retroClient = new RetroClient();
        ApiService apiService = retroClient.getApiService(context);
        SharedPreferences sharedPreferences = context.getSharedPreferences("Mydata", Context.MODE_PRIVATE);
        String client_user_id = sharedPreferences.getString("client_user_id", "client_user_id");

        Call<SignUpAfterOtpResponse> call = apiService.addLiveStreamAttendanceOfStudent(client_user_id,stream_id,type);
        call.enqueue(new Callback<SignUpAfterOtpResponse>() {
            @Override
            public void onResponse(Call<SignUpAfterOtpResponse> call, Response<SignUpAfterOtpResponse> response) {

            }

            @Override
            public void onFailure(Call<SignUpAfterOtpResponse> call, Throwable t) {

            }
        });
    }

    //a row that is rebound or recycled stops the countdown of its last class
    @Override
    public void onViewRecycled(IndexViewHolder holder) {
        // The tag is not cleared after cancelling, so later calls cancel the same timer again
        // until a new one replaces it.
        if (holder.tv_timer.getTag() != null) {
            ((CountDownTimer) holder.tv_timer.getTag()).cancel();
        }
    }

    @Override
    public int getItemCount() {
        return video_array.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they follow a row's place in the list rather than the stream it
        // shows.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position as the view type makes every row its own type. RecyclerView pools
        // holders per type, so a holder is reused only at the same position.
        return position;
    }

    /**
     * Holds the views of both card variants. The bind methods toggle cv_live_class and
     * cv_live_platform to show one of them.
     */
    public class IndexViewHolder extends RecyclerView.ViewHolder {
        TextView tv_teacher_name,tv_topic, tv_time, tv_start_now,tv_rejoin,tv_timer,tv_batches;
        ImageView iv_delete,iv_feature;


        CardView cv_live_class, cv_live_platform;
        TextView tv_platform_name, tv_platform_description;
        ImageView iv_platform_image;

        public IndexViewHolder(View v) {
            super(v);

            tv_teacher_name = v.findViewById(R.id.tv_teacher_name);
            tv_batches = v.findViewById(R.id.tv_batches);
            tv_topic = v.findViewById(R.id.tv_topic);
            tv_time = v.findViewById(R.id.tv_time);
            tv_start_now = v.findViewById(R.id.tv_start_now);
            tv_rejoin = v.findViewById(R.id.tv_rejoin);
            tv_timer = v.findViewById(R.id.tv_timer);
            iv_delete = v.findViewById(R.id.iv_delete);
            iv_feature = v.findViewById(R.id.iv_feature);

            cv_live_platform = v.findViewById(R.id.cv_live_platform);
            cv_live_class = v.findViewById(R.id.cv_live_class);
            tv_platform_name = v.findViewById(R.id.tv_platform_name);
            tv_platform_description = v.findViewById(R.id.tv_platform_description);
            iv_platform_image = v.findViewById(R.id.iv_platform_image);

        }
    }


}
