package com.ca.arcflash.ha.vmwaremanager;

/**
 * Thrown when the server rejects the user name or password.
 */
public class InvalidLoginException extends Exception
{
	private static final long serialVersionUID = 1L;

	public InvalidLoginException(String message)
	{
		super(message);
	}
}
