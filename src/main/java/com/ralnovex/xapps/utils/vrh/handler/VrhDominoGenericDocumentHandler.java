package com.ralnovex.xapps.utils.vrh.handler;

import com.ibm.commons.util.io.json.JsonException;
import com.ibm.commons.util.io.json.JsonJavaArray;
import com.ibm.commons.util.io.json.JsonJavaObject;
import com.ralnovex.xapps.utils.vrh.backend.VrhCRUDable;
import com.ralnovex.xapps.utils.vrh.configs.VrhAttributeConfig;
import com.ralnovex.xapps.utils.vrh.configs.VrhAttributeConfigFactory;
import com.ralnovex.xapps.utils.vrh.configs.VrhAttributeConfigValueType;
import com.ralnovex.xapps.utils.vrh.exceptions.VrhException;
import com.ralnovex.xapps.utils.vrh.helpers.VrhDominoHelper;
import com.ralnovex.xapps.utils.vrh.helpers.VrhDominoUserHelper;
import com.ralnovex.xapps.utils.vrh.helpers.VrhHelper;
import com.ralnovex.xapps.utils.vrh.helpers.VrhJsonHelper;
import com.ralnovex.xapps.utils.vrh.relations.VrhAbstractRelation;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lotus.domino.Document;
import lotus.domino.Item;
import lotus.domino.NotesException;

/**
 * Base for Domino endpoints that map one document to one JSON object. Reads and writes go through
 * the attribute configs, and subclasses supply how single and collection requests find their
 * documents.
 */
public abstract class VrhDominoGenericDocumentHandler extends VrhDominoBaseHandler implements VrhCRUDable {

	// ---------- Configuration access ----------

	/**
	 * returns true if a form may be missing on a single resource request
	 */
	boolean configAcceptMissingFormOnSingleResourceRequest(){
		return this.config.isAcceptMissingFormOnSingleResourceRequest();
	}

	/**
	 * returns true if concurrency control is switched on, otherwise false
	 */
	protected boolean configConcurrencyControl() {
		return this.config.hasConcurrencyControl();
	}
	
	/**
	 * returns the item name of the concurrency control (version number) item
	 */
	protected String configConcurrencyControlItemName(){
		return this.config.getConcurrencyControlItemName();
	} 
	
	/**
	 * returns the form name used for new documents
	 */
	protected String configFormName() throws VrhException {
		return this.config.getFormName();
	}
	
	
	/**
	 * returns true if last wins (otherwise optimistic approach)
	 */
	protected boolean configLastWins() {
		return this.config.getLastWins();
	}
	
	/**
	 * returns true if endpoint returns no existing document at all (in most cases for utility functions)
	 */
	protected boolean configResourceless() {
		return this.config.isResourceless();
	}

	/**
	 * returns true if saving is only simulated (documents are not saved)
	 */
	protected boolean configSimulate() {
		return this.config.isSimulate();
	}

	
	// ---------- Crud ----------

	@Override
	public JsonJavaObject crudCreateResourceItem(Map<String, String[]> requestParameterMap,	Map<String, ?> payload) throws Exception {
		// A create writes every configured attribute, and attributes missing from the payload need
		// an initial value.
		Document newDocument = this.getDatabase().createDocument();
		try {
			return this.persistPayload(newDocument, true, requestParameterMap, payload, false, this.capturedPayloadRaw);
		} finally {
			// Domino objects hold native handles, so the document is recycled even when persisting
			// throws.
			VrhDominoHelper.recycle(newDocument);
		}
	}

	@Override
	public void crudDeleteResourceItem(Map<String, String[]> requestParameterMap) throws Exception {
		Document loadedDocument = getDocumentSingleResource(requestParameterMap);
		try {
			// documents with child documents must not be removed
			this.checkChilds(loadedDocument, "Das Dokument kann nicht gelöscht werden, da ihm noch weitere Dokumente zugeordnet sind.");
			// The removal is forced even if the document was changed since it was opened.
			boolean success = loadedDocument.remove(true);
			if (!success) {
				throw new VrhException("failed to remove document");
			}
		} finally {
			VrhDominoHelper.recycle(loadedDocument);
		}
	}

	@Override
	public JsonJavaObject crudUpdateResourceItem(Map<String, String[]> requestParameterMap, Map<String, ?> payload) throws Exception {
		Document loadedDocument = getDocumentSingleResource(requestParameterMap);
		try {
			// An update is partial, so only attributes present in the payload are written.
			return this.persistPayload(loadedDocument, false, requestParameterMap, payload, true, this.capturedPayloadRaw);
		} finally {
			VrhDominoHelper.recycle(loadedDocument);
		}
	}


