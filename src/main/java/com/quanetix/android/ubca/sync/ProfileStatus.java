package com.quanetix.android.ubca.sync;

/**
 * Status enumeration returned by ProfileFetcher.
 * @see ProfileFetcher
 */
public enum ProfileStatus {
	/** Profile hasn't been fetched yet. */
	NULL,
	/** Profile was fetched and processed. */
	OK,
	/** Response from server was zero length, possible internet connection problem. */
	ZERO_LENGTH_RESPONSE,
	/** Response from server indicates that the activation key is invalid. */
	BAD_KEY,
	/** response indicates a redirection to another url*/
	REDIRECT,
	/**
	 * Response from server could not be parsed.
	 */
	BAD_PROFILE_DATA,
	/**
	 * Response from server did not contain any profile data.
	 */
	NO_PROFILE_DATA;
}
