/*
 * Builds a stability-index report map tagged "bip" and passes it to HSPInternalReport.send. Each
 * report carries the pay sequence last set through setPaySeq, until another value replaces it.
 */
package com.ixrorio.hsp;

import com.ixrorio.hsp.tlog.HSPInternalReport;

import java.util.HashMap;
import java.util.Map;

/**
 * Stability indexes ("BIP"), sent to the report server of the launching info.
 */
public class HSPBip {

	private static String sPaySeq;

	public static void setPaySeq(String paySeq) {
		sPaySeq = paySeq;
	}

	public static void reportStabilityIndex(String level, String name, String code) {
		reportStabilityIndex(level, name, code, null);
	}

	public static void reportStabilityIndex(String level, String name, String code, String message) {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("type", "bip");
		body.put("level", level);
		body.put("name", name);
		body.put("code", code);
		body.put("message", message);
		// Null until setPaySeq is called; HashMap accepts the null value, as it does for a null
		// message.
		body.put("paySeq", sPaySeq);
		HSPInternalReport.send(body);
	}
}
