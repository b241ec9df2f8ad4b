/*
 * Serves REST requests for ordinary Domino documents of one configured form. A collection GET
 * builds a JSON array along one of two paths: from a view column that already holds JSON text, or
 * from a document collection found by view keys or by a formula search, where each document is
 * converted with getAttributesFromDocument. Both paths stop once the configured maximum is passed.
 * A single-resource request is recognised by the id parameter and resolved by UNID, then checked
 * against the form. DELETE, PATCH and POST are refused on resourceless endpoints and otherwise
 * passed to the inherited crud methods. Every Domino handle is recycled in finally blocks, and
 * while iterating the next item is fetched before the current one is recycled.
 */
package com.ralnovex.xapps.utils.vrh.handler;

import com.ibm.commons.util.io.json.JsonException;
import com.ibm.commons.util.io.json.JsonJavaArray;
import com.ibm.commons.util.io.json.JsonJavaFactory;
import com.ibm.commons.util.io.json.JsonJavaObject;
import com.ibm.commons.util.io.json.JsonParser;
import com.ralnovex.xapps.utils.vrh.configs.VrhAttributeConfig;
import com.ralnovex.xapps.utils.vrh.configs.VrhJsonViewConfig;
import com.ralnovex.xapps.utils.vrh.exceptions.VrhException;
import com.ralnovex.xapps.utils.vrh.helpers.VrhDominoHelper;
import com.ralnovex.xapps.utils.vrh.helpers.VrhHelper;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import lotus.domino.Document;
import lotus.domino.DocumentCollection;
import lotus.domino.NotesException;
import lotus.domino.View;
import lotus.domino.ViewEntry;
import lotus.domino.ViewEntryCollection;

/**
 * Handles HTTP-REST request cycle
 * 
 */
public abstract class VrhDominoNotesDocumentHandler extends VrhDominoGenericDocumentHandler {

    // ***********************************************************************************
    // *                                   defaults
    // ***********************************************************************************

    protected void checkNotResourcelessUsingMethod(final String requestMethod) throws VrhException {

        // Each mutating method calls this first, so a resourceless endpoint answers 405 before any
        // database work or payload reading is done.
        if (this.configResourceless()) {
            throw new VrhException(
                    javax.servlet.http.HttpServletResponse.SC_METHOD_NOT_ALLOWED,
                    "method " + requestMethod + " not allowed on resourceless endpoints"
            );
        }
    }

    /**
     * A null result means the endpoint is search driven, so callers test for null before using any
     * view setting.
     */
    protected VrhJsonViewConfig configJsonViewConfig() {
        return this.config.getJsonViewConfig();
    }

    /**
     * Gets the maximum number of documents to return
     *
     * @return the maximum numer of returned documents (negative means unlimited)
     */
    protected int configMaxDocuments() {
        // Only a value of zero or more limits results: exceedsMaxDocuments ignores negative
        // values.
        return this.config.getMaxDocuments();
    }
    
    /**
     * Holds the name of the request parameter that getSearchQueryClientConstraint reads the client
     * constraint from.
     */
    protected String configRequestParamNameConstraint()
    {
    	return this.config.getRequestParamNameConstraint();
    }

    /**
     * Gets the query used to get the document collection.
     *
     * @return the search query
     * @throws Exception 
     */
    protected String configSearchQuery(final HttpServletRequest request) throws Exception {
        // A non-empty configured query is used unchanged. An empty one falls back to the
        // form-based default, and only in that case is a client constraint applied later.
        String result = this.config.getSearchQuery();

        if (result.isEmpty()) {
            result = this.defaultSearchQuery(request);
        }
        return result;
    }

    /**
     * The returned text is ANDed into the default query only and has no effect on a configured
     * query.
     */
    protected String configSearchQueryServerConstraint(final HttpServletRequest request) throws Exception {
        return this.config.getSearchQueryServerConstraint();
    }

