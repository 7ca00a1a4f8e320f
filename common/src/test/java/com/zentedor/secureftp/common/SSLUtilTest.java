/*
 * Checks SSLUtil over loopback TLS. One keystore, loaded once, supplies both keys and trust, so
 * the client accepts the server's own certificate. The factories built from it are shared by all
 * tests, while each test gets its own listening socket. Tests cover a line echoed through a
 * handshake, the order of enabled cipher suites, when wrapping closes the plain socket, and null
 * contexts.
 */
package com.zentedor.secureftp.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SSLUtilTest {

  private static SSLServerSocketFactory serverFactory;
  private static SSLSocketFactory clientFactory;
  /**
   * Opened before and closed after each test, so no test sees another's pending connections.
   */
  private SSLServerSocket server;

  @BeforeAll
  static void loadKeyStore() throws Exception {
    char[] password = "changeit".toCharArray();
    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    try (InputStream in = SSLUtilTest.class.getResourceAsStream("/localhost.p12")) {
      keyStore.load(in, password);
    }
    KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keys.init(keyStore, password);
    TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    // Trusting the store that holds the server key lets the client verify the server.
    trust.init(keyStore);
    SSLContext context = SSLUtil.getContext(keys.getKeyManagers(), trust.getTrustManagers(), null);
    serverFactory = SSLUtil.getServerSocketFactory(context);
    clientFactory = SSLUtil.getSocketFactory(context);
  }

  @BeforeEach
  void listen() throws Exception {
    server = SSLUtil.createServerSocket(0, 0, "localhost", serverFactory);
  }

  @AfterEach
  void close() throws Exception {
    server.close();
  }

  @Test
  void echoesALineOverTls() throws Exception {
    // Accepts one connection and echoes one line, which drives the handshake on the server side.
    Thread echo = new Thread(() -> {
      try (Socket accepted = server.accept()) {
        BufferedReader in = new BufferedReader(new InputStreamReader(accepted.getInputStream(), "UTF-8"));
        new PrintWriter(accepted.getOutputStream(), true).println(in.readLine());
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    echo.start();
    try (SSLSocket socket = SSLUtil.createSocket("localhost", server.getLocalPort(), clientFactory)) {
      new PrintWriter(socket.getOutputStream(), true).println("hello");
      BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
      assertEquals("hello", in.readLine());
      assertTrue(socket.getSession().isValid());
    }
    // Waits for the echo thread to finish before close() shuts the server.
    echo.join();
  }

  @Test
  void putsAes256SuitesFirstAndTheRestReversed() throws Exception {
    assertPartitioned(serverFactory.getDefaultCipherSuites(), server.getEnabledCipherSuites());
    try (SSLSocket socket = SSLUtil.createSocket(new Socket("localhost", server.getLocalPort()), "localhost",
        server.getLocalPort(), clientFactory)) {
      assertPartitioned(clientFactory.getDefaultCipherSuites(), socket.getEnabledCipherSuites());
    }
  }

  private static void assertPartitioned(String[] defaults, String[] enabled) {
    // find matches any suite with 256 anywhere after AES, so an AES_128 suite ending in SHA256
    // also lands in the first group.
    Pattern aes256 = Pattern.compile("AES.*256");
    List<String> expected = new ArrayList<>();
    List<String> rest = new ArrayList<>();
    // Example: defaults [X_AES_256, Y_AES_128_SHA, Z_AES_256, W] must be enabled as [X_AES_256,
    // Z_AES_256, W, Y_AES_128_SHA]; the first group keeps its order and the rest is reversed.
    for (String suite : defaults) {
      (aes256.matcher(suite).find() ? expected : rest).add(suite);
    }
    // Both groups must be non-empty, or the ordering check would prove nothing.
    assertFalse(expected.isEmpty() || rest.isEmpty());
    Collections.reverse(rest);
    expected.addAll(rest);
    assertEquals(expected, List.of(enabled));
  }

  @Test
  void closesTheRawSocketOnlyWithAutoClose() throws Exception {
    // The server never accepts these connections; they only wait in its backlog.
    Socket kept = new Socket("localhost", server.getLocalPort());
    // With false, closing the wrapper must leave the plain socket open; the four-argument form
    // below must close it.
    SSLUtil.createSocket(kept, "localhost", server.getLocalPort(), clientFactory, false).close();
    assertFalse(kept.isClosed());
    kept.close();
    Socket closed = new Socket("localhost", server.getLocalPort());
    SSLUtil.createSocket(closed, "localhost", server.getLocalPort(), clientFactory).close();
    assertTrue(closed.isClosed());
  }

  @Test
  void nullContextGivesNoFactories() {
    // A null context must give null factories rather than an exception.
    assertNull(SSLUtil.getSocketFactory(null));
    assertNull(SSLUtil.getServerSocketFactory(null));
  }
}
