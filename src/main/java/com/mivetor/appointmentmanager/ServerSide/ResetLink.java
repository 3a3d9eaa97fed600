/*
 * Asks the server to email a password-reset link for an address and reports the outcome in a
 * toast. The constructor keeps the email and the progress dialog, builds the ResetPassword
 * endpoint from DomainUrl and starts a background task right away. That task POSTs the email as
 * JSON and stores the reply, with double quotes removed, in strResponse. On the UI thread,
 * onPostExecute dismisses the dialog and maps the reply to one of three messages. Nothing is
 * returned to the caller, so the toast is the only visible result.
 */
package com.mivetor.appointmentmanager.ServerSide;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ResetLink {
    private String URL = "";
    private Context oContext1;
    private String strResponse;
    public ProgressDialog progressDialog1;
    private String strEmail1;
    private Integer iSocialAccount1;
    private String strPassword1;
    private Activity _activity;
    SharedPreferences SPInApp;

    /**
     * Building the object starts the request; the given dialog is dismissed when it finishes.
     */
    public ResetLink(String strEmailAddress, Context oContext, ProgressDialog progressDialog) {
        oContext1 = oContext;
        progressDialog1 = progressDialog;
        strEmail1 = strEmailAddress;

        SPInApp = PreferenceManager.getDefaultSharedPreferences(oContext);
        // DomainUrl and the method name are joined with no separator added.
        URL = SPInApp.getString("DomainUrl", "") + "ResetPassword";

        AsyncCallWS oReset = new AsyncCallWS();
        oReset.execute();
    }

    private class AsyncCallWS extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(String... params) {
            //Create a new HttpClient and Post Header
            HttpClient httpclient = new DefaultHttpClient();
            // set the connection timeout to 10 seconds
            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 10000);
            JSONObject json = new JSONObject();

            try {
                HttpPost httppost = new HttpPost(URL);
                // Add your data
                json.put("strEmail", strEmail1);
                StringEntity se = new StringEntity(json.toString(), HTTP.UTF_8);

                httppost.setHeader("Accept", "application/json");
                httppost.setHeader("Content-Type", "application/json");
                // The stored SecureToken goes in a custom header, or an empty string when none is
                // stored.
                httppost.setHeader("securetoken", SPInApp.getString("SecureToken", ""));
                httppost.setEntity(se);
                HttpResponse response = httpclient.execute(httppost);
                if (response != null) {

                    HttpEntity entity = response.getEntity();
                    // With no entity, strResponse stays null and onPostExecute shows the generic
                    // error toast.
                    if (entity != null) {
                        String result = EntityUtils.toString(entity);
                        // Quotes are stripped so a JSON string reply of "true" compares equal to
                        // true below.
                        strResponse = result.replace("\"", "");
                    }
                }
            } catch (Exception e) {
                // On any failure strResponse stays null, so equals below throws and the catch
                // shows the generic error.
                e.printStackTrace();
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void result) {

            try {
                // Dismissing first closes the dialog even when the reply check below throws.
                progressDialog1.dismiss();
                // An exact match, unlike the contains checks in RegisterService: only the text
                // true counts as success.
                if (strResponse.equals("true")) {
                    Toast.makeText(oContext1, "Please check your email, reset link has been sent to your registered email.", Toast.LENGTH_SHORT).show();

                } else if (strResponse.equals("")) {
                    // An empty body left after quote removal is treated as a server error.
                    Toast.makeText(oContext1, "Error Occured, please try again later.", Toast.LENGTH_SHORT).show();

                } else {

                    // Any other non-empty reply, such as false, is read as an unknown account.
                    Toast.makeText(oContext1, "Account does not exists, please register first.", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception ex) {

                // Reached for a null reply or when dismissing the dialog throws.
                Toast.makeText(oContext1, "Error Occured, please try again later.", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

    }
}
