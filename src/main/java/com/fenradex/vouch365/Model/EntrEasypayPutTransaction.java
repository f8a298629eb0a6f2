/*
 * Reply to EpayPutTransData; only the status flag is mapped.
 */
package com.fenradex.vouch365.Model;

public class EntrEasypayPutTransaction {

    private boolean status;

    public boolean isStatus() {
        return status;
    }
}
