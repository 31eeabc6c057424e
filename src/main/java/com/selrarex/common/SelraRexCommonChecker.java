package com.selrarex.common;

import com.selrarex.util.CPlusPlusMessage;

/**
 * Gives the messenger through which the solver reports its messages and fitting progress.
 */
public class SelraRexCommonChecker {

	private SelraRexCommonChecker() {
	}

	/**
	 * @return a new messenger that sends the solver's messages to log4j and its progress to the
	 *         fitting monitor
	 */
	public static CPlusPlusMessage check() {
		return new CPlusPlusMessage();
	}
}