	// ---------- Endpoint processing ----------
	
	@Override
	protected String doGet(HttpServletRequest request) throws Exception {
		String result = null;
		
		Map<String, VrhAttributeConfig> requestedAttributeConfigs = filteredAttributeConfigs(this.configResponseAttributeConfigs(), this.getRequestParameterValue(request, this.configRequestParamNameAttributes()));
		
		// GET Single
		if ((result = getResponseAsSingleton(request, requestedAttributeConfigs)) != null) {
			return result;
		}

		// GET Collection
		this.onResponseAsCollection(request);
		// The collection hook runs only after the singleton path has declined the request.
		if ((result = getResponseAsCollection(request, requestedAttributeConfigs)) != null) {return result;};
		
		
		return null;
	}

	
	// ---------- Request processing ----------

	private void getAttributeFromDocument(Document document, String attributeName, VrhAttributeConfig attributeConfig, JsonJavaObject responseObject) throws Exception {
		try {
			// --> before any processing give the implementing class the chance to do something with custom attributes
			if (this.onGetAttribute(document, attributeName, attributeConfig, responseObject)) {
				return;
			}
			// special handling of ID - needs a resource (document)
			if (attributeName.equalsIgnoreCase(this.getRequestParamNameId())) {
				this.checkNotResourcelessUsingAttribute(attributeName);
				responseObject.putString(attributeName, document.getUniversalID());
				return;
			}
			// magic value types
			if (this.retrieveMagicAttribute(document, attributeName, attributeConfig, responseObject)) {
				return;
			}
			// The resourceless check comes after the magic attributes, because user-based magic
			// values need no document.
			this.checkNotResourcelessUsingAttribute(attributeName);
			boolean isMultiValue = attributeConfig.isMultiValue();
			boolean structuredContent = attributeConfig.isStructuredContent();
			String itemName = this.determineItemName(attributeConfig, attributeName);
			Item item = document.getFirstItem(itemName); 
			if (item == null) {
				if (attributeConfig.isItemExpected()) {
					throw new VrhException("expected item " + itemName + " for attribute " + attributeName + " not found in resource item " + document.getUniversalID());
				}
				Optional<Object> defValue = attributeConfig.getDefaultValue();
				// A null Optional means no default is configured. An empty Optional means the
				// default is an explicit JSON null.
				if (defValue != null) {
					if (defValue.isPresent()) {
						responseObject.put(attributeName, defValue.get());
					} else {
						responseObject.put(attributeName, null);
					}
					return;
				}
				// With no item and no default, multi-value attributes yield an empty array and
				// single values yield "".
				if (isMultiValue) {
					JsonJavaArray jArr = new JsonJavaArray();
					responseObject.putArray(attributeName, jArr);
					return;
				} 
				responseObject.putString(attributeName, "");
				return;
			}
			switch (item.getType()) {
				case Item.UNKNOWN:
					throw new VrhException("unsupported item type Item.UNKNOWN for item " + itemName + " of attribute " + attributeName);
				case Item.TEXT:
					//TODO: structure content //check ob es das auch für andere typen gibt????
					if (structuredContent) {
						//try to parse content into a Json Object
						if (isMultiValue) {
							Vector<?> vec = document.getItemValue(itemName);
							// Each text value is parsed as JSON on its own, producing one
							// structured value per entry.
							Object result = VrhJsonHelper.vectorItemsParse(vec);
							responseObject.putObject(attributeName, result);
						}
						else {
							String content = document.getItemValueString(itemName);
							// An empty single-value text yields "", or the configured default if
							// one is present, instead of a parse error.
							Object result = "";
							if (content != null && !content.isEmpty()) {
								result = VrhJsonHelper.parseJsonToObject(content);
							}
							else if (attributeConfig.getDefaultValue() != null && 
									 attributeConfig.getDefaultValue().isPresent()) {
										// set default value when no content is found
										result = attributeConfig.getDefaultValue().get();
							}
							responseObject.putObject(attributeName, result);
						}
						
					} 
					else {
						if (isMultiValue) {
							Vector<?> vec = document.getItemValue(itemName);
							responseObject.putObject(attributeName, vec);
						}
						else {
							String value = document.getItemValueString(itemName);
							responseObject.putString(attributeName, value);
						}
					}
					break;
				case Item.RICHTEXT:
					throw new VrhException("unsupported item type Item.RICHTEXT for item " + itemName + " of attribute " + attributeName);
				case Item.COLLATION:
					throw new VrhException("unsupported item type Item.COLLATION for item " + itemName + " of attribute " + attributeName);
				case Item.NOTELINKS:
					throw new VrhException("unsupported item type Item.NOTELINKS for item " + itemName + " of attribute " + attributeName);
				case Item.NOTEREFS:
					throw new VrhException("unsupported item type Item.NOTEREFS for item " + itemName + " of attribute " + attributeName);
				case Item.DATETIMES:
					if (structuredContent) {
						throw new VrhException("wrong endpoint configuration, structured content is not supported for item type Item.DATETIMES for item " + itemName + " of attribute " + attributeName);
					}
					if (isMultiValue) {
						JsonJavaArray values = VrhDominoHelper.dateTimeVector2DateArray(document.getItemValueDateTimeArray(itemName));
						responseObject.putArray(attributeName, values);
					}
					else {
							// A single-value date is rendered from the date array, so a
							// multi-value item still produces one string.
							String value = VrhDominoHelper.dateTimeVector2String(document.getItemValueDateTimeArray(itemName));
							responseObject.putString(attributeName, value);
						}
					break;
				case Item.FORMULA:
					throw new VrhException("unsupported item type Item.FORMULA for item " + itemName + " of attribute " + attributeName);
				case Item.USERID:
					throw new VrhException("unsupported item type Item.USERID for item " + itemName + " of attribute " + attributeName);
				case Item.NAMES:
					if (structuredContent) {
						throw new VrhException("wrong endpoint configuration, structured content is not supported for item type Item.NAMES for item " + itemName + " of attribute " + attributeName);
					}
					if (isMultiValue) {
						responseObject.putObject(attributeName, document.getItemValue(itemName));
					}
					else {
						String value = document.getItemValueString(itemName);
						responseObject.putString(attributeName, value);
					}
					break;
				case Item.READERS:
					if (structuredContent) {
						throw new VrhException("wrong endpoint configuration, structured content is not supported for item type Item.READERS for item " + itemName + " of attribute " + attributeName);
					}
					if (isMultiValue) {
						responseObject.putObject(attributeName, document.getItemValue(itemName));
					}
					else {
						String value = document.getItemValueString(itemName);
						responseObject.putString(attributeName, value);
					}
					break;
				case Item.AUTHORS:
					if (structuredContent) {
						throw new VrhException("wrong endpoint configuration, structured content is not supported for item type Item.AUTHORS for item " + itemName + " of attribute " + attributeName);
					}
					if (isMultiValue) {
						responseObject.putObject(attributeName, document.getItemValue(itemName));
					}
					else {
						String value = document.getItemValueString(itemName);
						responseObject.putString(attributeName, value);
					}
					break;
				case Item.NUMBERS:
					if (structuredContent) {
						throw new VrhException("wrong endpoint configuration, structured content is not supported for item type Item.NUMBERS for item " + itemName + " of attribute " + attributeName);
					}
					// Only the first numeric value is returned, even when the item holds several.
					double value = document.getItemValueDouble(itemName);
					responseObject.putDouble(attributeName, value);
					break;
				case Item.ATTACHMENT:
					throw new VrhException("unsupported item type Item.ATTACHMENT for item " + itemName + " of attribute " + attributeName);
				case Item.OTHEROBJECT:
					throw new VrhException("unsupported item type Item.OTHEROBJECT for item " + itemName + " of attribute " + attributeName);
				case Item.EMBEDDEDOBJECT:
					throw new VrhException("unsupported item type Item.EMBEDDEDOBJECT for item " + itemName + " of attribute " + attributeName);
				case Item.HTML: 
					throw new VrhException("unsupported item type Item.HTML for item " + itemName + " of attribute " + attributeName);
				case Item.ERRORITEM:
					throw new VrhException("unsupported item type Item.ERRORITEM for item " + itemName + " of attribute " + attributeName);
				case Item.VIEWMAPLAYOUT:
					throw new VrhException("unsupported item type Item.VIEWMAPLAYOUT for item " + itemName + " of attribute " + attributeName);
				case Item.VIEWMAPDATA:
					throw new VrhException("unsupported item type Item.VIEWMAPDATA for item " + itemName + " of attribute " + attributeName);
				case Item.LSOBJECT:
					throw new VrhException("unsupported item type Item.LSOBJECT for item " + itemName + " of attribute " + attributeName);
				case Item.QUERYCD:
					throw new VrhException("unsupported item type Item.QUERYCD for item " + itemName + " of attribute " + attributeName);
				case Item.ACTIONCD:
					throw new VrhException("unsupported item type Item.ACTIONCD for item " + itemName + " of attribute " + attributeName);
				case Item.UNAVAILABLE:
					throw new VrhException("unsupported item type Item.UNAVAILABLE for item " + itemName + " of attribute " + attributeName);
				case Item.ASSISTANTINFO: 
					throw new VrhException("unsupported item type Item.ASSISTANTINFO for item " + itemName + " of attribute " + attributeName);
				case Item.SIGNATURE:
					throw new VrhException("unsupported item type Item.SIGNATURE for item " + itemName + " of attribute " + attributeName);
				case Item.ICON:
					throw new VrhException("unsupported item type Item.ICON for item " + itemName + " of attribute " + attributeName);
				case Item.USERDATA:
					throw new VrhException("unsupported item type Item.USERDATA for item " + itemName + " of attribute " + attributeName);
				default:
					throw new VrhException("unknown item type " + String.valueOf(item.getType()) + " for item " + itemName + " of attribute " + attributeName);
			}
		} catch(Exception e) {
			// Every failure is rethrown with the attribute, the handler class and the UNID, and
			// the original exception is kept as the cause.
			throw new Exception("failed to get attribut value '" + attributeName + "' in entity '" + this.getClass().getSimpleName() + "' for document '" + (document == null ? null : document.getUniversalID()) + "': " + e.getMessage(), e);
		}
	}

