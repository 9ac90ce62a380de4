/*
 * Checks that isSucesso holds only for statuses 200 to 299.
 */
package br.com.ixrovan.internet.vo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class BaseResponseTest {

	@Test
	void sucessoSoNaFaixa2xx() {
		// Each bound is probed on both sides: 199 and 300 fail, while 200 and 299 pass.
		assertFalse(new BaseResponse(199, "").isSucesso());
		assertTrue(new BaseResponse(200, "").isSucesso());
		assertTrue(new BaseResponse(299, "").isSucesso());
		assertFalse(new BaseResponse(300, "").isSucesso());
	}
}
