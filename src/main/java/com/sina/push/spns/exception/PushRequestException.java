package com.sina.push.spns.exception;

/**
 * 请求SPNS过程中的异常
 *
 */
public class PushRequestException extends PushException {
	
	/**
	 * Checked exception with no detail message.
	 */
	public PushRequestException() {
        
    }
    
    /**
     * Constructs a PushRequestException with the specified detail message.
     * @param message the detail message
     */
    public PushRequestException( String message ) {
        super(message);
    }
	

}
