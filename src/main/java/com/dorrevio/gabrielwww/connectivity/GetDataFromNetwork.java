/*
 * Runs one SOAP request per task. The caller sets the endpoint and method with setConfig, gives
 * the parameters with sendData, and only then executes. doInBackground builds the envelope, posts
 * it and reads the first element named after the method plus Result. onPreExecute and
 * onPostExecute run on the main thread: they show and close the progress dialog around the request
 * and pass the text, or null, to the callback.
 */
package com.dorrevio.gabrielwww.connectivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.dorrevio.gabrielwww.activity.GetDataCallBack;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Calls a SOAP 1.1 method under a progress dialog and hands the callback the text of its Result
 * element, or null when the call fails. The timeout is in milliseconds; 0 means none.
 */
public class GetDataFromNetwork extends AsyncTask<Void, Void, String> {
    private final ProgressDialog progressDialog;
    private final int timeout;
    private final GetDataCallBack callBack;
    private String url, nameSpace, methodName, soapAction;
    private LinkedHashMap<String, Object> request;

    public GetDataFromNetwork(Context context, int timeout, String message, GetDataCallBack callBack) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        this.timeout = timeout;
        this.callBack = callBack;
    }

    /**
     * Both joins are plain concatenation: the URL is ipAddress followed by webService, and the
     * action is the prefix followed by methodName. Any separator must therefore be part of the
     * arguments.
     */
    public void setConfig(String ipAddress, String webService, String nameSpace, String methodName, String soapAction) {
        this.url = ipAddress + webService;
        this.nameSpace = nameSpace;
        this.methodName = methodName;
        this.soapAction = soapAction + methodName;
    }

    /**
     * Keys become element names and values their text, in the map's iteration order, which for a
     * LinkedHashMap is insertion order; the map is kept by reference.
     */
    public void sendData(LinkedHashMap<String, Object> request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        progressDialog.show();
    }

    @Override
    protected String doInBackground(Void... params) {
        StringBuilder envelope = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><");
        envelope.append(methodName).append(" xmlns=\"").append(escape(nameSpace)).append("\">");
        // This runs before the try, so sendData must have been called first; a null value is
        // written as the text null.
        for (Map.Entry<String, Object> entry : request.entrySet()) {
            envelope.append('<').append(entry.getKey()).append('>').append(escape(String.valueOf(entry.getValue())))
                    .append("</").append(entry.getKey()).append('>');
        }
        envelope.append("</").append(methodName).append("></soap:Body></soap:Envelope>");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", soapAction);
            // With setDoOutput(true), writing a body makes HttpURLConnection send a POST.
            connection.getOutputStream().write(envelope.toString().getBytes("UTF-8"));
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // If the reply has no such element, item(0) is null and the resulting exception is
            // caught below, giving null like any other failure.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(connection.getInputStream())
                    .getElementsByTagName(methodName + "Result").item(0).getTextContent();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        progressDialog.dismiss();
        callBack.processResponse(result);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
