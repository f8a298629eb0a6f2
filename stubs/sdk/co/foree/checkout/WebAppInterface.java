package co.foree.checkout;

/**
 * STAND-IN for the Foree Checkout Android SDK's WebAppInterface (vendor-distributed, not available
 * here): only the callback interface and the answer type the app uses. See WebViewParams.
 */
public class WebAppInterface {

    public interface IOnDataReceived {
        void dataReceivedCallback(CheckoutResponseModel model);

        void onErrorCallback(String error);
    }

    /**
     * A checkout's answer: status 1 = paid, 0 = not paid.
     */
    public static class CheckoutResponseModel {
        private final int status;
        private final String referenceNumber;
        private final String message;

        public CheckoutResponseModel(int status, String referenceNumber, String message) {
            this.status = status;
            this.referenceNumber = referenceNumber;
            this.message = message;
        }

        public int getStatus() {
            return status;
        }

        public String getReferenceNumber() {
            return referenceNumber;
        }

        public String getMessage() {
            return message;
        }
    }
}
