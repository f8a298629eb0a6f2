package com.fenradex.vouch365;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fenradex.vouch365.Interfaces.QRSharedCallback;

/**
 * Stands in for the camera: the code read off the vendor's QR is typed into a field and "Scan"
 * checks it. A code equal to the pinCode extra hands the voucher's ids to the waiting callback
 * (set by BrandDialog before it starts this screen) and finishes; any other code shows
 * "Invalid QR code".
 */
public class QRScannerActivity extends AppCompatActivity {

    public static QRSharedCallback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_scanner);
        final EditText edtQrCode = findViewById(R.id.edtQrCode);
        Button btnScan = findViewById(R.id.btnScan);

        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edtQrCode.getText().toString().equals(getIntent().getStringExtra("pinCode"))) {
                    callback.Callback(Integer.parseInt(getIntent().getStringExtra("vendorID")),
                            Integer.parseInt(getIntent().getStringExtra("voucherID")),
                            Integer.parseInt(getIntent().getStringExtra("premiumID")),
                            Integer.parseInt(getIntent().getStringExtra("savingPK")),
                            Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(QRScannerActivity.this).getString("memberkeyid", "0")));
                    finish();
                } else {
                    Toast.makeText(QRScannerActivity.this, "Invalid QR code", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
