package com.ca.arcflash.ha.vmwaremanager;

/**
 * 
 * This class defines an instance for logging purpose. 
 *
 */
public class LogSingleton {

	private final static LogSingleton instance = new LogSingleton();
	/**
	 * volatile makes a writer set on one thread visible to printLog on other threads.
	 */
	private volatile WriteLogInterface writer;
	
	public static LogSingleton getInstance(){
		return instance;
	}
	/**
	 * For writing the log messages.
	 * @param writer	Takes the input of WriteLogInterface for writing the log messages.
	 */
	public void setLogWriter(WriteLogInterface writer){
		this.writer = writer;
	}
	/**
	 * Passes the log message to the registered writer, if any.
	 * @param msg
	 */
	public void printLog(String msg){
		// With no writer registered, messages are silently dropped.
		if (writer != null ) {
			writer.printLog(msg);
		}
	}
}
