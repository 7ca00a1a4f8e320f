/*
 * Runs a TLS echo server and client in one process through SSLUtil. The keystore named by the
 * first argument supplies both keys and trust. The server thread echoes lines back until the
 * client closes its socket. The client sends each remaining argument in turn and prints every echo
 * and the negotiated suite, and once the server thread ends the server's enabled suites are
 * printed.
 */
package com.zentedor.example;

import com.zentedor.secureftp.common.SSLUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Echoes lines over TLS through SSLUtil. Arguments: a PKCS12 keystore's path, its password, then
 * one or more lines of text.
 */
public class SecureEcho {

  public static void main(String[] args) throws Exception {
    // The same password opens the store and its private keys.
    char[] password = args[1].toCharArray();
    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(args[0])) {
      keyStore.load(in, password);
    }
    KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keys.init(keyStore, password);
    TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    trust.init(keyStore);
    SSLContext context = SSLUtil.getContext(keys.getKeyManagers(), trust.getTrustManagers(), null);

    // getLocalPort below gives the port the client should connect to.
    SSLServerSocket server = SSLUtil.createServerSocket(0, 0, "localhost", SSLUtil.getServerSocketFactory(context));
    Thread echo = new Thread(() -> {
      try (Socket accepted = server.accept()) {
        BufferedReader in = new BufferedReader(new InputStreamReader(accepted.getInputStream(), "UTF-8"));
        PrintWriter out = new PrintWriter(accepted.getOutputStream(), true);
        // readLine returns null only once the client closes its end, which ends the loop and the
        // thread.
        for (String line = in.readLine(); line != null; line = in.readLine()) {
          out.println(line);
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    });
    echo.start();

    try (SSLSocket socket = SSLUtil.createSocket("localhost", server.getLocalPort(), SSLUtil.getSocketFactory(context))) {
      PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
      BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
      // Sending and receiving alternate, one echo read per line sent; with no text arguments
      // nothing is sent, yet getSession still reports a suite because it runs the handshake if
      // needed.
      for (int i = 2; i < args.length; i++) {
        out.println(args[i]);
        System.out.println("echoed: " + in.readLine());
      }
      System.out.println("cipher suite: " + socket.getSession().getCipherSuite());
    }
    // Closing the client socket above is what lets the echo thread leave its loop before this
    // join.
    echo.join();
    System.out.println("server suites: " + String.join(", ", server.getEnabledCipherSuites()));
    server.close();
  }
}
