package telenor.com.ep_v1_sdk.config;

import android.content.Context;

/**
 * STAND-IN for the Easypay (Easypaisa) Android SDK, which is vendor-distributed and not available
 * here. configure(...) keeps its arguments in the public fields below; checkout(...) keeps the
 * order and takes no payment (no screen opens, no money moves). The app then asks the Easypay
 * order-status path, which the backend stand-in answers unpaid.
 */
public class Easypay {

    public Context context;
    public String storeId;
    public String storeName;
    public String param1;
    public String param2;
    public String hashKey;
    public String baseUrl;
    public boolean flag;
    public String paymentMethod;

    public String checkoutParam1;
    public String checkoutParam2;
    public String orderRefNum;
    public String amount;

    public Easypay() {
    }

    public void configure(Context context, String storeId, String storeName, String param1, String param2,
                          String hashKey, String baseUrl, boolean flag, String paymentMethod) {
        this.context = context;
        this.storeId = storeId;
        this.storeName = storeName;
        this.param1 = param1;
        this.param2 = param2;
        this.hashKey = hashKey;
        this.baseUrl = baseUrl;
        this.flag = flag;
        this.paymentMethod = paymentMethod;
    }

    public void checkout(Context context, String param1, String param2, String orderRefNum, String amount) {
        this.checkoutParam1 = param1;
        this.checkoutParam2 = param2;
        this.orderRefNum = orderRefNum;
        this.amount = amount;
    }
}
