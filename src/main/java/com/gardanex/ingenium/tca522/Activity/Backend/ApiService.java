/*
 * Declares the backend calls as Retrofit form-encoded POSTs, each sent to its method name under
 * the base URL: listing a teacher's live streams, deleting one, starting one on one of four
 * platforms and recording a student's attendance. Every method returns an unstarted Call, which
 * the caller must enqueue or execute. Fields go into the body in parameter order, as the tests'
 * expected bodies show. Gson decodes replies into SignUpAfterOtpResponse, or into
 * ZoomMeetingResponse and MeetResponse, which carry just the success flag.
 */
package com.gardanex.ingenium.tca522.Activity.Backend;

import com.gardanex.ingenium.tca522.Activity.Model.SignUpAfterOtpResponse;
import com.gardanex.ingenium.tca522.Model.response.MeetResponse;
import com.gardanex.ingenium.tca522.Model.response.ZoomMeetingResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiService {

    @FormUrlEncoded
    @POST("getLiveStreams")
    Call<SignUpAfterOtpResponse> getLiveStreams(@Field("client_user_id") String client_user_id, @Field("client_client_id") String client_client_id);

    /**
     * The tests pass ids taken from the list reply, where Gson decodes numbers in an untyped map
     * as Double, so id 12 goes out as 12.0.
     */
    @FormUrlEncoded
    @POST("deleteLiveStreamLatest")
    Call<SignUpAfterOtpResponse> deleteLiveStreamLatest(@Field("stream_id") String stream_id, @Field("stream_type") String stream_type);

    /**
     * The tests expect room_name to be digits followed by the client id and then the user id.
     */
    @FormUrlEncoded
    @POST("startAlphaStream")
    Call<SignUpAfterOtpResponse> startAlphaStream(@Field("room_name") String room_name, @Field("stream_id") String stream_id, @Field("client_user_id") String client_user_id,
                                                  @Field("name") String name, @Field("contact") String contact, @Field("client_client_id") String client_client_id);

    @FormUrlEncoded
    @POST("startBetaStream")
    Call<SignUpAfterOtpResponse> startBetaStream(@Field("stream_id") String stream_id, @Field("client_user_id") String client_user_id, @Field("client_client_id") String client_client_id);

    @FormUrlEncoded
    @POST("startZoomStream")
    Call<ZoomMeetingResponse> startZoomStream(@Field("stream_id") String stream_id, @Field("meeting_id") String meeting_id, @Field("password") String password,
                                              @Field("client_user_id") String client_user_id, @Field("name") String name, @Field("client_client_id") String client_client_id);

    @FormUrlEncoded
    @POST("startGoogleStream")
    Call<MeetResponse> startGoogleStream(@Field("stream_id") String stream_id, @Field("meeting_id") String meeting_id, @Field("client_user_id") String client_user_id,
                                         @Field("name") String name, @Field("client_client_id") String client_client_id);

    @FormUrlEncoded
    @POST("addLiveStreamAttendanceOfStudent")
    Call<SignUpAfterOtpResponse> addLiveStreamAttendanceOfStudent(@Field("client_user_id") String client_user_id, @Field("stream_id") String stream_id, @Field("type") String type);
}
