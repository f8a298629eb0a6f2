package co.foree.checkout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import org.json.JSONObject;

/**
 * STAND-IN for the Foree Checkout Android SDK's WebViewParams (vendor-distributed, not available
 * here). The real build() opens Foree's card page in the given layout; this one takes no payment
 * and answers at once: right after the caller's current main-thread task (posted to the main
 * looper, so code after build() has run), the listener gets dataReceivedCallback with status 0,
 * the JSON's "reference_number" and the message "Payment not completed".
 *
 * Test hook: set the public static nextAnswer (e.g. new CheckoutResponseModel(1, "ref", "Paid"))
 * to have the next build() deliver that answer instead; it is cleared once used. App code never
 * sets it.
 */
public class WebViewParams {

    public static WebAppInterface.CheckoutResponseModel nextAnswer;

    private final Context context;
    private final FrameLayout layout;
    private final WebAppInterface.IOnDataReceived listener;
    private final boolean isProduction;
    private final JSONObject jsonObject;

    private WebViewParams(WebViewParamsBuilder builder) {
        this.context = builder.context;
        this.layout = builder.layout;
        this.listener = builder.listener;
        this.isProduction = builder.isProduction;
        this.jsonObject = builder.jsonObject;
    }

    private void start() {
        final WebAppInterface.CheckoutResponseModel answer;
        if (nextAnswer != null) {
            answer = nextAnswer;
            nextAnswer = null;
        } else {
            String reference = jsonObject != null ? jsonObject.optString("reference_number", "") : "";
            answer = new WebAppInterface.CheckoutResponseModel(0, reference, "Payment not completed");
        }
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.dataReceivedCallback(answer);
                }
            });
        }
    }

    public static class WebViewParamsBuilder {
        private final Context context;
        private FrameLayout layout;
        private WebAppInterface.IOnDataReceived listener;
        private boolean isProduction;
        private JSONObject jsonObject;

        public WebViewParamsBuilder(Context context) {
            this.context = context;
        }

        public WebViewParamsBuilder setLayout(FrameLayout layout) {
            this.layout = layout;
            return this;
        }

        public WebViewParamsBuilder setListener(WebAppInterface.IOnDataReceived listener) {
            this.listener = listener;
            return this;
        }

        public WebViewParamsBuilder setIsProduction(boolean isProduction) {
            this.isProduction = isProduction;
            return this;
        }

        public WebViewParamsBuilder setJSONObject(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
            return this;
        }

        public WebViewParams build() {
            WebViewParams params = new WebViewParams(this);
            params.start();
            return params;
        }
    }
}
