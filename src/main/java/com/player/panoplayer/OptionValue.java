/*
 * Holds one option as a type, a key and a value stored as text, and records whether the value came
 * from a long or a String; isValidate checks that all four are set.
 */
package com.player.panoplayer;

import android.text.TextUtils;

public class OptionValue {

	public OptionType optionType = null;
    public String key = null;
    public String value = null;
    public Class optionValueType = null;

    public OptionValue(OptionType optionType, String key, long value) {
        this.optionType = optionType;
        this.key = key;
        // A long is kept as decimal text, e.g. 5 becomes "5", so this value is never empty.
        this.value = String.valueOf(value);
        this.optionValueType = Long.class;
    }

    public OptionValue(OptionType optionType, String key, String value) {
        this.optionType = optionType;
        this.key = key;
        this.value = value;
        this.optionValueType = String.class;
    }

    /**
     * Returns false at the first unset type or value class, or at a null or empty key or value.
     */
    public boolean isValidate() {
		if (optionType == null) {
			return false;
		}
		
		if (key == null || TextUtils.isEmpty(key)) {
			return false;
		}
		
		if (optionValueType == null) {
			return false;
		}
		
		if (value == null || TextUtils.isEmpty(value)) {
			return false;
		}
		
		return true;
	}

}
