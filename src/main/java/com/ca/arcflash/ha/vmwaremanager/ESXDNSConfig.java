package com.ca.arcflash.ha.vmwaremanager;

/**
 * Host name and domain name from an ESX host's DNS configuration.
 */
public class ESXDNSConfig
{
	private String hostName;
	private String domainName;

	public String getHostName()
	{
		return hostName;
	}

	public void setHostName(String hostName)
	{
		this.hostName = hostName;
	}

	public String getDomainName()
	{
		return domainName;
	}

	public void setDomainName(String domainName)
	{
		this.domainName = domainName;
	}
}
