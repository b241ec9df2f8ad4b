/*
 * Holds per-attribute settings: which item an attribute reads, its value type, multi-value
 * splitting, default and initial values, and flags for writing and structured content. Fields are
 * set either through plain setters or through chainable as, from and with methods that return
 * this, so a config can be built in one expression, as VrhAttributeConfigFactory does.
 */
package com.ralnovex.xapps.utils.vrh.configs;

import java.util.Optional;

public class VrhAttributeConfig {
	/**
	 * Starts as null, not as an empty Optional, unlike initialValue; only the four-argument
	 * constructor, setDefaultValue or withDefaultValue store an Optional here, so readers of
	 * getDefaultValue must allow for null.
	 */
	private Optional<Object> defaultValue = null;
	private Optional<Object> initialValue = Optional.empty();
	private boolean ignoreOnWrite = false;
	/**
	 * Stays empty until asMultiValue(String) sets it.
	 */
	private String incomingSplitDelimiter = "";
	private boolean isItemExpected = false;
	private String itemName = "";
	private boolean isMultiValue = false;
	private boolean isStructuredContent = false;
	private boolean isStructuredContentCompact = false;
	/**
	 * Stays ITEM unless a constructor or setValueType picks another type.
	 */
	private VrhAttributeConfigValueType valueType = VrhAttributeConfigValueType.ITEM;
	
	public VrhAttributeConfig(VrhAttributeConfigValueType valueType) {
		super();
		this.valueType = valueType;
	} 
	
	@Deprecated
	public VrhAttributeConfig(VrhAttributeConfigValueType valueType, String itemName) {
		super();
		this.valueType = valueType;
		this.itemName = itemName;
	}
	
	public VrhAttributeConfig(VrhAttributeConfigValueType valueType, String itemName, boolean isMultiValue, Optional<Object> defaultValue) {
		super();
		this.valueType = valueType;
		this.itemName = itemName;
		this.isMultiValue = isMultiValue;
		this.defaultValue = defaultValue;
	}
	
		
	/**
	 * Package-private, for VrhAttributeConfigFactory; it leaves every field at its declared
	 * default, so valueType is ITEM and defaultValue is null.
	 */
	VrhAttributeConfig() {
		super();
	}

	public Optional<Object> getDefaultValue() {
		return defaultValue;
	}
	/**
	 * Also clears isItemExpected, so a setItemExpected(true) made before this call is lost;
	 * withDefaultValue does not touch that flag.
	 */
	public void setDefaultValue(Optional<Object> defaultValue) {
		this.defaultValue = defaultValue;
		this.isItemExpected = false;
	}
	public boolean isIgnoreOnWrite() {
		return ignoreOnWrite;
	}
	public void setIgnoreOnWrite(boolean isIgnoreOnWrite) {
		this.ignoreOnWrite = isIgnoreOnWrite;
	}
	public String getIncomingSplitDelimiter() {
		return incomingSplitDelimiter;
	}	
	public Optional<Object> getInitialValue() {
		return initialValue;
	}
	public void setInitialValue(Optional<Object> initialValue) {
		this.initialValue = initialValue;
	}
	public boolean isItemExpected() {
		return isItemExpected;
	}
	public void setItemExpected(boolean isItemExpected) {
		this.isItemExpected = isItemExpected;
	}
	
	public String getItemName() {
		return itemName;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	
	public boolean isMultiValue() {
		return isMultiValue;
	}
	public void setMultiValue(boolean isMultiValue) {
		this.isMultiValue = isMultiValue;
	}
	

	public boolean isStructuredContent() {
		return this.isStructuredContent;
	}

	public void setStructuredContent(boolean isStructuredContent) {
		this.isStructuredContent = isStructuredContent;
	}
	
	public boolean isStructuredContentCompact() {
		return this.isStructuredContentCompact;
	}

	public void setStructuredContentCompact(boolean isStructuredContentCompact) {
		this.isStructuredContentCompact = isStructuredContentCompact;
	}


	public VrhAttributeConfigValueType getValueType() {
		return valueType;
	}

	public void setValueType(VrhAttributeConfigValueType valueType) {
		this.valueType = valueType;
	}
	
	public VrhAttributeConfig asIgnoreOnWrite() {
		this.ignoreOnWrite = true;
		return this;
	} 
	
	public VrhAttributeConfig asItemExpected() {
		this.isItemExpected = true;
		return this;
	} 
	
	public VrhAttributeConfig asMultiValue() {
		this.isMultiValue = true;
		return this;
	} 
	
	/**
	 * Sets the multi-value flag and the delimiter together; the no-argument variant leaves the
	 * delimiter as it was.
	 */
	public VrhAttributeConfig asMultiValue(String incomingSplitDelimiter) {
		this.isMultiValue = true;
		this.incomingSplitDelimiter = incomingSplitDelimiter;
		return this;
	} 
	

	public VrhAttributeConfig fromItem(String itemName) {
		this.itemName = itemName;
		return this;
	} 
	
	/**
	 * Unlike setDefaultValue, this leaves isItemExpected unchanged.
	 */
	public <T> VrhAttributeConfig withDefaultValue(Optional <Object> defaultValue) {
		this.defaultValue = defaultValue;
		return this;
	} 
	
	public <T> VrhAttributeConfig withInitialValue(Optional <Object> initialValue) {
		this.initialValue = initialValue;
		return this;
	} 
	
	public <T> VrhAttributeConfig withStructuredContent( ) {
		this.isStructuredContent = true;
		return this;
	} 
	
	/**
	 * Passing false still turns structured content on, and it overwrites an earlier compact
	 * setting of true.
	 */
	public <T> VrhAttributeConfig withStructuredContent( boolean compact) {
		this.isStructuredContent = true;
		this.isStructuredContentCompact = compact;
		return this;
	} 


}
