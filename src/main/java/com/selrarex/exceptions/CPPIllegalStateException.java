package com.selrarex.exceptions;

/** CPP specific version of IllegalStateException
 *
 */
public class CPPIllegalStateException extends IllegalStateException {

	/** Creates a new instance of CPPIllegalStateException */
	public CPPIllegalStateException(String inMessage)
	{
		// Still an IllegalStateException, so existing handlers for that type catch it.
		super(inMessage);
	}
}
