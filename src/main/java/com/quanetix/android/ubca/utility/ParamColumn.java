/*
 * Column names of params_table, used through name() to build queries.
 */
package com.quanetix.android.ubca.utility;

public enum ParamColumn { 
	pn,
	use_fake_buy_button,
	bought_from_google,
	activated_key
};
