/*
 * Builds TLS contexts, socket factories and client or server SSL sockets. A caller gets an
 * SSLContext from getContext, turns it into a factory with getSocketFactory or
 * getServerSocketFactory, and passes that factory to createSocket or createServerSocket. Both
 * socket builders put the enabled cipher suites in a new order through partitionCipherSuites, so
 * suites matching AES.*256 come first.
 */
package com.zentedor.secureftp.common;

import com.sun.net.ssl.internal.ssl.Provider;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.Security;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class SSLUtil {

  /**
   * register the Sun JSSE provider.
   */
  static {
    // Runs once when the class loads, so the provider that getContext asks for by name can be
    // found.
    Security.addProvider(new Provider());
  }

  private static final String PROTOCOL = "TLS";
  private static final String PROVIDER = "SunJSSE";

  /**
   * create a server SSL socket.
   */
  public static SSLServerSocket createServerSocket(int port, int backlog, String hostname, SSLServerSocketFactory factory) throws IOException,
      UnknownHostException {

    SSLServerSocket serverSocket = null;

    if (factory != null) {
      // InetAddress.getByName resolves hostname to the local address to bind to; a null hostname
      // gives the loopback address.
      serverSocket = (SSLServerSocket) factory.createServerSocket(port, backlog, InetAddress.getByName(hostname));
    }

    // The set of enabled suites stays the same and only their order changes, with matching suites
    // first.
    String[] cipherSuites = partitionCipherSuites(serverSocket.getEnabledCipherSuites(), "AES.*256");
    serverSocket.setEnabledCipherSuites(cipherSuites);

    return serverSocket;
  }

  /**
   * create a client SSL socket.
   */
  public static SSLSocket createSocket(Socket rawSocket, String hostname, int port, SSLSocketFactory factory, boolean autoClose) throws IOException {

    SSLSocket socket = null;

    if (factory != null) {
      // Layers TLS over an already connected socket; with autoClose true, closing the SSL socket
      // also closes rawSocket.
      socket = (SSLSocket) factory.createSocket(rawSocket, hostname, port, autoClose);
    }

    String[] cipherSuites = partitionCipherSuites(socket.getEnabledCipherSuites(), "AES.*256");
    socket.setEnabledCipherSuites(cipherSuites);

    return socket;
  }

  public static SSLSocket createSocket(Socket rawSocket, String hostname, int port, SSLSocketFactory factory) throws IOException {
    return createSocket(rawSocket, hostname, port, factory, true);
  }

  public static SSLSocket createSocket(String hostname, int port, SSLSocketFactory factory) throws IOException {
    // Opens a plain TCP connection first, then wraps it; with autoClose true, the SSL socket
    // closes it.
    return createSocket(new Socket(hostname, port), hostname, port, factory);
  }

  /**
   * create SSL context with provided key manager, trust manager, and SecureRandom seed.
   * Returns null if the protocol or provider is not available.
   */
  public static SSLContext getContext(KeyManager[] kmArray, TrustManager[] tmArray, SecureRandom secureRandom) throws KeyManagementException {

    SSLContext sslContext = null;

    try {
      sslContext = SSLContext.getInstance(PROTOCOL, PROVIDER);
      // Null manager arrays or a null SecureRandom make init use the defaults.
      sslContext.init(kmArray, tmArray, secureRandom);
    } catch (NoSuchAlgorithmException nsae) {
    } catch (NoSuchProviderException nspe) {
    }

    // Null means TLS or SunJSSE was not available; a failing init still throws
    // KeyManagementException.
    return sslContext;
  }

  /**
   * create SSL socket factory based on the provided SSL context.
   */
  public static SSLSocketFactory getSocketFactory(SSLContext sslContext) {

    SSLSocketFactory factory = null;

    if (sslContext != null) {
      factory = sslContext.getSocketFactory();
    }

    return factory;
  }

  /**
   * create SSL server socket factory based on the provided SSL context.
   */
  public static SSLServerSocketFactory getServerSocketFactory(SSLContext sslContext) {

    SSLServerSocketFactory factory = null;

    if (sslContext != null) {
      factory = sslContext.getServerSocketFactory();
    }

    return factory;
  }

  /**
   * move the cipher suites matching the regex to the front; the others fill the array from the end.
   */
  private static String[] partitionCipherSuites(String[] cipherSuites, final String regex) {
    final Pattern pattern = Pattern.compile(regex);
    final int length = cipherSuites.length;
    final String[] partitioned = new String[length];
    int cipherIndex = 0;
    // Matches fill the array upward from index 0 and the others fill it downward from the last
    // index, so the two meet once every suite is placed. For example, [A_AES_256, B, C_AES_256, D]
    // becomes [A_AES_256, C_AES_256, D, B], and the non-matching suites end up in reverse order.
    int cipherEnd = length - 1;
    for (int loop = 0; loop < length; loop++) {
      // find() searches the whole name, so a suite with AES and any later 256, such as AES_128
      // with SHA256, also counts as a match.
      if (pattern.matcher(cipherSuites[loop]).find()) {
        partitioned[cipherIndex++] = cipherSuites[loop];
      } else {
        partitioned[cipherEnd--] = cipherSuites[loop];
      }
    }

    return partitioned;
  }
}
