/*
 * Fetches one currency rate over HTTP and reports it to a TaskListener. sendRequest builds a fresh
 * ParseTask from a CdnRequestHelper and starts it; the task calls onTaskStarted, downloads the
 * helper's request URL off the UI thread, then back on the UI thread passes either the error
 * message to onTaskError or the body parsed into a CurrencyResult to onTaskFinished. Each callback
 * reads the outer listener field when it fires, and onTaskStarted runs inside execute(), so the
 * listener must be set before sendRequest to see the start event. stopTask reaches only the most
 * recently started task.
 */
package com.alririo.profit.currencyrate.cdn;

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

public class CdnRates {

    private Context context;
    /**
     * Null means events are dropped; every callback checks it before calling.
     */
    private TaskListener taskListener = null;
    /**
     * Only the latest task is kept; a second sendRequest overwrites this, so stopTask cannot reach
     * earlier ones.
     */
    private ParseTask parseTask = null;

    public CdnRates(Context context){
        this.context = context;
    }

    /**
     * An AsyncTask instance can execute only once, so each request gets a new ParseTask.
     */
    public void sendRequest(CdnRequestHelper requestHelper) {
        parseTask = new ParseTask(context, requestHelper);
        parseTask.execute();
    }

    public void setTaskListener(TaskListener listener) {
        this.taskListener = listener;
    }

    /**
     * cancel(true) may interrupt the download, and a cancelled AsyncTask skips onPostExecute, so
     * the listener then gets neither a result nor an error; before any sendRequest this does
     * nothing.
     */
    public void stopTask() {
        if (parseTask != null) parseTask.cancel(true);
    }

    // ====== ParseTask BEGIN ======
    public class ParseTask extends AsyncTask<Void, Void, RequestResult> {

        private Context context;
        private CdnRequestHelper requestHelper;
        private HttpURLConnection urlConnection;
        private BufferedReader reader;

        public ParseTask(Context context, CdnRequestHelper requestHelper) {
            this.context = context;
            this.requestHelper = requestHelper;
        }

        /**
         * Expects the rate nested under the lowercased main currency and then the lowercased
         * second currency: for main "EUR" and second "USD" it reads data.eur.usd and stores it
         * under "EURUSD", keeping the helper's casing. Malformed JSON or a missing key is
         * swallowed, so the result still arrives with a date but an empty rates map.
         */
        private CurrencyResult parseData(String content) {
            CurrencyResult currencyResult = new CurrencyResult();
            currencyResult.date = new Date();
            currencyResult.rates = new HashMap<String, Rate>();
            try {
                JSONObject data = new JSONObject(content);
                Map<String, Rate> rates = new HashMap<>();
                double rate = data
                        .getJSONObject(requestHelper.getMainCurrency().toLowerCase())
                        .getDouble(requestHelper.getSecondCurrency().toLowerCase());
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
                // Rebuilding through the multi-argument URI constructor quotes characters illegal
                // in each component, e.g. a space in the query becomes %20, before the connection
                // is opened.
                URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
                url = uri.toURL();
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
                // HttpURLConnection throws an IOException here for an error status such as 404,
                // which lands in the IOException branch below.
                InputStream inputStream = urlConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                String line = "";
                // readLine strips line breaks, so the body is joined into one line; JSON parsing
                // is unaffected.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                requestResult.result = buffer.toString();
            } catch (MalformedURLException e) {
                // Every failure kind is recorded the same way; result stays null and hasError
                // steers onPostExecute to the error path.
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
                // Runs on success and failure alike; closeQuietly ignores a reader that was never
                // opened, and the null check covers a failure before openConnection.
                IOUtils.closeQuietly(reader);
                if (urlConnection != null) urlConnection.disconnect();
            }
            return requestResult;
        }

        @Override
        public void onPostExecute(RequestResult requestResult) {
            super.onPostExecute(requestResult);

            // A successful but empty body still goes to parseData, where the JSON parse fails and
            // an empty rates map is delivered as a finish, not an error.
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
