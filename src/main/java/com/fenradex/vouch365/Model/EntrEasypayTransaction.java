/*
 * Gson model of the EpayTransData reply: a status, a message and a chain of single-field classes
 * leading to one operation id.
 */
package com.fenradex.vouch365.Model;

// POST /api/post-transaction: data.posted_transaction.data.operation.id
public class EntrEasypayTransaction {

    private boolean status;
    private String message;
    private Data data;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    /**
     * Any level is null when its key is missing, so reading the id needs a null check at each
     * step.
     */
    public static class Data {
        private PostedTransaction posted_transaction;

        public PostedTransaction getPosted_transaction() {
            return posted_transaction;
        }
    }

    public static class PostedTransaction {
        private PostedData data;

        public PostedData getData() {
            return data;
        }
    }

    public static class PostedData {
        private Operation operation;

        public Operation getOperation() {
            return operation;
        }
    }

    public static class Operation {
        /**
         * Stays 0 when the operation object is present but has no id.
         */
        private int id;

        public int getId() {
            return id;
        }
    }
}
