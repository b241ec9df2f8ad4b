/*
 * Collects the settings of one resource handler: target database, server and form, allowed HTTP
 * methods and access-control origins, per-attribute configs, an optional JSON view lookup, related
 * resources, search query, request parameter names, and flags for anonymous access, concurrency
 * control, payload dumping and simulation. Every field has a default, so a fresh instance is
 * usable and callers change only what they need, through setters or through chainable with, as and
 * add methods that return this. Collection getters return the live objects, so edits made through
 * them change the config.
 */
package com.ralnovex.xapps.utils.vrh.configs;

import com.ralnovex.xapps.utils.vrh.relations.VrhAbstractRelation;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;

public class VrhResourceHandlerConfig {
	boolean acceptMissingFormOnSingleResourceRequest = false;
	boolean allowAnonymous = false;
	/**
	 * Defaults to GET only, while allowedMethodsForAccessControl defaults to a longer
	 * comma-separated list; the two are stored independently, and neither setter changes the
	 * other.
	 */
	String allowedMethods = "GET";
	String allowedMethodsForAccessControl = "DELETE, GET, HEAD, OPTIONS, PATCH, POST, PUT";
	/**
	 * Starts empty; getAllowedOriginsForAccessControl returns this set itself, so origins can be
	 * added through it.
	 */
	HashSet<String> allowedOriginsForAccessControl = new HashSet<String>();
	/**
	 * Maps a String key to each attribute config; a HashMap keeps no order and holds one config
	 * per key, so putting the same key twice keeps the later config.
	 */
	HashMap<String, VrhAttributeConfig> attributeConfigs = new HashMap<String, VrhAttributeConfig>();
	private boolean concurrencyControl = false;
	/**
	 * Used together with the concurrency control flag; withConcurrencyControl() leaves this name
	 * unchanged, and so does withoutConcurrencyControl.
	 */
	private String concurrencyControlItemName = "$concurrencyControlCounter";
	String databaseName = "";
	String databaseServerName = "";
	boolean dumpPayload = false;
	/**
	 * Only the setter and the one-argument withPayloadDumping change this name.
	 */
	String dumpPayloadItemName = "$payload";
	String formName = "";
	private boolean isResourceless = false;
	/**
	 * Stays null until setJsonViewConfig is called.
	 */
	VrhJsonViewConfig jsonViewConfig = null;
	/**
	 * Defaults to true and is read through getLastWins, not through an is-prefixed getter.
	 */
	private boolean lastWins = true;
	/**
	 * Defaults to 20000; the setter accepts any int, including zero or negatives, without
	 * checking.
	 */
	int maxDocuments = 20000;
	/**
	 * A LinkedHashSet keeps relations in insertion order and drops a relation equal to one already
	 * present.
	 */
	private LinkedHashSet<VrhAbstractRelation> relations = new LinkedHashSet<VrhAbstractRelation>();
	private String requestContentType = "application/json";
	private String requestParamNameAttributes = "$attributes";
	private String requestParamNameConstraint = "$constraint";
	String searchQuery = "";
	String searchQueryServerConstraint = "";
	private boolean simulate = false;
	
	public boolean isAcceptMissingFormOnSingleResourceRequest() {
		return acceptMissingFormOnSingleResourceRequest;
	}

	public void setAcceptMissingFormOnSingleResourceRequest(
			boolean acceptMissingFormOnSingleResourceRequest) {
		this.acceptMissingFormOnSingleResourceRequest = acceptMissingFormOnSingleResourceRequest;
	}
	
	public boolean isAllowAnonymous() {
		return allowAnonymous;
	}
	public void setAllowAnonymous(boolean allowAnonymous) {
		this.allowAnonymous = allowAnonymous;
	}
	
	public String getAllowedMethodsForAccessControl() {
		return allowedMethodsForAccessControl;
	}
		
	public void setAllowedMethodsForAccessControl(String allowedMethodsForCors) {
		this.allowedMethodsForAccessControl = allowedMethodsForCors;
	}
	
	public String getAllowedMethods() {
		return allowedMethods;
	}

	public void setAllowedMethods(String allow) {
		this.allowedMethods = allow;
	}
		
	public HashSet<String> getAllowedOriginsForAccessControl() {
		return allowedOriginsForAccessControl;
	}

	public void setAllowedOriginsForAccessControl(
			HashSet<String> allowedOrigins) {
		this.allowedOriginsForAccessControl = allowedOrigins;
	}
	
	public HashMap<String, VrhAttributeConfig> getAttributeConfigs() {
		return attributeConfigs;
	}

	/**
	 * Stores the given map object itself rather than copying its entries, so later changes to the
	 * caller's map show up here.
	 */
	public void setAttributeConfigs(HashMap<String, VrhAttributeConfig> resourceAttributeConfigs) {
		this.attributeConfigs = resourceAttributeConfigs;
	}


	public boolean hasConcurrencyControl() {
		return concurrencyControl;
	}

	public void setConcurrencyControl(boolean isConcurrencyControl) {
		this.concurrencyControl = isConcurrencyControl;
	}
	
