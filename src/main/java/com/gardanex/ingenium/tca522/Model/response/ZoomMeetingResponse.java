/*
 * Gson target for the Zoom start reply, holding just the success flag.
 */
package com.gardanex.ingenium.tca522.Model.response;

public class ZoomMeetingResponse {
    private Double success;

    public Double getSuccess() {
        return success;
    }
}
