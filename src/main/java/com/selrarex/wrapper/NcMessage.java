package com.selrarex.wrapper;

/**
 * Receives the solver's messages and holds the status of the running fitting task. The program
 * subclasses it (util.CPlusPlusMessage) to route messages to its log.
 */
public class NcMessage {

	public static final int RUNNING = 0;
	public static final int PAUSED = 1;
	public static final int STOPPED = 2;

	private volatile int fittingTaskStatus = RUNNING;

	public void info(String msg) {
	}

	public void severe(String msg) {
	}

	public void debug(String msg) {
	}

	public void warning(String msg) {
	}

	/** Waits the given number of seconds. */
	public void sleep(int second) {
	}

	public void sendFittingTaskProgressInfo(int taskId, double percentCompleted, double estimatedGain) {
	}

	/** One of RUNNING, PAUSED, STOPPED. */
	public int getFittingTaskStatus() {
		return fittingTaskStatus;
	}

	public void stopFittingTask() {
		fittingTaskStatus = STOPPED;
	}

	public void pauseFittingTask() {
		fittingTaskStatus = PAUSED;
	}

	public void restartFittingTask() {
		fittingTaskStatus = RUNNING;
	}

	public void resetFittingTaskStatus() {
		fittingTaskStatus = RUNNING;
	}
}
