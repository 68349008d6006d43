/*
 * Declares a single no-argument onEmpty method for implementers.
 */
package com.jaltelio.QDReader.other;

/** 
 * 为空
 *
 */
public interface EmptyCallback 
{ 
	   public void onEmpty();
}
