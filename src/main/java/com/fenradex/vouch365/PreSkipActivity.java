/*
 * An entry screen with two buttons that both open LoginActivity; they differ only in the boolean
 * extra that picks its tab.
 */
package com.fenradex.vouch365;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Launcher: "Login" opens LoginActivity on its Login tab, "Sign up" on its SignUp tab
 * (boolean extra isRegisterKey, read by LoginActivity).
 */
public class PreSkipActivity extends AppCompatActivity {

    private Button btnLogin, btnSignUp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_skip);

        btnLogin = findViewById(R.id.btnLogin);
        btnSignUp = findViewById(R.id.btnSignUp);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No extra is added here, so LoginActivity sees no isRegisterKey. This screen is
                // not finished, so pressing Back in LoginActivity returns to it.
                startActivity(new Intent(PreSkipActivity.this, LoginActivity.class));
            }
        });

        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PreSkipActivity.this, LoginActivity.class);
                // A value of true selects the SignUp tab; the key string must match exactly the
                // one LoginActivity reads.
                intent.putExtra("isRegisterKey", true);
                startActivity(intent);
            }
        });
    }
}
