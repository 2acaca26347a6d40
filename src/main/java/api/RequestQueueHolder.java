/*
 * Holds one process-wide Volley RequestQueue, built on the first call to getInstance through a
 * nested holder class whose static field the JVM initialises only once. The queue has no cache,
 * six network threads and an HTTPS stack whose socket factory uses the platform's default trust
 * managers. It is started in the constructor, before any caller can obtain it.
 */
package api;

import com.android.volley.Network;
import com.android.volley.RequestQueue;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import security.SslContextHolder;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class RequestQueueHolder
{
    private static abstract class SingletonHolder
    {
        private final static RequestQueueHolder instance = new RequestQueueHolder();
    }

    private final int threadPoolSize = 6;
    private RequestQueue requestQueue = null;

    public static RequestQueueHolder getInstance()
    {
        return SingletonHolder.instance;
    }

    private RequestQueueHolder()
    {
        this.requestQueue = new RequestQueue(new NoCache(), this.createHttpStack(), threadPoolSize);
        this.requestQueue.start();
    }

    /**
     * If setting up the trust managers throws, the stack trace is printed and HurlStack receives a
     * null socket factory.
     */
    private Network createHttpStack()
    {
        SslContextHolder socketFactory = null;
        try {
            // platform default trust managers
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            TrustManager[] trustManagers = factory.getTrustManagers();
            socketFactory = new SslContextHolder(trustManagers, new SecureRandom());
        } catch (KeyManagementException | NoSuchAlgorithmException | KeyStoreException e) {
            e.printStackTrace();
        }
        return new BasicNetwork(new HurlStack(null, socketFactory));
    }

    public RequestQueue getRequestQueue()
    {
        return requestQueue;
    }
}
