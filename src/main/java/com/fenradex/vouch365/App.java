package com.fenradex.vouch365;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.firebase.FirebaseApp;

/**
 * The application: sets up push messaging's default FirebaseApp and Fresco before any screen
 * inflates a SimpleDraweeView.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        Fresco.initialize(this);
    }
}
