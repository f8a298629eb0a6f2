package telenor.com.ep_v1_sdk.config;

import android.content.Context;

/**
 * STAND-IN for the Easypay (Easypaisa) Android SDK, which is vendor-distributed and not available
 * here. configure(...) keeps its arguments; checkout(...) takes no payment: no screen opens, no
 * money moves. The app then asks the Easypay order-status path, which the backend stand-in answers
 * unpaid.
 */
public class Easypay {

    private String storeId, storeName, hashKey, baseUrl, paymentMethod;
    private boolean production;

    public void configure(Context context, String storeId, String storeName, String param1, String param2,
                          String hashKey, String baseUrl, boolean flag, String paymentMethod) {
        this.storeId = storeId;
        this.storeName = storeName;
        this.hashKey = hashKey;
        this.baseUrl = baseUrl;
        this.production = flag;
        this.paymentMethod = paymentMethod;
    }

    public void checkout(Context context, String param1, String param2, String orderRefNum, String amount) {
    }
}
