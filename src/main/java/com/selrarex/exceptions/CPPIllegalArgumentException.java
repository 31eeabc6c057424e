package com.selrarex.exceptions;

/** CPP specific version of IllegalArgumentException
 *
 */
public class CPPIllegalArgumentException extends IllegalArgumentException {

	/** Creates a new instance of CPPIllegalArgumentException */
	public CPPIllegalArgumentException(String inMessage)
	{
		// Still an IllegalArgumentException, so existing handlers for that type catch it.
		super(inMessage);
	}
}
