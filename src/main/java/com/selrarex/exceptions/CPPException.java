package com.selrarex.exceptions;

/** General runtime exception for CPP errors.
 *
 */
public class CPPException extends RuntimeException
{

	/** Creates a new instance of CPPException. */
	public CPPException() {
	}
	/**
	 * Unchecked like its base, so methods need not declare it.
	 */
	public CPPException(String inMessage)
	{
		super(inMessage);
	}
}
