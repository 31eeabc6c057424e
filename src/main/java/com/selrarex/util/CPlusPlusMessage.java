/*
 * Receives messages from native code and passes each to a log4j logger at the matching level, with
 * severe going to error, while fitting progress goes to the monitor dialog.
 */
package com.selrarex.util;

import com.selrarex.gui.FittingMonitorDialog;
import com.selrarex.wrapper.NcMessage;

import org.apache.log4j.Logger;

/**
 * This class sends the messages from C++ directly to log4j
 *
 */
public class CPlusPlusMessage extends NcMessage {
	protected static Logger log = Logger.getLogger(CPlusPlusMessage.class);

	@Override
	public void info(String msg) {
		log.info(msg);
	}

	@Override
	public void severe(String msg) {
		log.error(msg);
	}

	@Override
	public void debug(String msg) {
		log.debug(msg);
	}

	@Override
	public void warning(String msg) {
		log.warn(msg);
	}

	@Override
	public void sleep(int second) {
		try {
			// The argument is in seconds, so it is scaled to milliseconds; an interrupt is logged
			// and not rethrown, so the sleep just ends early.
			Thread.sleep(second * 1000);
		} catch (InterruptedException e) {
			log.error(e);
		}
	}

	@Override
	public void sendFittingTaskProgressInfo(int taskId, double percentCompleted, double estimatedGain) {
		FittingMonitorDialog.setProgressInfo(taskId, percentCompleted, estimatedGain);
	}
}
