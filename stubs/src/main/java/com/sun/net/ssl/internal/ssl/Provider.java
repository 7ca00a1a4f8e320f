package com.sun.net.ssl.internal.ssl;

import java.security.Security;

/**
 * Stand-in for the Sun JSSE provider class of JDKs up to 8, which SSLUtil registers; JDK 11 and
 * later no longer ship it and no registry serves it. It is a provider named "SunJSSE" that does
 * no TLS work of its own: it hands on to the JDK's own SunJSSE provider by taking its entries.
 */
public final class Provider extends java.security.Provider {

  public Provider() {
    super("SunJSSE", "17", "Stand-in for the Sun JSSE provider, backed by the JDK's SunJSSE");
    // With no SunJSSE registered, putAll gets null and throws. The real class needs no other
    // provider.
    putAll(Security.getProvider("SunJSSE"));
  }
}
