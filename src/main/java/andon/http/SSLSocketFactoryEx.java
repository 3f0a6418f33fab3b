/*
 * Builds an httpclient SSLSocketFactory whose TLS context delegates server-certificate checks to
 * the platform's default trust store, and whose layered sockets pass the factory's host-name
 * verifier before they are returned. getNewHttpClient wires this factory into a thread-safe
 * connection manager for https on 443, next to plain http on 80, and falls back to a default
 * client if any step throws.
 */
package andon.http;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpVersion;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

/**
 * An https socket factory that checks certificates against the system trust store and verifies host names.
 */
public class SSLSocketFactoryEx extends SSLSocketFactory {

	/**
	 * The field initializer runs before the constructor body; its NoSuchAlgorithmException is
	 * covered by the constructor's throws clause.
	 */
	private SSLContext sslContext = SSLContext.getInstance("TLS");

	public SSLSocketFactoryEx(KeyStore truststore) throws Exception {
		super(truststore);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// Initializing with a null KeyStore loads the platform's default trusted certificates, not
		// the truststore passed to the constructor.
		tmf.init((KeyStore) null);
		// Only the first trust manager the factory returns is used, and it is cast to
		// X509TrustManager.
		final X509TrustManager systemTm = (X509TrustManager) tmf.getTrustManagers()[0];
		TrustManager tm = new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType)
					throws CertificateException {
				// A chain the system store rejects raises CertificateException here, which fails
				// the handshake.
				systemTm.checkServerTrusted(chain, authType);
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		};
		// Null key managers mean no client certificate is offered; a null SecureRandom lets the
		// provider choose its own.
		sslContext.init(null, new TrustManager[] { tm }, null);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
			throws IOException, UnknownHostException {
		return verified(sslContext.getSocketFactory().createSocket(socket, host, port, autoClose), host);
	}

	private Socket verified(Socket s, String host) throws IOException {
		// verify throws an IOException on a name mismatch, so the caller never gets a socket for a
		// host the certificate does not cover.
		getHostnameVerifier().verify(host, (SSLSocket) s);
		return s;
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}

	/**
	 * The layering call of httpclient 4.x; the older Android classes use createSocket above.
	 */
	public Socket createLayeredSocket(Socket socket, String host, int port, HttpContext context)
			throws IOException {
		// autoClose is true, so closing the TLS socket also closes the plain socket underneath.
		return verified(sslContext.getSocketFactory().createSocket(socket, host, port, true), host);
	}

	/**
	 * A client for http (80) and https (443) whose https checks the system trust store; a plain
	 * DefaultHttpClient when that cannot be set up.
	 */
	public static DefaultHttpClient getNewHttpClient() {
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// An empty store only satisfies the super constructor; trust actually comes from the
			// system store set up in the constructor.
			trustStore.load(null, null);

			SSLSocketFactory sf = new SSLSocketFactoryEx(trustStore);
			// The browser-compatible verifier lets a wildcard certificate match host names with
			// more labels under the same domain.
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

			return new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			// The fallback client uses httpclient's default scheme registry and parameters, so the
			// HTTP/1.1 and UTF-8 settings above do not apply to it.
			return new DefaultHttpClient();
		}
	}
}
