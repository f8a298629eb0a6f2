/*
 * Gson model of the geteasypay reply. Every field is a String, amounts and timestamps included, so
 * any arithmetic or date handling needs explicit parsing by the caller. Unlike most models here,
 * it has no status flag.
 */
package com.fenradex.vouch365.Model;

// Easypay order status.
public class EntrEasypayData {

    private String description;
    private String transaction_status;
    private String store_id;
    private String store_name;
    private String msisdn;
    private String transaction_id;
    /**
     * Kept as text: "150.00" stays a string until it is parsed.
     */
    private String transaction_amount;
    private String payment_method;
    private String order_id;
    private String order_datetime;
    /**
     * Stays null while the JSON omits the key.
     */
    private String paid_datetime;

    public String getDescription() {
        return description;
    }

    public String getTransaction_status() {
        return transaction_status;
    }

    public String getStore_id() {
        return store_id;
    }

    public String getStore_name() {
        return store_name;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public String getTransaction_id() {
        return transaction_id;
    }

    public String getTransaction_amount() {
        return transaction_amount;
    }

    public String getPayment_method() {
        return payment_method;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getOrder_datetime() {
        return order_datetime;
    }

    public String getPaid_datetime() {
        return paid_datetime;
    }
}
