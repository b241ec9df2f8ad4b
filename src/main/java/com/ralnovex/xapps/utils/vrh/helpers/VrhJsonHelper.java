package com.ralnovex.xapps.utils.vrh.helpers;

import com.ibm.commons.util.io.json.JsonException;
import com.ibm.commons.util.io.json.JsonGenerator;
import com.ibm.commons.util.io.json.JsonJavaFactory;
import com.ibm.commons.util.io.json.JsonJavaObject;
import com.ibm.commons.util.io.json.JsonParser;
import com.ralnovex.xapps.utils.vrh.exceptions.VrhException;

import java.io.Reader;
import java.util.HashMap;
import java.util.Vector;

public class VrhJsonHelper {
    protected static JsonJavaFactory jsonJavaFactory = null;
    protected static JsonJavaFactory jsonJavaFactoryEx = null;
   
    /**
     * Lazy caching without synchronisation; concurrent first calls at worst assign the same shared
     * instance twice.
     */
    protected static JsonJavaFactory getJsonJavaFactoryEx() {
        if (jsonJavaFactoryEx == null) {
            jsonJavaFactoryEx = JsonJavaFactory.instanceEx;
        }

        return jsonJavaFactoryEx;
    }

    protected static JsonJavaFactory getJsonJavaFactory() {
        if (jsonJavaFactory == null) {
            jsonJavaFactory = JsonJavaFactory.instance;
        }

        return jsonJavaFactory;
    }

	//-----------------------------------------------------------------------------
	//-- Json Parsing
    //-----------------------------------------------------------------------------
    /**
     * parse Json to a Java Object using Factory implementation noted in XPages jar
     * @param reader
     * @return Object-unspecific Wrapper class Object
     * @throws JsonException, sends all parsing errors to caller
     */
	@SuppressWarnings("unchecked")
	public static Object parseJsonToObject(Reader reader) throws JsonException {
        // Parsing always uses the extended factory, whereas stringify lets the caller choose
        // between the two.
        return JsonParser.fromJson(getJsonJavaFactoryEx(), reader);
    }

    public static Object parseJsonToObject(String jsonString) throws VrhException {
        try {
            return JsonParser.fromJson(getJsonJavaFactoryEx(), jsonString);
        } catch(JsonException e) {
            // The failing JSON text is appended to the message, so large inputs produce long
            // exception messages.
            throw new VrhException(e.getMessage() + ": '" + jsonString + "'", e);
        }
    }

    public static HashMap<String, ?> parseJsonToHashMap(Reader reader) throws JsonException {
        // The cast fails with ClassCastException when the JSON top level is not an object, e.g. an
        // array or a number.
        return (JsonJavaObject)parseJsonToObject(reader);
    }
    public static HashMap<String, ?> parseJsonToHashMap(String jsonString) throws VrhException {
        return (JsonJavaObject)parseJsonToObject(jsonString);
    }

	//-----------------------------------------------------------------------------
	//-- Json Stringify
    //-----------------------------------------------------------------------------

    /**
     * stringify a Java Object to Json String
     * using the Java <> Json Factory implementation noted in XPages jar
     * @param object : the Object to stringify
     * @param useFullRange : use the extended factory (JsonJavaFactory.instanceEx) instead of the standard one
     * @return Stringified Object as Json String
     */
    public static String stringifyObject(Object object, boolean useFullRange) throws Exception {        
        // The last argument false requests compact output without indentation.
        return JsonGenerator.toJson(useFullRange ? getJsonJavaFactoryEx() : getJsonJavaFactory(), object, false);         
    }
    
	//-----------------------------------------------------------------------------
	//-- Vector Helpers
    //-----------------------------------------------------------------------------
	@SuppressWarnings("unchecked")
	public static Vector<Object> vectorItemsParse(Vector<?> jsonStringVector) throws Exception {
        Vector<Object> objVector = new Vector<Object>();
        for (Object jsonSvItem : jsonStringVector) {
            // Every item must be a String; any other type raises ClassCastException, and a null
            // item is passed on to the parser.
            objVector.add(VrhJsonHelper.parseJsonToObject((String)jsonSvItem));
        }
        return objVector;
    }

	@SuppressWarnings("unchecked")
	public static Vector<String> vectorItemsStringify(Vector<?> objVector, boolean useFullRange) throws Exception {
        Vector<String> jsonVector = new Vector<String>();
        for (Object objVectorItem : objVector) {
            jsonVector.add(VrhJsonHelper.stringifyObject(objVectorItem, useFullRange));
        }
        return jsonVector;
    }
}
