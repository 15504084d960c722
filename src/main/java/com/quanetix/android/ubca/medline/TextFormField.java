/*
 * A form field holding fixed display text. It reports no input and is never filled, and clear sets
 * the value to an empty string rather than null.
 */
package com.quanetix.android.ubca.medline;

public final class TextFormField extends FormField {
	private String value;
	public TextFormField(String label, String value) {
		super(label, false);
		this.value = value;
	}
	
	@Override
	public final boolean hasInput() { return false; }
	@Override
	public final boolean isFilled() { return false; }
	@Override
	public final void clear() { value = ""; }
	@Override
	public final String getValue() { return value; }
	@Override
	public final void setValue(String value) { this.value = value; }
}