    private String defaultSearchQuery(final HttpServletRequest request) throws Exception {

        // With no form name there is no default query. The empty string makes
        // getDocumentCollectionBySearch return null, so the collection response is null.
        if (this.configFormName().isEmpty()) {
            return "";
        }
        // Example: form Order with the server constraint Status="open" gives (Form="Order") &
        // (Status="open"). The parentheses stop the constraint's own operators from binding to the
        // Form clause.
        String result = "Form=\"" + this.configFormName() + "\"";

        // optional server side constraint for search query
        String searchQueryAdditionalConstraint = this.configSearchQueryServerConstraint(request);
        
        if (searchQueryAdditionalConstraint != null && !searchQueryAdditionalConstraint.isEmpty()) {
            result = "(" + result + ")" + " & " + "(" + searchQueryAdditionalConstraint + ")";
        }
        return result;
    }

    @Override
    protected int doDelete(final HttpServletRequest request) throws Exception {

        // The id parameter decides inside the crud method whether one resource or a collection is
        // deleted.
        this.checkNotResourcelessUsingMethod(request.getMethod());

        // collection DELETE && individual DELETE
        this.crudDeleteResourceItem(this.getRequestParameterMap(request));
        // Success returns only the 204 status and no body.
        return javax.servlet.http.HttpServletResponse.SC_NO_CONTENT;
    }

    @Override
    protected String doPatch(final HttpServletRequest request) throws Exception {

        // The body is the string form of whatever crudUpdateResourceItem returns.
        this.checkNotResourcelessUsingMethod(request.getMethod());

        // collection PATCH && individual PATCH
        return this.crudUpdateResourceItem(this.getRequestParameterMap(request), this.getRequestPayload(request)).toString();
    }

    @Override
    protected String doPost(final HttpServletRequest request) throws Exception {

        // The payload is read from the request only after the resourceless check has passed.
        this.checkNotResourcelessUsingMethod(request.getMethod());

        // collection POST && individual POST
        return this.crudCreateResourceItem(this.getRequestParameterMap(request), this.getRequestPayload(request)).toString();
    }

    /**
     * Checks if count exceeds the configured maximum of returned documents
     *
     * @param count the current count
     * @return true, if max documents is set and count exceeded, else false
     */
    private boolean exceedsMaxDocuments(final int count) {

        // The counter is incremented before the skip checks, so skipped items also count. Example:
        // with a maximum of 2, counts 1 and 2 are processed and count 3 breaks the loop.
        if (this.configMaxDocuments() >= 0 && count > this.configMaxDocuments()) {
            return true;
        }
        return false;
    }

    /**
     * Gets the document collection using a domino view or search query
     *
     * @return the document collection
     */
    protected DocumentCollection getDocumentCollection(final HttpServletRequest request) throws Exception {

        // A view-configured endpoint without asDocumentCollection still lands in the search branch
        // here, but getResponseAsCollection handles that case itself before calling this method.
        return this.configJsonViewConfig() != null && this.configJsonViewConfig().isAsDocumentCollection()
                ? this.getDocumentCollectionByView()
                : this.getDocumentCollectionBySearch(request);
    }

    protected DocumentCollection getDocumentCollectionBySearch(final HttpServletRequest request) throws Exception {

        // An empty query yields null rather than an empty collection.
        String searchQuery = this.configSearchQuery(request);

        if (searchQuery.isEmpty()) {
            return null;
        }
        DocumentCollection result = this.getDatabaseOpen().search(
                searchQuery
        );

        // optional client constraint from the request for the default search query: searched on its
        // own and intersected, so that it can only narrow the result and never changes the query
        String searchQueryClientConstraint = this.getSearchQueryClientConstraint(request);

        // When a full search query is configured, any client constraint is ignored here.
        if (this.config.getSearchQuery().isEmpty() && searchQueryClientConstraint != null && !searchQueryClientConstraint.isEmpty()) {
            DocumentCollection clientDocuments = this.getDatabaseOpen().search(searchQueryClientConstraint);

            try {
                // The intersection narrows result in place. clientDocuments is recycled even if
                // intersect throws.
                result.intersect(clientDocuments);
            } finally {
                VrhDominoHelper.recycle(clientDocuments);
            }
        }
        return result;
    }

