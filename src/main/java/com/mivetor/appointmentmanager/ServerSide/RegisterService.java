/*
 * Registers a new account on the server and steers the login screen by the reply. The constructor
 * keeps the credentials, the link flag and the progress dialog, builds the RegisterUser endpoint
 * from DomainUrl and starts a background task at once. That task POSTs email, password and
 * social-account type as JSON and keeps the reply text, with quotes removed, in strResponse. On
 * the UI thread, onPostExecute dismisses the dialog. A reply containing "false" passes a link
 * account ID and the link flag to SocialLoginActivity and shows its screen 0, one containing
 * "true" shows screen 1, and anything else shows an error toast.
 */
package com.mivetor.appointmentmanager.ServerSide;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.mivetor.appointmentmanager.Main.SocialLoginActivity;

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

public class RegisterService {
    private String URL = "";
    private Context oContext1;
    private String strResponse;
    public ProgressDialog progressDialog1;
    private String strEmail1;
    private String strPassword1;
    private Integer iSocialAccount1;
    private int iAccountID = 0;
    /**
     * Not sent in the request; it is only handed to the activity when the reply contains "false".
     */
    private boolean bLinkRecords = false;
    private Activity _activity;
    SharedPreferences SPInApp;


    /**
     * Like the other request classes, building the object starts the request, and the given dialog
     * is dismissed when the request ends.
     */
    public RegisterService(String strEmailAddress, String strPassword, Integer iSocialAccount, boolean bIslink, Context oContext, ProgressDialog progressDialog) {
        oContext1 = oContext;
        progressDialog1 = progressDialog;
        strEmail1 = strEmailAddress;
        strPassword1 = strPassword;
        iSocialAccount1 = iSocialAccount;
        bLinkRecords = bIslink;

        SPInApp = PreferenceManager.getDefaultSharedPreferences(oContext);
        // DomainUrl and the method name are joined with no separator added.
        URL = SPInApp.getString("DomainUrl", "") + "RegisterUser";
        AsyncCallWS oReg = new AsyncCallWS();
        oReg.execute();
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
                json.put("strEmailAddress", strEmail1);
                json.put("strPassword", strPassword1);
                // Same JSON body as the login request; a null iSocialAccount drops its key from
                // the JSON.
                json.put("iSocialAccount", iSocialAccount1);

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
                    // With no entity, strResponse stays null, and onPostExecute then throws on
                    // contains and shows the generic error toast.
                    if (entity != null) {
                        String result = EntityUtils.toString(entity);
                        // Quotes are stripped so a quoted reply such as "false&42" becomes
                        // false&42 for the checks in onPostExecute.
                        strResponse = result.replace("\"", "");
                    }
                }
            } catch (Exception e) {
                // Any failure leaves strResponse null, which onPostExecute turns into the generic
                // error toast.
                e.printStackTrace();
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void result) {

            try {
                // Dismissing first closes the dialog even when the reply handling below throws.
                progressDialog1.dismiss();
                // contains is used, so a reply holding both words takes this branch. The ID
                // follows "&": "false&42" sets iLinkAccountID to 42. A reply with no "&" throws on
                // strParts[1], and a non-numeric ID throws in Integer.valueOf. Both end in the
                // generic error toast.
                if (strResponse.contains("false")) {
                    String[] strParts = strResponse.split("&");
                    // Requires the hosting context to be a SocialLoginActivity; otherwise
                    // ClassCastException leads to the error toast.
                    SocialLoginActivity oSocialLoginActivity = (SocialLoginActivity) oContext1;
                    oSocialLoginActivity.iLinkAccountID = Integer.valueOf(strParts[1]);
                    // Both fields are set before ShowLoginScreen(0) is called, so they are in
                    // place when it runs.
                    oSocialLoginActivity.bLinkRecords = bLinkRecords;
                    oSocialLoginActivity.ShowLoginScreen(0);
                } else if (strResponse.contains("true")) {
                    Toast.makeText(oContext1, "User already exists, redirecting to the logic section.", Toast.LENGTH_SHORT).show();
                    ((SocialLoginActivity) oContext1).ShowLoginScreen(1);
                } else {
                    // Replies with neither word end here, including an empty one left after quote
                    // removal.
                    Toast.makeText(oContext1, "Error Occured, please try again later.", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception ex) {
                // Catches the null reply, a missing or non-numeric ID after "&", and a failed cast
                // alike.
                Toast.makeText(oContext1, "Error Occured, please try again later.", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

    }
}
