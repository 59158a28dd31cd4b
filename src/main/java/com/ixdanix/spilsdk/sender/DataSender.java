/*
 * Sends one JSON string to the tracking server as an HTTPS POST on an AsyncTask worker thread,
 * then builds a ResponseEvent from the reply on the main thread. Callers set the listener before
 * execute so that onPostExecute can hand the event to it. Any failure, including a non-200 status,
 * is logged and leaves the reply as an empty string.
 */
package com.ixdanix.spilsdk.sender;

import android.os.AsyncTask;

import com.ixdanix.spilsdk.events.EventActionListener;
import com.ixdanix.spilsdk.events.response.ResponseEvent;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

public class DataSender extends AsyncTask<String, Void, String> {

    // The system property spilsdk.serverUrl points the SDK at another tracking server.
    private String SERVER_URL = System.getProperty("spilsdk.serverUrl", "https://apptracker.example/android_event");
    /**
     * May stay null, in which case the built ResponseEvent is discarded.
     */
    private EventActionListener actionListener;

    @Override
    protected String doInBackground(String... params) {
        LoggingUtil.v("Called DataSender.doInBackground(String... params)");
        // Only the first execute argument is sent; any others are ignored.
        return POST(params[0]);
    }

    @Override
    protected void onPostExecute(String s) {
        LoggingUtil.v("Called DataSender.onPostExecute(String response)");
        // Always runs, even after a failed request, and then receives the empty string that POST
        // returns.
        ResponseEvent responseEvent = ResponseEvent.Build(s);
        if (actionListener != null) {
            this.actionListener.onResponse(responseEvent);
        }
    }

    private String POST(String jsonRequestData) {

        LoggingUtil.v("Called DataSender.POST(String param)");

        // Stays empty unless the server answers 200 and the body is read.
        String response = "";

        HttpsURLConnection urlConnection = null;
        try {

            URL url = new URL(SERVER_URL);

            // The cast requires an https URL; another scheme set through the system property
            // throws ClassCastException, which is caught below.
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            // Both the read and connect timeouts are 15000 ms, i.e. 15 seconds.
            urlConnection.setReadTimeout(15000);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            OutputStream os = urlConnection.getOutputStream();

            // The body is encoded as UTF-8; closing the writer before reading the status sends the
            // complete request.
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

            bw.write(jsonRequestData);
            bw.flush();
            bw.close();

            os.close();

            int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                response = readInputStreamToString(urlConnection);
            } else {
                //We can get server returned error here
                InputStream errorStream = urlConnection.getErrorStream();
                Scanner errorScanner = new Scanner(errorStream);
                // The \Z delimiter makes next() return the whole error body as one token.
                errorScanner.useDelimiter("\\Z");
                String errorString = errorScanner.next();
                // Thrown only to be caught just below, so a non-200 status is logged with its code
                // and body and the method returns an empty string.
                throw new ConnectException("\nError code: " + responseCode + " Response body: " + errorString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                assert urlConnection != null;
                // When the URL or connection could not be created, urlConnection is null and this
                // call throws; the inner catch logs it.
                urlConnection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return response;
    }

    public void setActionListener(EventActionListener actionListener) {
        LoggingUtil.v("Called DataSender.setActionListener(EventActionListener actionListener)");
        this.actionListener = actionListener;
    }

    /**
     * Lines are joined with no separator, so line breaks are lost. Returns an empty string if
     * reading fails.
     */
    private String readInputStreamToString(HttpURLConnection connection) {
        LoggingUtil.v("Called DataSender.readInputStreamToString(HttpURLConnection connection)");
        String result = null;
        StringBuilder sb = new StringBuilder();
        InputStream is = null;

        try {
            is = new BufferedInputStream(connection.getInputStream());
            // No charset is given, so the reader decodes with the platform default charset.
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String inputLine = "";
            while ((inputLine = br.readLine()) != null) {
                sb.append(inputLine);
            }
            result = sb.toString();
        } catch (Exception e) {
            LoggingUtil.i("SpilSDKEvent: Error reading InputStream");
            result = "";
        } finally {
            // Closing the outer buffered stream also closes the connection's input stream.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    LoggingUtil.i("SpilSDKEvent: Error closing InputStream");
                }
            }
        }

        return result;
    }
}
