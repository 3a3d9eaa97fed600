/*
 * Shows a password-reset form whose button sends the typed email to ResetLink once it passes a
 * minimal check. Before the hand-off it opens a blocking progress dialog and passes ResetLink the
 * email, this activity as context and the dialog itself. The back-to-login text returns through
 * the normal back navigation.
 */
package com.mivetor.appointmentmanager.Main;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.mivetor.appointmentmanager.R;
import com.mivetor.appointmentmanager.ServerSide.ResetLink;

public class ForgotpasswordActivity extends AppCompatActivity {
    /**
     * Set to this activity in onCreate; it is the context for both the progress dialog and
     * ResetLink.
     */
    Context oContext;
    public ProgressDialog progressDialog1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgotpassword);
        final BootstrapEditText txtEmail = findViewById(R.id.txtEmail);

        Button btnReset = findViewById(R.id.btnReset);
        TextView txtBackToLogin = findViewById(R.id.txtBacktologin);

        oContext=this;
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The only check is that the text contains "@": "a@b" passes, while "abc" shows a
                // toast, clears the field and stops before any dialog or request.
                if(!txtEmail.getText().toString().contains("@"))
                {
                    Toast.makeText(ForgotpasswordActivity.this.getBaseContext(),"Invalid Email",Toast.LENGTH_SHORT).show();
                    txtEmail.setText("");
                    return;
                }
                // The dialog is indeterminate and cannot be cancelled by the user. This activity
                // never dismisses it, but ResetLink receives the reference.
                progressDialog1 = ProgressDialog.show(ForgotpasswordActivity.this.oContext, "Reset Password", "Please wait..", true);

                // The ResetLink instance is not stored, so constructing it is the whole call.
                new ResetLink(txtEmail.getText().toString(),ForgotpasswordActivity.this.oContext,progressDialog1);
            }
        });
        txtBackToLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ForgotpasswordActivity.this.onBackPressed();
            }
        });
    }
}
