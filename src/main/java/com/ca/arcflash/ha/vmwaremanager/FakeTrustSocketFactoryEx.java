package com.ca.arcflash.ha.vmwaremanager;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.Hashtable;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.axis.components.net.JSSESocketFactory;

/**
 * The socket factory that Axis uses for https once VMwareHostConnection.ignoreCertificates() has
 * named it: its TLS context accepts any server certificate. FileManager's datastore file transfers
 * use the same context when the certificates are ignored.
 */
public class FakeTrustSocketFactoryEx extends JSSESocketFactory
{
	public FakeTrustSocketFactoryEx(Hashtable attributes)
	{
		super(attributes);
	}

	/**
	 * A TLS context whose trust manager accepts every certificate.
	 */
	public static SSLContext getTrustAllContext() throws GeneralSecurityException
	{
		TrustManager trustAll = new X509TrustManager()
		{
			public void checkClientTrusted(X509Certificate[] chain, String authType)
			{
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType)
			{
			}

			public X509Certificate[] getAcceptedIssuers()
			{
				return new X509Certificate[0];
			}
		};
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, new TrustManager[] {trustAll}, null);
		return context;
	}

	@Override
	protected void initFactory() throws IOException
	{
		try
		{
			sslFactory = getTrustAllContext().getSocketFactory();
		}
		catch(GeneralSecurityException e)
		{
			throw new IOException(e);
		}
	}
}
