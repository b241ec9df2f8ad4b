/*
 * Exposes one shared profile document, chosen by the configured form name, as a single REST
 * resource. Every request is treated as singleton and collection responses are refused with 422.
 * PATCH updates the profile through the inherited crud method. getSingleDocument looks the profile
 * up with a null key and turns lookup failures, and profiles that are new, invalid or deleted,
 * into 404 errors.
 */
package com.ralnovex.xapps.utils.vrh.handler;

import com.ibm.commons.util.io.json.JsonException;
import com.ralnovex.xapps.utils.vrh.configs.VrhAttributeConfig;
import com.ralnovex.xapps.utils.vrh.exceptions.VrhException;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import lotus.domino.Document;
import lotus.domino.NotesException;

/**
 * The Class VrhDominoProfileDocumentHandler.
 *
 */
public class VrhDominoProfileDocumentHandler extends VrhDominoGenericDocumentHandler {

    /**
     * There is no resourceless check here. The parameter map is passed on even though the document
     * is found by form name, not by id.
     */
    @Override
    protected String doPatch(final HttpServletRequest request) throws Exception {

        // individual PATCH of the singleton profile document
        return this.crudUpdateResourceItem(this.getRequestParameterMap(request), this.getRequestPayload(request)).toString();
    }

    @Override
    protected String getResponseAsCollection(
            final HttpServletRequest request,
            final Map<String, VrhAttributeConfig> requestedAttributeConfigs
    ) throws NotesException, VrhException, JsonException, Exception, IOException {

        // Every collection request ends here with 422.
        throw new VrhException(
                VrhException.SC_UNPROCESSABLE_ENTITY,
                "ressource does not support response as collection"
        );
    }

    /**
     * Gets the singelton profile document
     *
     * @param parameterMap the parameter map
     * @return the single (profile) document
     * @throws VrhException the VRH exception
     * @throws NotesException the notes exception
     */
    @Override
    protected Document getSingleDocument(final Map<String, String[]> parameterMap) throws VrhException, NotesException {
        final String entityForm = this.configFormName();

        if (entityForm == null || entityForm.isEmpty()) {
            // This message-only constructor yields status 500, since a missing form is a
            // configuration error, not a client error.
            throw new VrhException("no form configured for profile doc");
        }

        Document result = null;

        try {
            // The null key selects the profile that is not tied to a user. A Domino failure is
            // wrapped as 404 with the original exception kept as cause.
            result = this.getDatabaseOpen().getProfileDocument(entityForm, null);
        } catch (NotesException e1) {
            throw new VrhException(
                    javax.servlet.http.HttpServletResponse.SC_NOT_FOUND,
                    "resource not found (form: " + entityForm + ")",
                    e1
            );
        }

        if (result == null) {
            throw new VrhException(
                    javax.servlet.http.HttpServletResponse.SC_NOT_FOUND,
                    "document not found (form: " + entityForm + ")"
            );
        }
        // Domino creates an unsaved profile when none exists, so a new note means nothing is
        // stored yet, and it is reported as 404 rather than returned empty.
        if (result.isNewNote()) {
            throw new VrhException(
                    javax.servlet.http.HttpServletResponse.SC_NOT_FOUND,
                    "no such document (form: " + entityForm + ")"
            );
        }

        if (!result.isValid()) {
            throw new VrhException(
                    javax.servlet.http.HttpServletResponse.SC_NOT_FOUND,
                    "requested document is not valid (form: " + entityForm + ")"
            );
        }

        if (result.isDeleted()) {
            throw new VrhException(
                    javax.servlet.http.HttpServletResponse.SC_NOT_FOUND,
                    "requested document is deleted (form: " + entityForm + ")"
            );
        }
        return result;
    }

    @Override
    protected boolean isSingletonRequest(final HttpServletRequest request) {
        // Always true, so requests are handled as single resource even without an id parameter.
        return true;
    }
}
