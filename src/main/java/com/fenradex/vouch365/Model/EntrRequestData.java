/*
 * Gson model of the getPendingRequest reply: a status flag and entries giving each request's type
 * and sender as strings.
 */
package com.fenradex.vouch365.Model;

import java.util.List;

public class EntrRequestData {

    private boolean status;
    private List<Data> data;

    public boolean isStatus() {
        return status;
    }

    public List<Data> getData() {
        return data;
    }

    public static class Data {
        private String request_type;
        private String sender;

        public String getRequest_type() {
            return request_type;
        }

        public String getSender() {
            return sender;
        }
    }
}
