/*
 * Signs a user in against the server and hands the resulting account to the login screen. The
 * constructor stores the credentials and a progress dialog, builds the LoginUser endpoint from the
 * DomainUrl preference and starts a background task at once. That task POSTs the credentials as
 * JSON and parses the reply into an Account with Gson. On the UI thread, onPostExecute dismisses
 * the dialog and either calls SocialLoginActivity.LoginUser or shows a toast. The passed Context
 * must be a SocialLoginActivity for the success path, because it is cast to that type.
 */
package com.mivetor.appointmentmanager.ServerSide;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mivetor.appointmentmanager.Main.SocialLoginActivity;
import com.mivetor.appointmentmanager.Models.Account;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class LoginService {
    private String URL = "";
    private Context oContext1;
    private String strResponse;
    public ProgressDialog progressDialog1;
    private String strEmail1;
    private String strPassword1;
    private Integer iSocialAccount1;
    private int iAccountID = 0;

    private Activity _activity;
    SharedPreferences SPInApp;
    Account oAccount;

    /**
     * The constructor is the whole call: the request starts before it returns, and the caller's
     * dialog is dismissed when the request ends.
     */
    public LoginService(String strEmailAddress, String strPassword, Integer iSocialAccount, Context oContext, ProgressDialog progressDialog)
    {

        oContext1 = oContext;
        progressDialog1 = progressDialog;
        strEmail1 = strEmailAddress;
        strPassword1 = strPassword;
        iSocialAccount1 = iSocialAccount;

        SPInApp = PreferenceManager.getDefaultSharedPreferences(oContext);
        // DomainUrl and the method name are joined with no separator added.
        URL = SPInApp.getString("DomainUrl", "") + "LoginUser";

        AsyncCallWS oLogin = new AsyncCallWS();
        oLogin.execute();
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
                // Keys must be the names the LoginUser endpoint reads; a null iSocialAccount
                // removes that key from the JSON, since JSONObject.put with null drops the
                // mapping.
                json.put("iSocialAccount", iSocialAccount1);

                StringEntity se = new StringEntity(json.toString(), HTTP.UTF_8);

                httppost.setHeader("Accept", "application/json");
                httppost.setHeader("Content-Type", "application/json");
                // The stored SecureToken travels in a custom header, or an empty string when none
                // is stored.
                httppost.setHeader("securetoken",SPInApp.getString("SecureToken", ""));
                httppost.setEntity(se);
                HttpResponse response = httpclient.execute(httppost);
                // Every HTTP status is parsed the same way; a body Gson cannot read throws, is
                // caught below, and leaves oAccount null.
                if (response != null) {

                    String strJson = EntityUtils.toString(response.getEntity());
                    Gson gson = new Gson();
                    oAccount = gson.fromJson(strJson, Account.class);
                }
            } catch (Exception e) {
                // Timeouts, network errors and parse errors are only printed here; onPostExecute
                // detects them through a null oAccount.
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {

            try {
                // Dismissing before oAccount is checked closes the dialog even when the check
                // below throws.
                progressDialog1.dismiss();
                // A null oAccount from a failed request throws here and ends in the generic error
                // toast; an account ID of 0 or less is read as no matching account.
                if (oAccount.iAccountIDSync > 0) {
                    ((SocialLoginActivity) oContext1).LoginUser(oAccount);
                } else {
                    Toast.makeText(oContext1, "Account does not exists , please register again or use forgot password feature.", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception ex) {

                // Also reached when oContext1 is not a SocialLoginActivity, because the cast
                // throws ClassCastException.
                Toast.makeText(oContext1, "Error Occured, please try again later.", Toast.LENGTH_SHORT).show();

            }

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

    }
}
