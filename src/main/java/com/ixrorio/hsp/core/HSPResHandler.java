package com.ixrorio.hsp.core;

import com.ixrorio.hsp.HSPResult;

/**
 * Receives the result of an SDK call on the main thread (through HandlerDelegator).
 */
public interface HSPResHandler {
	void onHandle(Object data, HSPResult result);
}
