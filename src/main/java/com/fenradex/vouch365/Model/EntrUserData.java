/*
 * A bare reply holder: only a success flag and a message, with no data.
 */
package com.fenradex.vouch365.Model;

public class EntrUserData {

    private boolean status;
    private String message;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
