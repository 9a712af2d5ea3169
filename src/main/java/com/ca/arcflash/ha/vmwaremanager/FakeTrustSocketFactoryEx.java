package com.ca.arcflash.ha.vmwaremanager;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.Hashtable;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.axis.components.net.BooleanHolder;
import org.apache.axis.components.net.JSSESocketFactory;

/**
 * The socket factory that VMwareHostConnection names for Axis's https connections: while the last connection made ignores the certificates, its TLS context accepts any
 * server certificate; otherwise it checks them as Axis's own factory does. FileManager's datastore
 * file transfers use the same context when the certificates are ignored.
 */
public class FakeTrustSocketFactoryEx extends JSSESocketFactory
{
	/* Axis keeps one factory for the whole run, so each connection sets this to its own choice. */
	static volatile boolean trustAll = false;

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
		if(!trustAll)
		{
			super.initFactory();
			return;
		}
		try
		{
			sslFactory = getTrustAllContext().getSocketFactory();
		}
		catch(GeneralSecurityException e)
		{
			throw new IOException(e);
		}
	}

	@Override
	public Socket create(String host, int port, StringBuffer otherHeaders, BooleanHolder useFullURL) throws Exception
	{
		initFactory();
		return super.create(host, port, otherHeaders, useFullURL);
	}
}