	public String getConcurrencyControlItemName() {
		return concurrencyControlItemName;
	}

	public void setConcurrencyControlItemName(String concurrencyControlItemName) {
		this.concurrencyControlItemName = concurrencyControlItemName;
	}

	public String getDatabaseName() {
		return databaseName;
	}
	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}
	public String getDatabaseServerName() {
		return databaseServerName;
	}
	public void setDatabaseServerName(String databaseServerName) {
		this.databaseServerName = databaseServerName;
	}
		
	public boolean isDumpPayload() {
		return dumpPayload;
	}

	public void setDumpPayload(boolean dumpPayload) {
		this.dumpPayload = dumpPayload;
	}
	
	public String getDumpPayloadItemName() {
		return dumpPayloadItemName;
	}

	public void setDumpPayloadItemName(String dumpPayloadItemName) {
		this.dumpPayloadItemName = dumpPayloadItemName;
	}
	
	public String getFormName() {
		return formName;
	}
	
	public void setFormName(String formName) {
		this.formName = formName;
	}
	
	public VrhJsonViewConfig getJsonViewConfig() {
		return jsonViewConfig;
	}

	public void setJsonViewConfig(VrhJsonViewConfig jsonViewConfig) {
		this.jsonViewConfig = jsonViewConfig;
	}

	public int getMaxDocuments() {
		return maxDocuments;
	}
	
	public void setMaxDocuments(int maxDocuments) {
		this.maxDocuments = maxDocuments;
	}
	
	
	
	public LinkedHashSet<VrhAbstractRelation> getRelations() {
		return relations;
	}

	public void setRelations(LinkedHashSet<VrhAbstractRelation> relations) {
		this.relations = relations;
	}
	
	public String getSearchQuery() {
		return searchQuery;
	}
	
	public boolean isResourceless() {
		return isResourceless;
	}

	public void setResourceless(boolean isResourceless) {
		this.isResourceless = isResourceless;
	}

	public void setSearchQuery(String searchQuery) {
		this.searchQuery = searchQuery;
	}
	
	public String getSearchQueryServerConstraint() {
		return searchQueryServerConstraint;
	}

	public void setSearchQueryServerConstraint(String searchQueryServerConstraint) {
		this.searchQueryServerConstraint = searchQueryServerConstraint;
	}
	
	public String getRequestContentType() {
		return this.requestContentType;
	}
	
	public void setRequestContentType(final String requestContentType) {
		this.requestContentType = requestContentType;
	}
	
	public String getRequestParamNameAttributes() {
		return this.requestParamNameAttributes;
	}
	
	public void setRequestParamNameAttributes(String requestParamNameAttributes) {
		this.requestParamNameAttributes = requestParamNameAttributes;
	}
	
	public String getRequestParamNameConstraint() {
		return this.requestParamNameConstraint;
	}
	
	public void setRequestParamNameConstraint(String requestParamNameConstraint) {
		this.requestParamNameConstraint = requestParamNameConstraint;
	}
	
	public boolean getLastWins() {
		return this.lastWins;
	}
	
	public void setLastWins(boolean lastWins) {
		this.lastWins = lastWins;
	}

	public boolean isSimulate() {
		return this.simulate;
	}

	public void setSimulate(boolean isSimulation) {
		this.simulate = isSimulation;
	}
	
	/**
	 * Adds through getRelations, so it appends to whatever set setRelations last stored; after
	 * setRelations(null), this throws NullPointerException. Adding an equal relation twice leaves
	 * one entry.
	 */
	public VrhResourceHandlerConfig addRelation(VrhAbstractRelation relation) {
		this.getRelations().add(relation);
		return this;
	} 
	
	public VrhResourceHandlerConfig asSimulation() {
		this.simulate = true;
		return this;
	} 
	
	public VrhResourceHandlerConfig withAllowAnonymous() {
		this.allowAnonymous = true;
		return this;
	} 
	
	public VrhResourceHandlerConfig withConcurrencyControl() {
		this.concurrencyControl = true;
		return this;
	} 
	
	/**
	 * Turns concurrency control on and replaces the item name in one call; the name stays in place
	 * after a later withoutConcurrencyControl.
	 */
	public VrhResourceHandlerConfig withConcurrencyControl(String concurrencyControlItemName) {
		this.concurrencyControl = true;
		this.concurrencyControlItemName = concurrencyControlItemName;
		return this;
	} 
	
	/**
	 * Only clears the flag; getConcurrencyControlItemName still returns the last name set.
	 */
	public VrhResourceHandlerConfig withoutConcurrencyControl() {
		this.concurrencyControl = false;
		return this;
	} 
	
	public VrhResourceHandlerConfig withPayloadDumping() {
		this.dumpPayload = true;
		return this;
	} 
	
	/**
	 * Enables dumping and replaces dumpPayloadItemName; the no-argument form keeps the current
	 * name.
	 */
	public VrhResourceHandlerConfig withPayloadDumping(String dumpPayloadItemName) {
		this.dumpPayload = true;
		this.dumpPayloadItemName = dumpPayloadItemName;
		return this;
	} 




}
