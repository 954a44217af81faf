package app.http;

import javax.net.ssl.X509TrustManager;

/**
 * Abstract base class for implementing X509TrustManager.
 */
abstract class TrustManagerBase implements X509TrustManager {}
