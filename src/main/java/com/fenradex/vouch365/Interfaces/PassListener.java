package com.fenradex.vouch365.Interfaces;

/**
 * Told by BrandDialog when the member chose "GET THIS VOUCHER".
 */
public interface PassListener {
    void onPassSuccess();
}
