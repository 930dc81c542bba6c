package com.sina.push.spns.exception;

/**
 * 消息相关的异常父类
 *
 */
public class PushException extends Exception {

	/**
	 * Base checked exception; callers may catch this to cover the subclasses.
	 */
	public PushException() {
        
    }
    
    /**
     * Constructs a PushException with the specified detail message.
     * @param message the detail message
     */
    public PushException( String message ) {
        super(message);
    }
	
}