	/**
	 * getAttributesFromDocument(Document, Map<String, VrhAttributeConfig>)
	 * - iterate through configured attribute list of the endpoint 
	 * - for each get its value
	 * - and put it into a JsonJavaObject
	 */
	protected JsonJavaObject getAttributesFromDocument(Document document, Map<String, VrhAttributeConfig> requestedAttributeConfigs) throws Exception {
		// init output variable
		JsonJavaObject responseObject = new JsonJavaObject();
		// iterate through attribute list; always assume endpoint element based (document or form)
		for (Entry<String, VrhAttributeConfig> entry : requestedAttributeConfigs.entrySet()) {
			this.getAttributeFromDocument(document, entry.getKey(), entry.getValue(), responseObject);
		}
		
		// When concurrency control is on, the counter is always added to the response whatever
		// attributes were requested, so clients can send it back on update.
		if (this.configConcurrencyControl()) {
			VrhAttributeConfig concurrencyControlConfig = VrhAttributeConfigFactory.createConcurrencyControlConfig(this.configConcurrencyControlItemName());
			this.getAttributeFromDocument(document, this.configConcurrencyControlItemName(), concurrencyControlConfig, responseObject);
		}
		
		// The hook runs after all standard attributes are set, so it can overwrite or add
		// properties.
		this.onGetAttributes(document, requestedAttributeConfigs, responseObject);
		
		return responseObject;
	}

	
	// ------------------------------ Functions + Helpers -------------------------------------------------
	

