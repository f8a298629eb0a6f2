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
 * the JSON's "reference_number" and the message "Payment not completed". It never answers paid.
 */
public class WebViewParams {

    private WebViewParams() {
    }

    // The context, layout and production flag would only matter to the real card page.
    public static class WebViewParamsBuilder {
        private WebAppInterface.IOnDataReceived listener;
        private JSONObject jsonObject;

        public WebViewParamsBuilder(Context context) {
        }

        public WebViewParamsBuilder setLayout(FrameLayout layout) {
            return this;
        }

        public WebViewParamsBuilder setListener(WebAppInterface.IOnDataReceived listener) {
            this.listener = listener;
            return this;
        }

        public WebViewParamsBuilder setIsProduction(boolean isProduction) {
            return this;
        }

        public WebViewParamsBuilder setJSONObject(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
            return this;
        }

        public WebViewParams build() {
            String reference = jsonObject != null ? jsonObject.optString("reference_number", "") : "";
            final WebAppInterface.CheckoutResponseModel answer =
                    new WebAppInterface.CheckoutResponseModel(0, reference, "Payment not completed");
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.dataReceivedCallback(answer);
                    }
                });
            }
            return new WebViewParams();
        }
    }
}
