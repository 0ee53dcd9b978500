/*
 * Fetches exchange rates with two HTTP GET requests on an AsyncTask and delivers them to a
 * TaskListener as one merged YahooResult. sendRequest starts a new ParseTask on each call. The
 * background step downloads the JSON for pairs from the main currency, then for pairs into it.
 * onPostExecute parses both, merges them and patches tiny rates from their reverse pairs.
 * Callbacks run on the main thread: onTaskStarted first, then onTaskError or onTaskFinished unless
 * the task was cancelled.
 */
package com.alririo.profit.currencyrate;

import android.content.Context;
import android.os.AsyncTask;

import com.alririo.profit.currencyrate.tools.Tool;
import com.alririo.profit.tool.Logger;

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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.apache.commons.io.IOUtils;

public class YahooCurrencyRates {

    private static String TAG = "YahooCurrencyRates";

    private Context mContext;
    private TaskListener mTaskListener = null;

    public YahooCurrencyRates(Context context) {
        mContext = context;
    }

    public void setTaskListener(TaskListener taskListener) {
        mTaskListener = taskListener;
    }

    /**
     * Holds only the latest task, so stopTask cannot reach a task started by an earlier
     * sendRequest.
     */
    private ParseTask mParseTask = null;

    public void sendRequest(YahooRequestHelper requestHelper) {
        mParseTask = new ParseTask(mContext);
        mParseTask.execute(requestHelper);
    }

    public void stopTask() {
        Logger.INSTANCE.debug(TAG, "stopTask");
        if (mParseTask != null) {
            // With true the worker thread may be interrupted, and a cancelled AsyncTask runs
            // onCancelled instead of onPostExecute, so no finish or error callback arrives.
            mParseTask.cancel(true);
        }
    }

    /**
     * result holds the from-main JSON and result2 the to-main JSON. When hasError is set, error
     * carries the message and both results are ignored.
     */
    private class RequestResult {
        public boolean hasError;
        public String result;
        public String result2;
        public String error;
    }

    private class ParseTask extends AsyncTask<YahooRequestHelper, Void, RequestResult> {

        /**
         * Kept as fields so the finally block can close whichever reader and connection were
         * opened last.
         */
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        String resultJson = "";
        Context mContext;

        public ParseTask(Context context) {
            this.mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mTaskListener != null) {
                mTaskListener.onTaskStarted();
            }
        }

        @Override
        protected RequestResult doInBackground(YahooRequestHelper... params) {
            // Only the first argument is used.
            YahooRequestHelper requestHelper = params[0];
            String request = requestHelper.getRequest(YahooRequestHelper.RequestDataType.FROM_MAIN_CURRENCY);
            String request2 = requestHelper.getRequest(YahooRequestHelper.RequestDataType.TO_MAIN_CURRENCY);
            if (request == null) {
                // No currency to ask for: onPostExecute reports an empty result.
                return new RequestResult();
            }
            RequestResult result = new RequestResult();
            try {
                URL url = new URL(request);
                // The multi-argument URI constructor quotes characters that are illegal in a URL,
                // such as the spaces and double quotes that getRequest leaves raw in the query.
                URI uri = new URI(url.getProtocol(),
                    url.getUserInfo(), url.getHost(),
                    url.getPort(), url.getPath(),
                    url.getQuery(), url.getRef());
                url = uri.toURL();
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();

                InputStream inputStream = urlConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                resultJson = buffer.toString();
                result.result = resultJson;
                // The first reader and connection are closed here, because the fields are reused
                // for the second request and the finally block only sees the last ones.
                reader.close();
                urlConnection.disconnect();
                // request2 cannot be null here, since getRequest returns null for both types only
                // when the currency list is empty.
                url = new URL(request2);
                uri = new URI(url.getProtocol(),
                    url.getUserInfo(), url.getHost(),
                    url.getPort(), url.getPath(),
                    url.getQuery(), url.getRef());
                url = uri.toURL();
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();

                inputStream = urlConnection.getInputStream();
                buffer = new StringBuffer();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                resultJson = buffer.toString();
                result.result2 = resultJson;
            } catch (MalformedURLException e) {
                result.hasError = true;
                result.error = e.getMessage();
            } catch (ProtocolException e) {
                result.hasError = true;
                result.error = e.getMessage();
            } catch (IOException e) {
                result.hasError = true;
                // Every IOException, including an HTTP error status, maps to this one message. A
                // failure in the second request also discards the first result, because hasError
                // wins in onPostExecute.
                result.error = "no internet connnection";
            } catch (URISyntaxException e) {
                result.hasError = true;
                result.error = e.getMessage();
            } finally {
                IOUtils.closeQuietly(reader);
                if (urlConnection != null) urlConnection.disconnect();
            }
            return result;
        }