	protected Document getDocumentByUNID(String unid) throws VrhException, NotesException {
		Document result = null;
		try {
			// A Notes error on lookup, for example a malformed UNID, is reported as 404 like a
			// missing document.
			result = this.getDatabaseOpen().getDocumentByUNID(unid);
		} catch (NotesException e) {
			throw new VrhException(HttpServletResponse.SC_NOT_FOUND, "resource not found (unid: "+ unid + ")", e);
		}
		if (result == null) {
			throw new VrhException(HttpServletResponse.SC_NOT_FOUND, "document not found (unid: " + unid + ")");
		}
		// Invalid or deleted documents can still be returned by the lookup, so they are also
		// mapped to 404.
		if (! result.isValid()) {
			throw new VrhException(HttpServletResponse.SC_NOT_FOUND, "requested document is not valid (unid: " + unid + ")");
		}
		if (result.isDeleted()) {
			throw new VrhException(HttpServletResponse.SC_NOT_FOUND, "requested document is deleted (unid: " + unid + ")");
		}
		return result;
	}

	/**
	 * getDocumentSingleResource(): use for get (singleton), put (singleton) and delete
	 */
	protected Document getDocumentSingleResource(Map<String, String[]> requestParameterMap) throws VrhException, NotesException {
		// get document or throw exception
		Document document = this.getSingleDocument(requestParameterMap);
		// document available
		if (this.onSkipDocument(document)) {
			// document is filtered out by the implementing class: skip document
			VrhDominoHelper.recycle(document);
			throw new VrhException(HttpServletResponse.SC_NOT_FOUND, "resource not available");
		}
		// return single document
		return document;
	}

