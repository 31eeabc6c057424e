package com.selrarex.exceptions;

/** Thrown when fitting is interrupted
 *
 */
public class CPPInterruptFittingException extends RuntimeException
{
	/** Creates a new instance of CPPInterruptFittingException */
	public CPPInterruptFittingException()
	{
	}
	/**
	 * Extends RuntimeException directly rather than CPPException, so a handler for CPPException
	 * does not catch an interruption.
	 */
	public CPPInterruptFittingException(String inMessage)
	{
		super(inMessage);
	}
	public CPPInterruptFittingException(String inMessage, Throwable inThrowable)
	{
		super(inMessage, inThrowable);
	}
	public CPPInterruptFittingException(Throwable inThrowable)
	{
		super(inThrowable);
	}
}
