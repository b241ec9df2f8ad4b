/*
 * Static shortcuts that build VrhAttributeConfig instances with a chosen value type, default value
 * or preset flags, and return the new config for further chaining.
 */
package com.ralnovex.xapps.utils.vrh.configs;

import java.util.Optional;

public class VrhAttributeConfigFactory {
	
	public static VrhAttributeConfig createAttributeConfig() {
		VrhAttributeConfig result = new VrhAttributeConfig();
		result.setItemExpected(false);
		return result;
	}
	
	/**
	 * The explicit setItemExpected(false) is repeated by setDefaultValue, which clears the flag
	 * anyway.
	 */
	public static VrhAttributeConfig createAttributeConfig(Optional <Object> defaultValue) {
		VrhAttributeConfig result = new VrhAttributeConfig();
		result.setItemExpected(false);
		result.setDefaultValue(defaultValue);
		return result;
	}
	
	public static VrhAttributeConfig createAttributeConfig(VrhAttributeConfigValueType valueType) {
		VrhAttributeConfig result = new VrhAttributeConfig();
		result.setValueType(valueType);	
		result.setItemExpected(true);
		return result;
	}
	
	public static VrhAttributeConfig createAttributeConfigCustom() {
		return new VrhAttributeConfig(VrhAttributeConfigValueType.CUSTOM).asItemExpected();
	}
	
	/**
	 * Builds a config for the given item whose initial and default values are both 0 and which is
	 * marked ignore-on-write; isItemExpected stays false because withDefaultValue does not change
	 * it.
	 */
	public static VrhAttributeConfig createConcurrencyControlConfig(String itemName) {
		return new VrhAttributeConfig().fromItem(itemName).withInitialValue(Optional.of(0)).withDefaultValue(Optional.of(0)).asIgnoreOnWrite();
	}

}