	protected abstract String getResponseAsCollection(
		HttpServletRequest request, 
		Map<String, VrhAttributeConfig> requestedAttributeConfigs) throws NotesException, VrhException, JsonException, Exception, IOException;

	protected String getResponseAsSingleton(HttpServletRequest request, Map<String, VrhAttributeConfig> requestedAttributeConfigs) throws Exception {
		// resourceless?
		if (this.configResourceless()) {
			// Resourceless endpoints build the response from no document at all. Any
			// document-based attribute then fails through checkNotResourcelessUsingAttribute.
			JsonJavaObject jsonObject = this.getAttributesFromDocument(null, requestedAttributeConfigs);
			// The skip filter applies only to single responses. Skipping answers with 404.
			if (this.onSkipResponseObject(jsonObject)) {
				// hook: one application specific filter
				throw new VrhException(HttpServletResponse.SC_NOT_FOUND, "resource skipped");
			}
			return jsonObject.toString();					
		}
		
		// single request?
		if (this.isSingletonRequest(request)) {
			Document document = this.getDocumentSingleResource(this.getRequestParameterMap(request));
			try {
				JsonJavaObject jsonObject = this.getAttributesFromDocument(document, requestedAttributeConfigs);
				if (this.onSkipResponseObject(jsonObject)) {
					// hook: one application specific filter
					throw new VrhException(HttpServletResponse.SC_NOT_FOUND, "resource skipped");
				}
				return jsonObject.toString();
			} finally {
				VrhDominoHelper.recycle(document);
			}
		}
		return null;
	}

	protected abstract Document getSingleDocument(Map<String, String[]> requestParameterMap) throws VrhException, NotesException;

	protected abstract boolean isSingletonRequest(HttpServletRequest request);

	
	// ---------- Hooks ----------

	// ---------- Called during processing

	protected boolean onAfterSave(Document document, boolean isNewDocument, Map<String, String[]> requestParameterMap, Map<String, ?> payload, JsonJavaObject responseObject) {
		// do nothing
		return false;
	}

	protected void onBeforeChange(Document document, boolean isNewDocument, Map<String, String[]> requestParameterMap, Map<String, ?> payload) throws Exception {
		// do nothing; optional hook for implementing classes
	}

	protected void onBeforeSave(Document document, boolean isNewDocument, Map<String, String[]> requestParameterMap, Map<String, ?> payload) throws Exception {
		// do nothing; optional hook for implementing classes
	}

	/**
	 * onGetAttribute
	 * - called at beginning during get attribute
	 * - if return true: means extra attribute was handled otherwise standard processing
	 * @param document
	 * @param attributeName
	 * @param attributeConfig
	 * @param responseObject
	 * @return true: custom object handled
	 * @throws NotesException
	 */
	protected boolean onGetAttribute(Document document, String attributeName, VrhAttributeConfig attributeConfig, JsonJavaObject responseObject) throws NotesException {
		return false;
	}

	/**
	 * Create a custom JsonJavaObject after standard processing to insert additional properties
	 * @param document
	 * @param requestedAttributeConfigs
	 * @param responseObject
	 */
	protected void onGetAttributes(Document document, Map<String, VrhAttributeConfig> requestedAttributeConfigs, JsonJavaObject responseObject) {
		// do nothing
	}
	
	protected void onResponseAsCollection(HttpServletRequest request) throws Exception {
		// do nothing
	}

	/**
	 * onSetAttribute
	 * - called at beginning during set attribute
	 * - if return true: means extra attribute was handled otherwise standard processing
	 * @param document
	 * @param attributeName
	 * @param attributeConfig
	 * @param attributeValue
	 * @return true: custom object handled
	 * @throws NotesException
	 */
	protected boolean onSetAttribute(Document document, String attributeName, VrhAttributeConfig attributeConfig, Object attributeValue) throws NotesException {
		//do nothing
		return false;
	}

	// ---------- Used to filter documents  ----------

	/**
	 * onSkipDocument
	 * - hook to skip individual documents
	 * - default: do not skip
	 */
	protected boolean onSkipDocument(Document document) throws NotesException {	
		// default: do not skip document
		return false;
	}
	
	/**
	 * onSkipResponseObject
	 * - hook to skip individual response objects
	 * - default: do not skip
	 * - filter is applied on each single resource request
	 */
	//TODO: sollte in der Abstrakten Dominoklasse definiert werden???? da dies das umsetzung ist von domino
	protected boolean onSkipResponseObject(JsonJavaObject jsonObject) {
		// default: process response
		return false;
	}

	
	// ---------- Utility functions -----------

