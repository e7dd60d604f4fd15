/*
 * A Volley HurlStack that adds public-key pinning to its HTTPS connections. Each connection it
 * opens gets a hostname verifier that first runs the platform's default hostname check and then
 * compares the SHA-1 or SHA-256 digests of the peer chain's public keys against the pins whose
 * pattern matches the host. A host with no matching pattern is accepted after the default check
 * alone. A failed pin check throws SSLPeerUnverifiedException internally, and the verifier turns
 * that into false, which rejects the TLS connection.
 */
package com.jalteren.sdk.transport;

import android.util.Base64;

import com.jalteren.sdk.SdkConstants;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

public class PinnedHurlStack extends com.android.volley.toolbox.HurlStack
{
	/**
	 * Each entry is an algorithm prefix followed by a Base64 digest; the prefix selects the hash
	 * used in comparison.
	 */
	public static final String[] PIN_HASHES = new String[]
	{"sha1/gLgbCe0NY1Qwj4Af+jzE/ewiOkg=", "sha1/6CgvsAgBlX3PYiYRGedC0NZw7ys=", "sha1" +
	"/h9vUX7CSjU4d+BVn5/Krr9YrZ3U=", "sha1/yizU9vicQMpaq+Z693O92YJGgHI=", "sha1/X0GqYi5m4zrTmz9qCvt2CGBgZT0=", "sha1/maMzNzaGTWnY+NST04FDaujNeyU="};

	public static final List<Pin> PINS;

	/**
	 * Every hash is tied to the same wildcard pattern, so any single listed key is enough for a
	 * matching host.
	 */
	static
	{
		PINS = new LinkedList<>();
		for (String pinHash : PIN_HASHES)
		{
			PINS.add(new Pin("*.service.example", pinHash));
		}
	}

	/**
	 * Installed per connection in createConnection(), so only connections opened by this stack are pinned.
	 */
	public final HostnameVerifier hostnameVerifier = (hostname, session) -> verifyPeer(hostname, session);

	public PinnedHurlStack()
	{
		super();
	}

