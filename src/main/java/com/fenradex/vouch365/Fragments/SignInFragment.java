/*
 * Inflates the sign-in layout, keeps references to the email, password and forgot-password views,
 * and forwards both taps to the host activity, cast to LoginActivity. The fragment holds no
 * request code of its own.
 */
package com.fenradex.vouch365.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenradex.vouch365.LoginActivity;
import com.fenradex.vouch365.R;

/**
 * "Login" tab of LoginActivity: the host validates the fields and sends the requests.
 */
public class SignInFragment extends Fragment {

    /**
     * Held as fields so the click listeners, created once in onCreateView, can hand the same views
     * to the host on every tap.
     */
    private EditText txtEmail, txtPassword;
    private Button btnSignIn;
    private TextView txtForgotPassword;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_sign_in, container, false);
        txtEmail = (EditText) view.findViewById(R.id.edtLoginEmail);
        txtPassword = (EditText) view.findViewById(R.id.edtLoginPassword);
        btnSignIn = (Button) view.findViewById(R.id.btnSignIn);
        txtForgotPassword = (TextView) view.findViewById(R.id.txtForgotPassword);

        // Passes the EditText views rather than their strings, so the host reads whatever text
        // they hold at the moment of the tap.
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LoginActivity) getActivity()).Login(txtEmail, txtPassword);
            }
        });

        // Only the email field goes to the host for a password reset; the password field is left
        // out.
        txtForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LoginActivity) getActivity()).ForgetPassword(txtEmail);
            }
        });

        return view;
    }
}
