/*
 * Builds the same Retrofit WebService as WebServiceFactory, but over an OkHttp client whose TLS
 * uses an explicit SSLContext made from the platform's default trust managers. The checked
 * exceptions of that setup reach the caller.
 */
package com.fenradex.vouch365.Common;

import com.fenradex.vouch365.Interfaces.WebService;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

// Client for the Easypay order-status service, with its own TLS context.
public class WebServiceFactoryEP {

    public static WebService getInstance() throws NoSuchAlgorithmException, KeyManagementException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        try {
            // A null KeyStore makes the factory load the platform's default trust store.
            factory.init((KeyStore) null);
        } catch (KeyStoreException e) {
            throw new KeyManagementException(e);
        }
        X509TrustManager trustManager = (X509TrustManager) factory.getTrustManagers()[0];
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, new TrustManager[]{trustManager}, null);
        // Goes through WebServiceFactory.create, so the backend.url interceptor and the base URL
        // apply here too.
        return WebServiceFactory.create(new OkHttpClient.Builder()
                .sslSocketFactory(sslContext.getSocketFactory(), trustManager));
    }
}
