/*
 * Gson target for most replies: a numeric success flag, compared against 1, and an untyped result
 * map.
 */
package com.gardanex.ingenium.tca522.Activity.Model;

import java.util.Map;

public class SignUpAfterOtpResponse {
    private Double success;
    private Map result;

    public Double getSuccess() {
        return success;
    }

    public Map getResult() {
        return result;
    }
}