	/**
	 * Any SSLPeerUnverifiedException from getPeerCertificates or checkPins becomes false, which
	 * makes the connection fail the hostname check.
	 */
	private boolean verifyPeer(String hostname, SSLSession session)
	{
		try
		{
			// the standard hostname check still applies on top of pinning
			if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session))
			{
				return false;
			}
			List<Certificate> certificates = Arrays.asList(session.getPeerCertificates());
			checkPins(hostname, certificates);
			return true;
		}
		catch (SSLPeerUnverifiedException e)
		{
			return false;
		}
	}

	/**
	 * Throws when the hostname has pins and no certificate in the chain matches any of them; it
	 * returns normally otherwise.
	 */
	public void checkPins(String hostname, List<Certificate> peerCertificates) throws
			SSLPeerUnverifiedException
	{
		List<Pin> pins = new LinkedList<>();
		for (Pin pin : PINS)
		{
			boolean matches;
			// Hostname and pattern are compared case-sensitively, both for an exact match and for
			// the wildcard region below.
			if (pin.pattern.equals(hostname))
			{
				matches = true;
			}
			else
			{
				// a "*." pattern is compared against the hostname after its first label
				int dotIndex = hostname.indexOf('.');
				// Example: "api.service.example" has dotIndex 3 and length 19, so 19 - 3 - 1 = 15,
				// which equals 17 - 2 for "*.service.example". The region "service.example" then
				// matches. "a.b.service.example" fails the length test, so a wildcard covers
				// exactly one leading label.
				matches = pin.pattern.startsWith("*.")
						&& hostname.length() - dotIndex - 1 == pin.pattern.length() - 2
						&& hostname.regionMatches(false, dotIndex + 1, pin.pattern, 2,
						pin.pattern.length() - 2);
			}
			if (matches)
			{
				pins.add(pin);
			}
		}
		// Both digests are computed for every certificate, and the loop below stops at the first
		// pin that matches any certificate in the chain, whatever its position.
		if (0 == pins.size())
		{
			// no pins configured for this hostname, so accept the certs in the chain
			return;
		}

		for (Certificate cert : peerCertificates)
		{
			X509Certificate x509Certificate = (X509Certificate) cert;

			byte[] sha1;
			try
			{
				sha1 = MessageDigest.getInstance("SHA-1").digest(x509Certificate
						.getPublicKey().getEncoded());
			}
			catch (NoSuchAlgorithmException e)
			{
				throw new AssertionError(e);
			}
			byte[] sha256;
			try
			{
				sha256 = MessageDigest.getInstance("SHA-256").digest(x509Certificate
						.getPublicKey().getEncoded());
			}
			catch (NoSuchAlgorithmException e)
			{
				throw new AssertionError(e);
			}
			// Each pin is compared only with the digest of its own algorithm.
			for (Pin pin : pins)
			{
				if (pin.hashAlgorithm == Pin.HashAlgorithm.SHA256)
				{
					if (Arrays.equals(pin.hash, sha256))
					{
						return;
					} // match
				}
				else if (pin.hashAlgorithm == Pin.HashAlgorithm.SHA1)
				{
					if (Arrays.equals(pin.hash, sha1))
					{
						return;
					} // match
				}
				else
				{
					throw new AssertionError();
				}
			}
		}

		// Reached only when no pin matched; the message lists each peer key as a sha1 pin with its
		// subject name, followed by the pins tried for this hostname.
		StringBuilder message = new StringBuilder();
		message.append("Certificate pinning failure!");
		message.append("\n  Peer certificate chain:");
		for (Certificate cert : peerCertificates)
		{
			X509Certificate x509Certificate = (X509Certificate) cert;
			message.append("\n    ");
			if (!(cert instanceof X509Certificate))
			{
				throw new IllegalArgumentException("Certificate pinning requires X509 certificates");
			}
			byte[] sha1;
			try
			{
				sha1 = MessageDigest.getInstance("SHA-1").digest(x509Certificate
						.getPublicKey().getEncoded());
			}
			catch (NoSuchAlgorithmException e)
			{
				throw new AssertionError(e);
			}
			message.append("sha1/" + Base64.encodeToString(sha1, 0))
					.append(": ").append(x509Certificate.getSubjectDN().getName());
		}
		message.append("\n  Pinned certificates for ").append(hostname).append(":");
		for (Pin pin : pins)
		{
			message.append("\n    ").append(pin);
		}
		throw new SSLPeerUnverifiedException(message.toString());
	}

	/**
	 * Only HTTPS connections get the pinning verifier; plain HTTP connections are returned
	 * unchanged.
	 */
	@Override
	public HttpURLConnection createConnection(URL url)
			throws IOException
	{
		HttpURLConnection connection = super.createConnection(url);
		if (connection instanceof HttpsURLConnection)
		{
			HttpsURLConnection sslConn = (HttpsURLConnection) connection;
			sslConn.setHostnameVerifier(hostnameVerifier);
		}
		return connection;
	}

	/**
	 * One pin: a host pattern, either exact or "*." plus a suffix, together with the decoded
	 * digest and the algorithm that produced it.
	 */
	public static final class Pin
	{
		public final String pattern;
		public final HashAlgorithm hashAlgorithm;
		public final byte[] hash;

		/**
		 * Rejects a string without a known prefix, and also rejects a digest that decodes to null.
		 */
		public Pin(String pattern, String pin)
		{
			this.pattern = pattern;
			hashAlgorithm = parseAlgorithm(pin);
			hash = hashAlgorithm.getHash(pin);
			if (hash == null)
			{
				throw new IllegalArgumentException("pins must be base64: " + pin);
			}
		}

		/**
		 * The prefix is matched including its slash, so "sha1/..." maps to SHA1 and "sha256/..."
		 * maps to SHA256.
		 */
		public final HashAlgorithm parseAlgorithm(String pin)
		{
			if (pin.startsWith(HashAlgorithm.SHA256.algorithm))
			{
				return HashAlgorithm.SHA256;
			}
			else if (pin.startsWith(HashAlgorithm.SHA1.algorithm))
			{
				return HashAlgorithm.SHA1;
			}
			throw new IllegalArgumentException("pins must start with 'sha256/' or 'sha1/':" +
					" " + pin);
		}

		@Override
		public boolean equals(Object o)
		{
			if (this == o)
			{
				return true;
			}
			if (o == null || getClass() != o.getClass())
			{
				return false;
			}
			Pin pin = (Pin) o;
			if (!pattern.equals(pin.pattern))
			{
				return false;
			}
			if (hashAlgorithm != pin.hashAlgorithm)
			{
				return false;
			}
			return Arrays.equals(hash, pin.hash);
		}

		/**
		 * Combines the same three fields that equals compares, hashing the byte array by content
		 * so that equal pins produce equal hash codes.
		 */
		@Override public int hashCode()
		{
			int result = pattern.hashCode();
			result = 31 * result + hashAlgorithm.hashCode();
			result = 31 * result + Arrays.hashCode(hash);
			return result;
		}

		/**
		 * Rebuilds the prefixed Base64 form, for example "sha1/" followed by the encoded digest,
		 * which is how the failure message shows the pins.
		 */
		@Override public String toString()
		{
			return hashAlgorithm + new String(Base64.encode(hash, 0), SdkConstants.CHARSET);
		}

		public enum HashAlgorithm
		{
			SHA1("sha1/"), SHA256("sha256/");

			public final String algorithm;

			HashAlgorithm(String algorithm)
			{
				this.algorithm = algorithm;
			}

			/**
			 * Strips the prefix, then Base64-decodes the rest; for example, "sha1/XYZ=" decodes
			 * "XYZ=".
			 */
			public byte[] getHash(String encoded)
			{
				return Base64.decode(encoded.substring(algorithm.length()), 0);
			}

			@Override public String toString()
			{
				return algorithm;
			}
		}

	}
}
