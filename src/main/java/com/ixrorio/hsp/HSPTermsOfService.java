package com.ixrorio.hsp;

/**
 * One answer of the terms of use: its category and whether the user agreed.
 */
public class HSPTermsOfService {

	public String category;
	public boolean answer;
}
