/*
 * Exception that carries a server ErrMsg. Its message joins the error number and text, e.g. errno
 * 5 with errmsg "x" gives "Error Code:5,Reason:x".
 */
package com.sina.push.spns.exception;

import com.sina.push.spns.response.ErrMsg;

/**
 * 服务器返回错误异常
 *
 */
public class ServerErrorException extends PushException {

	private ErrMsg errMsg;

	public ServerErrorException() {
		
	}
	
	public ServerErrorException(ErrMsg error) {
		super("Error Code:"+error.getErrno()+",Reason:"+error.getErrmsg());
		this.errMsg = error;
	}

}
