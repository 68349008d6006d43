/*
 * Pairs a Cancelable with the tag it was enqueued under, so QDHttpClient can cancel it either by
 * instance or by tag.
 */
package com.jaltelio.QDReader.framework.network.qd;

/** task wrapper */
public class TaggedTask {
	private String tag;
	private Cancelable task;
	
	public TaggedTask(String t, Cancelable x) {
		this.tag = t;
		this.task = x;
	}
	
	public String getTag() {
		return this.tag;
	}
	
	public Cancelable getTask() {
		return this.task;
	}
}
