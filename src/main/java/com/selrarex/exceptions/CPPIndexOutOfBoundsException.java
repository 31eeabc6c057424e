package com.selrarex.exceptions;

/** Related to bounds on indices
 *
 */
public class CPPIndexOutOfBoundsException extends IndexOutOfBoundsException
{
	public CPPIndexOutOfBoundsException(String inMessage)
	{
		// Still an IndexOutOfBoundsException, so existing handlers for that type catch it.
		super(inMessage);
	}
}