    protected DocumentCollection getDocumentCollectionByView() throws Exception {

        // The key takes precedence over keys. With neither set, lookup falls back to an empty key
        // with non-exact matching.
        final View view = VrhHelper.getViewByDatabase(
                this.configJsonViewConfig().getViewName(),
                this.getDatabase()
        );

        try {
            return this.configJsonViewConfig().getKey() != null
                    ? view.getAllDocumentsByKey(this.configJsonViewConfig().getKey(), this.configJsonViewConfig().isExactMatch())
                    : this.configJsonViewConfig().getKeys() != null
                            ? view.getAllDocumentsByKey(this.configJsonViewConfig().getKeys(), this.configJsonViewConfig().isExactMatch())
                            : view.getAllDocumentsByKey("", false);

        } finally {
            // The view is recycled whether the lookup succeeds or throws.
            VrhDominoHelper.recycle(view);
        }
    }

    @Override
    protected String getResponseAsCollection(
            final HttpServletRequest request,
            final Map<String, VrhAttributeConfig> requestedAttributeConfigs
    ) throws NotesException, VrhException, JsonException, Exception, IOException {

        String searchQueryClientConstraint = this.getSearchQueryClientConstraint(request);
        
        // View paths never consult the client constraint, so on any view endpoint, including one
        // used as a document collection, it is rejected with 422 instead of being silently
        // ignored.
        if (searchQueryClientConstraint != null
        && !searchQueryClientConstraint.isEmpty()
        && this.configJsonViewConfig() != null) {
            throw new VrhException(
                    VrhException.SC_UNPROCESSABLE_ENTITY,
                    "client constraints (url param $constraint) are incompatible to view driven endpoints"
            );
        }
        // This path reads prebuilt JSON from a view column instead of reading document items.
        if (this.configJsonViewConfig() != null && !this.configJsonViewConfig().isAsDocumentCollection()) {

            final View view = VrhHelper.getViewByDatabase(
                    this.configJsonViewConfig().getViewName(),
                    this.getDatabase()
            );

            try {
                // The key or keys are chosen in the same order as in getDocumentCollectionByView,
                // but with neither set every entry of the view is read.
                ViewEntryCollection viewEntryCollection = this.configJsonViewConfig().getKey() != null
                        ? view.getAllEntriesByKey(this.configJsonViewConfig().getKey(), this.configJsonViewConfig().isExactMatch())
                        : this.configJsonViewConfig().getKeys() != null
                                ? view.getAllEntriesByKey(this.configJsonViewConfig().getKeys(), this.configJsonViewConfig().isExactMatch())
                                : view.getAllEntries();

                try {
                    ViewEntry collectionEntry = viewEntryCollection.getFirstEntry();

                    try {
                        JsonJavaFactory jsonFactory = JsonJavaFactory.instanceEx;
                        JsonJavaArray responseArray = new JsonJavaArray();
                        int count = 0;

                        while (collectionEntry != null) {
                            count++;

                            if (this.exceedsMaxDocuments(count)) {
                                break;
                            }
                            // The column at the configured index is turned into text and parsed.
                            // The cast expects a JSON object, and requestedAttributeConfigs is not
                            // applied on this path.
                            JsonJavaObject jsonObject = (JsonJavaObject) JsonParser.fromJson(
                                    jsonFactory,
                                    String.valueOf(collectionEntry.getColumnValues().get(this.configJsonViewConfig().getJsonStringColumnIndex()))
                            );
                            if (!this.onSkipResponseObject(jsonObject)) {
                                responseArray.add(jsonObject);
                            }
                            // The next entry is fetched before the current one is recycled,
                            // because navigation continues from the current entry.
                            ViewEntry nextEntry = viewEntryCollection.getNextEntry();

                            collectionEntry.recycle();
                            collectionEntry = nextEntry;
                        }
                        return responseArray.toString();

                    } finally {
                        // After a normal end the variable is null. After a break or an exception
                        // it still holds the last fetched entry, which is released here.
                        VrhDominoHelper.recycle(collectionEntry);
                    }
                } finally {
                    VrhDominoHelper.recycle(viewEntryCollection);
                }
            } finally {
                VrhDominoHelper.recycle(view);
            }
        } else {
            // A null collection, which happens when there is no search query, produces a null
            // response instead of an empty array.
            DocumentCollection collection = this.getDocumentCollection(request);

            if (collection == null) {
                return null;
            }
            try {
                Document collectionDocument = collection.getFirstDocument();

                try {
                    JsonJavaArray responseArray = new JsonJavaArray();
                    int count = 0;

                    while (collectionDocument != null) {
                        count++;

                        if (this.exceedsMaxDocuments(count)) {
                            break;
                        }
                        // Documents are skipped before conversion, so their items are never read,
                        // although they already count toward the maximum.
                        if (!this.onSkipDocument(collectionDocument)) {
                            JsonJavaObject jsonObject = this.getAttributesFromDocument(collectionDocument, requestedAttributeConfigs);
                            if (!this.onSkipResponseObject(jsonObject)) {
                                responseArray.add(jsonObject);
                            }
                        }
                        // As in the view loop, the next document is taken before the current one
                        // is recycled.
                        Document nextDocument = collection.getNextDocument();

                        VrhDominoHelper.recycle(collectionDocument);
                        collectionDocument = nextDocument;
                    }
                    return responseArray.toString();

                } finally {
                    VrhDominoHelper.recycle(collectionDocument);
                }
            } finally {
                VrhDominoHelper.recycle(collection);
            }
        }
    }
    
