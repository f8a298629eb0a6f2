package com.fenradex.vouch365.Interfaces;

/**
 * Receives the codes of a scanned voucher: vendor, voucher, premium key, savings and membership.
 */
public interface QRSharedCallback {
    void Callback(int Mcode, int Dcode, int Pcode, int Scode, int membership_ID);
}