	/**
	 * checkNotResourcelessUsingAttribute
	 * - throw an exception if resourceless is true
	 * @param attributeName
	 * @throws VrhException
	 */
	protected void checkNotResourcelessUsingAttribute(String attributeName) throws VrhException {
		if (this.configResourceless()){
			throw new VrhException("endpoint configuration error: resourceless endpoints must not have document based attributes (attribute: " + attributeName + ')');
		}
	}

	/**
	 * checkChilds
	 * - throws a VrhException (422) with the given message if any configured relation has child documents
	 */
	public void checkChilds(Document parentDocument, String errorMessage) throws NotesException, VrhException {
		Iterator<VrhAbstractRelation> iterator = this.config.getRelations().iterator();
		while (iterator.hasNext()) {
			VrhAbstractRelation relation = iterator.next();
			// The first relation with at least one child aborts with 422. Relations are checked in
			// configured order.
			if (relation.getChildCount(parentDocument) > 0) {
				throw new VrhException(VrhException.SC_UNPROCESSABLE_ENTITY, errorMessage);
			}
		}
	}

	/**
	 * persistPayload
	 * - isNewDocument: write the configured form and compute with form
	 * - payloadPropertiesOnly:
	 *      - true: use only values in payload
	 *      - false: use all values in payload, missing attributes get their initial value
	 */
	protected JsonJavaObject persistPayload(Document document, boolean isNewDocument, Map<String, String[]> requestParameterMap, Map<String, ?> payload, boolean payloadPropertiesOnly, String rawpayload) throws VrhException, JsonException, IOException, NotesException, Exception {
		// new document: write Form item - if allowed
		if (isNewDocument) {
			// The form check comes before any item is written, so a misconfigured endpoint fails
			// without touching the document.
			if (this.configFormName().isEmpty()) {
				throw new VrhException("endpoint configuration error: form ist not defined");
			}
			document.replaceItemValue("Form", this.configFormName());
			// This runs after the Form item is set so the form's computed and default fields apply
			// to the new document. The second argument makes a form validation failure raise an
			// error instead of being ignored.
			document.computeWithForm(false, true);
		}
		
		if (this.configConcurrencyControl()) {
			// update: check client version counter
			if (! isNewDocument) {
				// Only updates must carry the counter property. A create compares against the
				// counter of the fresh document.
				if (! VrhHelper.mapHasKeyIgnoreCase(payload, this.configConcurrencyControlItemName())) {
					throw new VrhException(HttpServletResponse.SC_BAD_REQUEST, "missing concurrency control property '" + this.configConcurrencyControlItemName() + "'in request ");
				}
			}
			// check & update concurrency control version counter
			int clientCounter = VrhHelper.intValueFromNumberOrNull( (Number) VrhHelper.mapGetValueIgnoreCase(payload, this.configConcurrencyControlItemName()));
			// A missing counter item reads as 0, so a new document expects the client to send 0 or
			// nothing. For example, client 3 and server 3 saves with counter 4, while client 2 and
			// server 3 fails with 409.
			int serverCounter = document.getItemValueInteger(this.configConcurrencyControlItemName());
			if (clientCounter != serverCounter) {
				throw new VrhException(HttpServletResponse.SC_CONFLICT, "resource was changed in background and can not be saved");
			}
			// The counter is bumped before the hooks and the save, so the response built after
			// saving already shows the new value.
			document.replaceItemValue(this.configConcurrencyControlItemName(), serverCounter + 1);
		}
		
		// --> give the implementing class a chance to do something before setting the attribute values to a document
		this.onBeforeChange(document, isNewDocument, requestParameterMap, payload);

		this.setAttributes(document, payload, payloadPropertiesOnly); // write configured attributes from payload to the document
		
		// The raw request body is stored as written. The item name falls back to "$payload" when
		// none is configured.
		if (this.config.isDumpPayload() && rawpayload != null) {
			String itemName = "$payload";
			if (this.config.getDumpPayloadItemName() != null && !this.config.getDumpPayloadItemName().isEmpty()) {
				itemName = this.config.getDumpPayloadItemName();
			}
			document.replaceItemValue(itemName, rawpayload);
		}
		
		// --> give the implementing class a chance to do something after setting all attribute values to a document
		this.onBeforeSave(document, isNewDocument, requestParameterMap, payload);
		
		this.saveDocument(document);

		// get output json object
		JsonJavaObject responseObject = this.getAttributesFromDocument(document, this.configResponseAttributeConfigs());

		// --> give the implementing class a chance to do something after saving the document and modifies its output
		boolean wasChanged = this.onAfterSave(document, isNewDocument, requestParameterMap, payload, responseObject);
		// The object is built again only when the hook reports that it changed the document.
		// Otherwise the first read is reused.
		responseObject = wasChanged ? this.getAttributesFromDocument(document, this.configResponseAttributeConfigs()): responseObject;
		return responseObject;		
	}

	
	/**
	 * retrieveMagicAttribute
	 * - check if attribute has value type of Magic Attribute
	 * 	- yes: retrieve it and add it to responseObject, return true
	 * 	- no: do nothing and return false
	 */
	protected boolean retrieveMagicAttribute(Document document, String attributeName, VrhAttributeConfig attributeConfig, JsonJavaObject responseObject) throws NotesException, IOException, VrhException {
		String responseValue = "";
		switch (attributeConfig.getValueType()){
			case ITEM:
			case CUSTOM:
				// no special handling
				return false;
			case MAVT_HTTPURL:
				this.checkNotResourcelessUsingAttribute(attributeName);
				// always return https URLs
				responseValue = document.getHttpURL();
				if (responseValue != null) {
					responseValue = responseValue.replace("http://", "https://");
				}
			break;
			case MAVT_NOTESURL: 
				this.checkNotResourcelessUsingAttribute(attributeName);
				responseValue = document.getNotesURL();
			break;
			case MAVT_RID:
				this.checkNotResourcelessUsingAttribute(attributeName);
				responseValue = document.getParentDatabase().getReplicaID();
			break;
			case MAVT_UNID:
				this.checkNotResourcelessUsingAttribute(attributeName);
				responseValue = document.getUniversalID();
			break;
			case MAVT_USERABBREVIATEDNAME:
				responseValue = VrhDominoUserHelper.getCurrentUserAbbreviatedName(this.getSession());
			break;
			case MAVT_USERCANONICALNAME:
				responseValue = VrhDominoUserHelper.getCurrentUserCanonicalName(this.getSession());
			break;
			case MAVT_USERCOMMONNAME:
				responseValue = VrhDominoUserHelper.getCurrentUserCommonName(this.getSession());
				break;
			case MAVT_USEREMAIL:
				// The e-mail comes from the person property "InternetAddress" of the current
				// session user.
				responseValue = VrhDominoUserHelper.getPersonProperty(this.getSession(), VrhDominoUserHelper.PERSONPROPERTY_INTERNETADRESS);
			break;
			case MAVT_USERPHOTOURL:
				responseValue = VrhDominoUserHelper.getPersonProperty(this.getSession(), VrhDominoUserHelper.PERSONPROPERTY_PHOTOURL);
			break;
			default:
				throw new VrhException("unsupported attribute value type: " + attributeConfig.getValueType().toString());
		}
		// Multi-value magic attributes are still stored as a single string, put as an object.
		if (attributeConfig.isMultiValue()) {
			responseObject.putObject(attributeName, responseValue);
		} else {
			responseObject.putString(attributeName, responseValue);
		}
		return true;
	}
	
