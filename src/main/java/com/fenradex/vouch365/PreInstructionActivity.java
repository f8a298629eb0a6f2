/*
 * A single-button screen that forwards whatever the sign-up flow handed it to the main screen and
 * then closes itself.
 */
package com.fenradex.vouch365;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shown once after sign-up. "Continue" hands the registration extras on to SliderMainActivity
 * with the same action, in a fresh task.
 */
public class PreInstructionActivity extends AppCompatActivity {

    private Button btnContinue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_instruction);

        btnContinue = findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PreInstructionActivity.this, SliderMainActivity.class);
                // This copies every extra and the action unchanged, so an action such as "home"
                // still triggers the branch in SliderMainActivity that stores the sign-in extras.
                intent.putExtras(getIntent());
                intent.setAction(getIntent().getAction());
                // CLEAR_TASK combined with NEW_TASK empties the current task, so the main screen
                // becomes its root and Back cannot return to the sign-up screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, 0);
                finish();
            }
        });
    }
}
