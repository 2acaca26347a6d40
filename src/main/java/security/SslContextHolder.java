/*
 * Builds a TLS SSLContext once, in the constructor, from the given trust managers and random
 * source, and keeps that context's socket factory. Every SSLSocketFactory method simply forwards
 * to the kept factory. Cipher suites, handshakes and socket creation therefore all come from that
 * one context, and every socket made through this class shares it.
 */
package security;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * The TLS socket factory of the SDK's HTTP stack, built on the given trust managers.
 */
public class SslContextHolder extends SSLSocketFactory {

    private final SSLSocketFactory delegate;

    /**
     * Throws NoSuchAlgorithmException when no TLS provider is available, and
     * KeyManagementException when init rejects the managers. Either way no factory is ever built.
     */
    public SslContextHolder(TrustManager[] trustManagers, SecureRandom random) throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trustManagers, random);
        delegate = context.getSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        // These suite lists belong to the kept context, not to the platform's default socket
        // factory.
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    /**
     * Layers TLS over an already connected socket s. autoClose decides whether closing the TLS
     * socket also closes s.
     */
    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return delegate.createSocket(s, host, port, autoClose);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return delegate.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return delegate.createSocket(address, port, localAddress, localPort);
    }
}
