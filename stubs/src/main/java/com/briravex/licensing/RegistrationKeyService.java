/*
 * Stand-in for the maker's registration key service, which isn't here. It does no network work
 * and refuses every account and key.
 */
package com.briravex.licensing;

import android.content.Context;

public class RegistrationKeyService {

	/**
	 * Always false: no account and key pair is valid.
	 */
	public static boolean isValid(Context context, String account, String key) {
		return false;
	}
}
