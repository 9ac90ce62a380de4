/*
 * Checked exception that holds the BaseResponse given at construction and returns it unchanged
 * through getBaseResponse.
 */
package br.com.ixrovan.internet.exception;

import br.com.ixrovan.internet.vo.BaseResponse;

public class AccessDeniedException extends Exception{

	private BaseResponse baseResponse;
	
	public AccessDeniedException(BaseResponse baseResponse){
		this.baseResponse = baseResponse;
	}

	public BaseResponse getBaseResponse() {
		return baseResponse;
	}
	
}
