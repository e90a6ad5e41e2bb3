/*
 * Part of the host. Android's HttpURLConnection still reads the status and headers of a request
 * made with setDoInput(false); the JVM's refuses to send it. This makes http: URLs behave as on
 * Android: a connection that delegates to the JVM's and keeps input on.
 */
package com.valritix.kiwi.android.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.List;
import java.util.Map;

/**
 * Only the methods overridden below reach the JVM's connection. Others, such as
 * addRequestProperty, setChunkedStreamingMode, getHeaderFieldKey and getResponseMessage, act on
 * this wrapper's own state, so the request never gets those settings and the lookups give null,
 * where Android's connection would apply them and answer.
 */
public final class AndroidHttp extends HttpURLConnection {

    private static URL base;

    private final HttpURLConnection real;

    private AndroidHttp(URL url) throws IOException {
        super(url);
        real = (HttpURLConnection) new URL(base, url.toString()).openConnection();
    }

    /** Installs the http: handler, once for the whole JVM. */
    public static synchronized void install() throws MalformedURLException {
        if (base != null) {
            return;
        }
        base = new URL("http://localhost/");
        try {
            URL.setURLStreamHandlerFactory(protocol -> !"http".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return new AndroidHttp(url);
                }
            });
        } catch (Error alreadySet) {
            // an earlier sandbox of this JVM installed it
        }
    }

    @Override
    public void setDoInput(boolean doInput) {
        // input stays on, as Android lets the status be read anyway
    }

    @Override
    public void setDoOutput(boolean doOutput) {
        real.setDoOutput(doOutput);
    }

    @Override
    public void setRequestMethod(String method) throws java.net.ProtocolException {
        real.setRequestMethod(method);
    }

    @Override
    public void setRequestProperty(String key, String value) {
        real.setRequestProperty(key, value);
    }

    @Override
    public void setFixedLengthStreamingMode(int contentLength) {
        real.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public void setConnectTimeout(int timeout) {
        real.setConnectTimeout(timeout);
    }

    @Override
    public void setReadTimeout(int timeout) {
        real.setReadTimeout(timeout);
    }

    @Override
    public void setUseCaches(boolean useCaches) {
        real.setUseCaches(useCaches);
    }

    @Override
    public void setInstanceFollowRedirects(boolean followRedirects) {
        real.setInstanceFollowRedirects(followRedirects);
    }

    @Override
    public void connect() throws IOException {
        real.connect();
    }

    @Override
    public void disconnect() {
        real.disconnect();
    }

    @Override
    public boolean usingProxy() {
        return real.usingProxy();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return real.getOutputStream();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return real.getInputStream();
    }

    @Override
    public InputStream getErrorStream() {
        return real.getErrorStream();
    }

    @Override
    public int getResponseCode() throws IOException {
        return real.getResponseCode();
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        return real.getHeaderFields();
    }

    @Override
    public String getHeaderField(String name) {
        return real.getHeaderField(name);
    }

    @Override
    public int getContentLength() {
        return real.getContentLength();
    }

    @Override
    public String getContentType() {
        return real.getContentType();
    }

    @Override
    public long getDate() {
        return real.getDate();
    }
}
