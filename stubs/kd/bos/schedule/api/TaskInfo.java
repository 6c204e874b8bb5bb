/*
 * Stand-in for the kd.bos platform: a scheduled task's state, as its JSON gives it.
 */
package kd.bos.schedule.api;

public class TaskInfo {
	private boolean taskEnd;
	private String data;

	public boolean isTaskEnd() {
		return taskEnd;
	}

	public String getData() {
		return data;
	}
}