	protected void saveDocument(Document document) throws NotesException, VrhException {
		boolean success = false;
		// In simulate mode nothing is saved, success stays false and no error is raised.
		if (! this.configSimulate()) {
			// With last-wins the save is forced over concurrent edits. Otherwise save(false,
			// false) neither forces the save nor creates a response document, so a conflicting
			// edit is not overwritten.
			success = this.configLastWins() ?
				document.save(true) : document.save(false, false);
		}
		if (!success && ! this.configSimulate()) {
			// a save without force fails when the document was changed since it was read
			throw new VrhException(HttpServletResponse.SC_CONFLICT, "Die Speicherung konnte nicht durchgeführt werden, möglicherweise wird die Resource gerade bearbeitet.");
			}
	}
	
	/**
	 * setAttribute
	 * - converts the value to singular/multivalue according to the attribute configuration and writes it to the document
	 * @param document
	 * @param attributeName
	 * @param attributeConfig
	 * @param attributeValue
	 * @throws Exception
	 */
	private void setAttribute(Document document, String attributeName, VrhAttributeConfig attributeConfig, Object attributeValue) throws Exception {
		// check for unsupported value type
		if(! attributeConfig.getValueType().equals(VrhAttributeConfigValueType.ITEM) &&
		   ! attributeConfig.getValueType().equals(VrhAttributeConfigValueType.CUSTOM)) {
			throw new VrhException(VrhException.SC_UNPROCESSABLE_ENTITY, "unsupported value type " + attributeConfig.getValueType() + " for attribute '" + attributeName + "'");
		}
		// convert value, if singular: expect single value in payload and not an array
		if (attributeValue instanceof Collection<?>) {
			if (!attributeConfig.isMultiValue()){
				throw new VrhException("expected NOT a multivalue for attribute '" + attributeName + "'");
			}
			attributeValue = new Vector<Object>((Collection<?>)attributeValue);
		} else {
			if (attributeConfig.isMultiValue()) {
				String incomingSplitDelimiter = attributeConfig.getIncomingSplitDelimiter();
				if (incomingSplitDelimiter.isEmpty()) {
					throw new VrhException("expected a multivalue or the configuration of a split delimiter for attribute '" + attributeName + "'");
				}
				if (!(attributeValue instanceof String)) {
					throw new VrhException("expected a splitable string for multivalue attribute '" + attributeName + "'");
				}
				// String.split treats the delimiter as a regular expression. For example, "a; b"
				// split on ";" gives "a" and " b", and trimming makes them "a" and "b".
				attributeValue = new Vector<String>(Arrays.asList(String.valueOf(attributeValue).split(incomingSplitDelimiter)));
				attributeValue = VrhHelper.vectorTrimValues((Vector<String>)attributeValue);
			}
		}
		// --> give the implementing class a chance to do something with custom attributes
		if (this.onSetAttribute(document, attributeName, attributeConfig, attributeValue)) {
			return;
		}
		//check for supported value types
		if(! attributeConfig.getValueType().equals(VrhAttributeConfigValueType.ITEM)) {
			throw new VrhException(VrhException.SC_UNPROCESSABLE_ENTITY, "unhandled value type " + attributeConfig.getValueType() + " for attribute '" + attributeName + "'");
		}
		// document based attributes fail with VrhException if resourceless is set to true
		this.checkNotResourcelessUsingAttribute(attributeName);
		String itemName = this.determineItemName(attributeConfig, attributeName);
		//TODO: pruefen ob documentitemchange korrekt ist -->
		Item item = document.getFirstItem(itemName);
		// Structured content is stored as JSON text. For multi-value attributes each element is
		// stringified on its own, as the read side parses each value on its own.
		if(attributeConfig.isStructuredContent()){
			if(attributeConfig.isMultiValue()){
				attributeValue = VrhJsonHelper.vectorItemsStringify((Vector<Object>)attributeValue, attributeConfig.isStructuredContentCompact());
			}
			else{
				attributeValue = VrhJsonHelper.stringifyObject(attributeValue,  attributeConfig.isStructuredContentCompact());
			}
		}
		try {
			document.replaceItemValue(itemName, attributeValue);
		}
		catch(Exception e){
			throw new VrhException("'document.replaceItemValue' failed for: "+
					"attribute '" + itemName + "', value '" + attributeValue.toString() + "', class: '" + attributeValue.getClass().toString() + "', reason: " + e.getMessage(), e);
		}
	}

