package com.ca.arcflash.ha.vmwaremanager;

/**
 * Implemented by the library's caller to receive the messages passed to LogSingleton.printLog.
 */
public interface WriteLogInterface
{
	public void printLog(String msg);
}
