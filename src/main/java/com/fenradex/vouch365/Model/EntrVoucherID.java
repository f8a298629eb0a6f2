/*
 * A bare reply holder that carries only a success flag and nothing else.
 */
package com.fenradex.vouch365.Model;

public class EntrVoucherID {

    private boolean status;

    public boolean isStatus() {
        return status;
    }
}