	/**
	 * setAttributes
	 * - iterates through potential attribute list of the endpoint and takes only needed from payload
	 */
	private void setAttributes(Document document, Map<String, ?> payload, boolean payloadPropertiesOnly) throws Exception {
		for (Entry<String, VrhAttributeConfig> entry : this.configResponseAttributeConfigs().entrySet()) {
			String attributeName = entry.getKey();
			VrhAttributeConfig attributeConfig = entry.getValue();
			// attributes without configuration or ignored on write are not written
			if(attributeConfig == null || attributeConfig.isIgnoreOnWrite()) {
				continue;
			}
			// Magic value types are read-only and are skipped on write without an error.
			if(! attributeConfig.getValueType().equals(VrhAttributeConfigValueType.ITEM) &&
			   ! attributeConfig.getValueType().equals(VrhAttributeConfigValueType.CUSTOM)) {
				// ignore other value type
				continue;
			}
			// put attribute value, if payload has a key for the attribute
			if (VrhHelper.mapHasKeyIgnoreCase(payload, attributeName)) {
				this.setAttribute(document, attributeName, attributeConfig, VrhHelper.mapGetValueIgnoreCase(payload, attributeName));
			} else {
				// put if not present in partial request, only if not partial request
				if (! payloadPropertiesOnly) {
					if (attributeConfig.getInitialValue().isPresent()) {
						this.setAttribute(document, attributeName, attributeConfig, attributeConfig.getInitialValue().get());
					} else {
						throw new VrhException(VrhException.SC_UNPROCESSABLE_ENTITY, this.getClass().toString() + ": missing value in payload for attribute '" + attributeName + " (without initial value)'");
					}
				}
			}
		}
	}

}
