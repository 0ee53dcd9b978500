/*
 * Gets one exchange rate from the Open Exchange Rates latest-rates API and hands it to a
 * TaskListener. sendRequest starts a new ParseTask for a RequestHelper; the task signals
 * onTaskStarted, downloads the helper's URL off the UI thread, and on completion routes either the
 * failure message to onTaskError or a parsed CurrencyResult to onTaskFinished. The listener field
 * is read at each callback, and onTaskStarted fires inside execute(), so set the listener before
 * sendRequest to see it. stopTask cancels only the latest task.
 */
package com.alririo.profit.currencyrate.openechangerates;

import android.content.Context;
import android.os.AsyncTask;

import com.alririo.profit.currencyrate.CurrencyResult;
import com.alririo.profit.currencyrate.Rate;
import com.alririo.profit.currencyrate.RequestResult;
import com.alririo.profit.currencyrate.TaskListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.apache.commons.io.IOUtils;

public class OpenexchangeRates {

    private Context context;
    private TaskListener taskListener = null;
    /**
     * Overwritten by each sendRequest; earlier tasks keep running but can no longer be cancelled
     * from here.
     */
    private ParseTask parseTask = null;

    public OpenexchangeRates(Context context){
        this.context = context;
    }

    /**
     * Each call builds a new task because an AsyncTask can execute only once.
     */
    public void sendRequest(RequestHelper requestHelper) {
        parseTask = new ParseTask(context, requestHelper);
        parseTask.execute();
    }

    public void setTaskListener(TaskListener listener) {
        this.taskListener = listener;
    }

    /**
     * A cancelled task never reaches onPostExecute, so the listener gets neither result nor error;
     * a no-op before the first request.
     */
    public void stopTask() {
        if (parseTask != null) parseTask.cancel(true);
    }

    // ====== ParseTask BEGIN ======
    public class ParseTask extends AsyncTask<Void, Void, RequestResult> {

        private Context context;
        private RequestHelper requestHelper;
        private HttpURLConnection urlConnection;
        private BufferedReader reader;

        public ParseTask(Context context, RequestHelper requestHelper) {
            this.context = context;
            this.requestHelper = requestHelper;
        }

        /**
         * Reads the number under "rates" keyed by the second currency exactly as passed in: for
         * main "USD" and second "EUR", a body {"rates":{"EUR":0.9}} yields a Rate "USDEUR" of 0.9.
         * The base named in the body is not checked. Malformed JSON or a missing key is swallowed,
         * leaving only the date and an empty rates map.
         */
        private CurrencyResult parseData(String content) {
            CurrencyResult currencyResult = new CurrencyResult();
            currencyResult.date = new Date();
            currencyResult.rates = new HashMap<String, Rate>();
            try {
                JSONObject data = new JSONObject(content);
                JSONObject ratesObject = data.getJSONObject("rates");
                double rate = ratesObject.getDouble(requestHelper.getSecondCurrency());
                Rate r = new Rate(requestHelper.getMainCurrency() + requestHelper.getSecondCurrency(), rate);
                currencyResult.rates.put(r.fromTo, r);

            } catch (JSONException e) {
            }
            return currencyResult;
        }

        @Override
        public RequestResult doInBackground(Void... voids) {
            String requestString = requestHelper.getRequest();
            RequestResult requestResult = new RequestResult();
            try {
                URL url = new URL(requestString);
                // The URI round trip quotes characters illegal in each URL component, e.g. a space
                // becomes %20, before connecting.
                URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
                url = uri.toURL();
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
                // An HTTP error status makes this throw IOException, handled by the branch below.
                InputStream inputStream = urlConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                String line = "";
                // Line breaks are dropped while joining the body; the JSON still parses.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                requestResult.result = buffer.toString();
            } catch (MalformedURLException e) {
                // All failure kinds set hasError and the message identically, leaving result null.
                requestResult.hasError = true;
                requestResult.error = e.getMessage();
            } catch (ProtocolException e) {
                requestResult.hasError = true;
                requestResult.error = e.getMessage();
            } catch (IOException e) {
                requestResult.hasError = true;
                requestResult.error = e.getMessage();
            } catch (URISyntaxException e) {
                requestResult.hasError = true;
                requestResult.error = e.getMessage();
            } finally {
                // Cleanup runs on every path; closeQuietly tolerates a reader never created, and
                // the null check covers a failure before the connection was opened.
                IOUtils.closeQuietly(reader);
                if (urlConnection != null) urlConnection.disconnect();
            }
            return requestResult;
        }

        @Override
        public void onPostExecute(RequestResult requestResult) {
            super.onPostExecute(requestResult);

            // An empty successful body is not an error here; parseData then returns an empty rates
            // map via onTaskFinished.
            if (requestResult.hasError) {
                if (taskListener != null) taskListener.onTaskError(requestResult.error);
            } else {
                CurrencyResult currencyResult = parseData(requestResult.result);
                if (taskListener != null) taskListener.onTaskFinished(currencyResult);
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (taskListener != null) taskListener.onTaskStarted();
        }
    }
    // ====== ParseTask END ======
}
