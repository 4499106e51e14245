/*
 * Stand-in for the Jitsi Meet SDK's JitsiMeetConferenceOptions, which no registry here serves:
 * the server, room and token that JitsiMeetActivity.join is given.
 */
package org.jitsi.meet.sdk;

import java.net.URL;

public class JitsiMeetConferenceOptions {
    URL serverURL;
    String room;
    String token;

    public static class Builder {
        private final JitsiMeetConferenceOptions options = new JitsiMeetConferenceOptions();

        public Builder setServerURL(URL serverURL) {
            options.serverURL = serverURL;
            return this;
        }

        public Builder setRoom(String room) {
            options.room = room;
            return this;
        }

        public Builder setToken(String token) {
            options.token = token;
            return this;
        }

        public JitsiMeetConferenceOptions build() {
            return options;
        }
    }
}
