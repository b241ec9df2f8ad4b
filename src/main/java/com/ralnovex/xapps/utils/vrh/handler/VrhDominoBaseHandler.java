package com.ralnovex.xapps.utils.vrh.handler;

import com.ibm.xsp.model.domino.DominoUtils;
import com.ralnovex.xapps.utils.vrh.configs.VrhAttributeConfig;
import com.ralnovex.xapps.utils.vrh.exceptions.VrhException;
import com.ralnovex.xapps.utils.vrh.helpers.VrbBugfixedCollector;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lotus.domino.Database;
import lotus.domino.NotesException;
import lotus.domino.Session;

/**
 * Handles HTTP-REST request cycle
 * 
 */
public class VrhDominoBaseHandler extends VrhHttpHandler {

    // ***********************************************************************************
    // *                                   defaults
    // ***********************************************************************************

    /**
     * Get the database name
     *
     * @return the database name
     */
    protected String configDatabaseName() {
        return this.config.getDatabaseName();
    }

    /**
     * Get the server to open database on.
     *
     * @return the name of the database server
     */
    protected String configDatabaseServerName() {
        return this.config.getDatabaseServerName();
    }

    /**
     * Gets the name of the optional request parameter containing a
     * comma separated list of attributes.
     * 
     * @return the optional request parameter name or null
     */
    protected String configRequestParamNameAttributes() {
        return this.config.getRequestParamNameAttributes();
    }

    /**
     * Gets the [name, attribute configs] tuples for the response object
     *
     * @return the response attribute configs
     */
    protected HashMap<String, VrhAttributeConfig> configResponseAttributeConfigs() {
        return this.config.getAttributeConfigs();
    }

    /**
     * Determines the item name of an attribute for reading and for writing.
     * 
     * Important, its NOT an alias name.
     * 
     * Example: the JSON has an attribute &quot;Name&quot; and a corresponding config exists. During read from
     * document and during write to document the name of the attribute &quot;Name&quot; is taken by default. Using
     * a config for determining the itemName is a possbility to match incoming JSON data to a different item
     * name of a document.
     * 
     * @return the determined item name
     */
    protected static String determineItemName(final VrhAttributeConfig attributeConfig, final String attributeName) {
        // attributeConfig must not be null. A null or empty item name falls back to the attribute
        // name, e.g. item name "" for attribute "Name" reads and writes the item "Name".
        String result = attributeConfig.getItemName();
        if (result == null || result.isEmpty()) {
            result = attributeName;
        }
        return result;
    }

    /**
     * Gets the attribute configs filtered by a separater string.
     * Filtering means: the response JSON contains only the filtered attributes.
     *
     * @param attributeConfigs the attribute configs
     * @param filterBySeparatedList the filter by a comma separated list
     * @return the filtered attribute configs
     */
    protected Map<String, VrhAttributeConfig> filteredAttributeConfigs(
            final Map<String, VrhAttributeConfig> attributeConfigs,
            final String filterBySeparatedList
    ) {
        // filterBySeparatedList must not be null. Parts are trimmed and blanks dropped, e.g. " a,
        // ,b " gives [a, b]; a list like " , " gives no names, which below means no filtering.
        final List<String> filterByAttributes = Arrays
                .asList(filterBySeparatedList.trim().split(","))
                .stream()
                .map(element -> element.trim())
                .filter(element -> !element.isEmpty())
                .collect(Collectors.toList());

        return attributeConfigs
                .entrySet()
                .stream()
                .filter(entry -> {
                    // The list is never null here; an empty list keeps every config. Matching is
                    // case sensitive, and names without a config are ignored rather than reported.
                    return (filterByAttributes == null || filterByAttributes.isEmpty())
                            ? true
                            : filterByAttributes.contains(entry.getKey());
                })
                .collect(VrbBugfixedCollector.toMap(
                        Map.Entry::getKey,
                        Map.Entry::getValue
                ));
    }

    // ***********************************************************************************
    // *                                   tools
    // ***********************************************************************************

    /**
     * Gets the database according to database name, server and domino session objects.
     * 
     * @return the database object
     * @throws NotesException
     */
    protected Database getDatabase() throws NotesException, VrhException {
        final String databaseName = this.configDatabaseName();
        // With no database name the current database is used and the server name is ignored.
        // Passing false keeps a missing database from being created.
        final Database database = databaseName == null || databaseName.isEmpty()
                ? this.getSession().getCurrentDatabase()
                : this.getSession().getDatabase(this.configDatabaseServerName(), databaseName, false);

        // On this path databaseName may be null or empty, and the message then shows it as such.
        if (database == null) {
            throw new VrhException(
                    "Failed to get database '" +
                    databaseName +
                    "' from server '" +
                    this.configDatabaseServerName() +
                    "'!"
            );
        }
        return database;
    }

    /**
     * Gets the database and enforces open state.
     *
     * @return the database opened
     * @throws NotesException is raised on Domino API error
     * @throws VrhException is raised by this bean
     */
    protected Database getDatabaseOpen() throws NotesException, VrhException {
        // getDatabase does not itself open the handle; callers that read or search need this
        // variant.
        return this.getOpenedDatabase(this.getDatabase());
    }

    /**
     * Gets the opened database.
     *<p>
     * Opens the database if it is not open yet.
     *</p>
     * @param db the database object
     * @return the opened database
     * @throws NotesException in case of Domino API failure
     */
    public Database getOpenedDatabase(final Database db) throws NotesException {

        // db must not be null. open() is only called when the handle is not open yet.
        if (!db.isOpen()) {
            db.open();
        }
        return db;
    }

    protected Session getSession() {
        // The session is requested from DominoUtils on every call; nothing is cached in the
        // handler.
        return DominoUtils.getCurrentSession();
    }

}