        @Override
        protected void onPostExecute(RequestResult result) {
            super.onPostExecute(result);
            if (result.hasError) {
                if (mTaskListener != null) {
                    mTaskListener.onTaskError(result.error);
                }
            } else {
                // parseJson(null) yields an empty map, so an empty request finishes with no rates
                // and a null date.
                YahooResult fromMainResult = parseJson(result.result);
                YahooResult toMainResult = parseJson(result.result2);
                YahooResult merged = new YahooResult();
                merged.rates = new HashMap<String, Rate>(0);
                // The date comes from parsing the first response only.
                merged.date = fromMainResult.date;
                merged.rates.putAll(fromMainResult.rates);
                // Entries from the second response go in last, so on a duplicate pair key its rate
                // wins.
                merged.rates.putAll(toMainResult.rates);
                // Too small rates are replaced by the inverse of the reverse pair's rate, when
                // that pair was answered
                for (Rate rate: merged.rates.values()) {
                    // Example: a pair read as 0.004 whose reverse pair is 262.5 becomes 1/262.5 ≈
                    // 0.00381. Only the Rate object's field changes, not the map, so the values
                    // iteration is not disturbed.
                    if (rate.rate < 0.01 && merged.rates.containsKey(Tool.reversePair(rate.fromTo))) {
                        String key = Tool.reversePair(rate.fromTo);
                        double reverseRate = merged.rates.get(key).rate;
                        rate.rate = 1 / reverseRate;
                    }
                }
                if (mTaskListener != null) {
                    mTaskListener.onTaskFinished(merged);
                }
            }
        }

        /**
         * Expects {"query":{"count":n,"results":{"rate":...}}}, where "rate" is an object when n
         * is 1 and an array when n is larger. Any failure is logged and whatever rates were read
         * so far are returned. The date is the local parse time and is set only once "results" has
         * been found.
         */
        private YahooResult parseJson(String json) {
            YahooResult result = new YahooResult();
            result.rates = new HashMap<String, Rate>();
            if (json != null) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONObject queryData = jsonObject.getJSONObject("query");
                    JSONObject resultsData = queryData.getJSONObject("results");

                    result.date = new Date();

                    int count = queryData.getInt("count");
                    // A count of 0 adds no rates; an entry that fails to read skips only that
                    // entry.
                    if (count == 1) {
                        try {
                            JSONObject rateData = resultsData.getJSONObject("rate");
                            Rate rate = new Rate(rateData.getString("id"), rateData.getDouble("Rate"));
                            result.rates.put(rate.fromTo, rate);
                        } catch (Exception e) {
                            Logger.INSTANCE.error("", e);
                        }
                    } else if (count > 1) {
                        JSONArray rateArray = resultsData.getJSONArray("rate");
                        for (int i = 0; i < rateArray.length(); i++) {
                            try {
                                JSONObject rateData = rateArray.getJSONObject(i);
                                Rate rate = new Rate(rateData.getString("id"), rateData.getDouble("Rate"));
                                result.rates.put(rate.fromTo, rate);
                            } catch (Exception e) {
                                Logger.INSTANCE.error("", e);
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.INSTANCE.error("", e);
                }
            }
            return result;
        }
    }

    public static Date dateFronISO(String iso8601string) throws ParseException {
        // Turning "Z" into "+00:00" makes every valid input end in a "+hh:mm" offset whose colon
        // sits at index 22, after the 19-character date-time. For example, "…:ssZ" becomes
        // "…:ss+00:00" and then "…:ss+0000", which pattern Z parses.
        String s = iso8601string.replace("Z", "+00:00");
        try {
            // Drop the colon in the time zone offset
            s = s.substring(0, 22) + s.substring(23);
        } catch (IndexOutOfBoundsException e) {
            // Inputs shorter than 23 characters end here, with error offset 0.
            throw new ParseException("Invalid length", 0);
        }
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(s);
    }
}