    private String getSearchQueryClientConstraint(final HttpServletRequest request)
    {
        // A null or empty value means no client constraint.
        return this.getRequestParameterValue(
                request,
                this.configRequestParamNameConstraint()
        );       	
    }

    /**
     * Gets the single document by its unique id
     *
     * @param parameterMap the request parameter map
     * @return the single document
     * @throws VrhException
     * @throws NotesException
     */
    @Override
    protected Document getSingleDocument(final Map<String, String[]> parameterMap) throws VrhException, NotesException {

        // The id parameter carries the document UNID.
        final String unid = this.getRequestParameterValue(parameterMap, this.getRequestParamNameId());

        if (unid == null || unid.isEmpty()) {
            throw new VrhException(
                    javax.servlet.http.HttpServletResponse.SC_BAD_REQUEST,
                    "missing id in request data"
            );
        }
        Document result = this.getDocumentByUNID(unid);

        // Without a Form item the document is refused with 400 unless the accept-missing-form
        // setting allows it.
        if (!result.hasItem("Form")) {

            if (!this.configAcceptMissingFormOnSingleResourceRequest()) {
                throw new VrhException(
                        javax.servlet.http.HttpServletResponse.SC_BAD_REQUEST,
                        "requested document has no form item (unid: " + unid + ")"
                );
            }
        }
        final String resourceForm = result.getItemValueString("Form");
        final String entityForm = this.configFormName();

        // Form names match case-insensitively, so order matches Order. A different non-empty form
        // is always refused. An empty resource form passes only when the accept-missing-form
        // setting is on.
        if (!resourceForm.equalsIgnoreCase(entityForm)) {

            if (!resourceForm.isEmpty()) {
                throw new VrhException(
                        javax.servlet.http.HttpServletResponse.SC_BAD_REQUEST,
                        "resource form name '" + resourceForm + "' does not match entity form name '" + entityForm + "'"
                );
            }
            if (!this.configAcceptMissingFormOnSingleResourceRequest()) {
                throw new VrhException(
                        javax.servlet.http.HttpServletResponse.SC_BAD_REQUEST,
                        "empty resource form name does not match entity form name '" + entityForm + "'"
                );
            }
        }
        return result;
    }

    @Override
    protected boolean isSingletonRequest(final HttpServletRequest request) {
        // Only the presence of the id parameter is tested. An empty id value still counts as
        // singleton and then fails in getSingleDocument with 400.
        return this.hasRequestParam(request, this.getRequestParamNameId());
    }

}
