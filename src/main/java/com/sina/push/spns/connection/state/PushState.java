/*
 * One connection step; execute runs it and returns the result code.
 */
package com.sina.push.spns.connection.state;

public interface PushState {

	public int execute();

}
