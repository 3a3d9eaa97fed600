/*
 * Fetches the server's current time and stores how far the device clock is from it, in seconds,
 * under the SecDiff preference. The constructor builds the endpoint from the CommonUrl preference
 * and at once starts a background task. That task calls GetData for the raw time text, parses it
 * with DATE_FORMAT_NOW, computes the offset with getDateDiff and commits it. After a successful
 * save it starts SaveUnSavedDatatoServerService when the SyncInProgress preference reads "false".
 * Results reach the rest of the app only through shared preferences.
 */
package com.mivetor.appointmentmanager.ServerSide;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.mivetor.appointmentmanager.BackgroundService.SaveUnSavedDatatoServerService;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class GetServerTime
{
    private final String NAMESPACE = "http://tempuri.org/";
    private String URL = "";
    private String strMethod = "";
    private String TAG = "PGGURU";
    private Context m_oContext;
    private String strDatetime;


    public static final String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss";
    SharedPreferences SPInApp;
    private long lSecDiff=0;

    public GetServerTime(Context oContext) {
        SPInApp = PreferenceManager.getDefaultSharedPreferences(oContext);
        strMethod="GetServerTime";
        m_oContext = oContext;
        // CommonUrl and the method name are joined with no separator, so the preference must
        // already end where the method path begins; an empty preference leaves just
        // "GetServerTime".
        URL=SPInApp.getString("CommonUrl", "")+strMethod;

        AsyncCallWS oCallServerService = new AsyncCallWS();
        // Constructing the object is enough to start the request; no other method needs to be
        // called.
        oCallServerService.execute();
    }

    /**
     * Whole seconds from date1 to date2. Integer division truncates toward zero, so 1999 ms gives
     * 1 and -1999 ms gives -1.
     */
    public static long getDateDiff(Date date1, Date date2) {
        return (date2.getTime()-date1.getTime()) / 1000;
    }

    public void GetData()
    {
        HttpClient httpclient = new DefaultHttpClient();
        HttpGet httpget = new HttpGet(URL);
        httpget.setHeader("Accept", "application/json");
        httpget.setHeader("Content-Type", "application/json");
        // The SecureToken preference is sent as a custom header, or an empty string when none is
        // stored.
        httpget.setHeader("securetoken",SPInApp.getString("SecureToken", ""));
        try {

            HttpResponse response = httpclient.execute(httpget);
            HttpEntity entity = response.getEntity();
            strDatetime = EntityUtils.toString(entity);
            // The body is read as a JSON string literal; removing every double quote leaves the
            // bare text that doInBackground parses.
            strDatetime = strDatetime.replace("\"", "");


        } catch (ClientProtocolException e) {
            // An empty string marks a failed request so that doInBackground skips parsing and
            // saving.
            strDatetime = "";
            e.printStackTrace();
        } catch (IOException e) {
            strDatetime = "";
            e.printStackTrace();
        }
    }

    private class AsyncCallWS extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {

        }
        @Override
        protected Void doInBackground(String... params) {
            GetData();

            if(strDatetime!="")
            {
                // Device time is read after the network round trip, so the request's latency is
                // counted in the offset.
                Date myDate = Calendar.getInstance().getTime();
                // The reply must match yyyy-MM-dd HH:mm:ss and is read in the device's default
                // time zone; other text throws ParseException and nothing is stored.
                SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_NOW);
                try {
                    // Example: a device clock reading 5000 ms later than the parsed server time
                    // gives 5000 / 1000 = 5.
                    Date date1 = dateFormat.parse(strDatetime);
                    // The value is in seconds. It is positive when the device clock is ahead of
                    // the server.
                    lSecDiff=getDateDiff(date1,myDate);

                    SharedPreferences defaultSharedPreferences =PreferenceManager.getDefaultSharedPreferences(m_oContext);
                    SharedPreferences.Editor editor = defaultSharedPreferences.edit();
                    editor.putLong("SecDiff",lSecDiff);
                    // commit writes synchronously, which runs on this background thread and
                    // guarantees SecDiff is stored before the sync service is created.
                    editor.commit();

                    // The default "false" means a missing flag still lets the sync start.
                    String strSyncStatus = defaultSharedPreferences.getString("SyncInProgress", "false");
                    if (strSyncStatus.equals("false")) {
                        // The reference is never used; any effect comes from the constructor call
                        // itself, made from the background thread.
                        SaveUnSavedDatatoServerService
                                oSaveUnSavedDatatoServerService = new SaveUnSavedDatatoServerService(m_oContext);
                    }

                } catch (ParseException e) {
                    // A parse failure leaves SecDiff unchanged and skips the sync start.
                    e.printStackTrace();
                }

            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {


        }
        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

}
