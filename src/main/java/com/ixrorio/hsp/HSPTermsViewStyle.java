package com.ixrorio.hsp;

/**
 * The sections that the terms of use view shows: terms, ixrorio and third-party privacy providing,
 * and ad push.
 */
public enum HSPTermsViewStyle {
	TERMS_IXRORIO_THIRDPARTY_PUSH,
	TERMS_IXRORIO_PUSH,
	TERMS_THIRDPARTY_PUSH,
	TERMS_PUSH,
	TERMS_IXRORIO_THIRDPARTY,
	TERMS_IXRORIO,
	TERMS_THIRDPARTY,
	TERMS_ONLY,
	PUSH_ONLY
}
