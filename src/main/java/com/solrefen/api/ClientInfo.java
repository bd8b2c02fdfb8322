/*
 * Declares what the API layer needs from its host client. It covers string parameters keyed by
 * StoredParameter, keyed object and byte storage that can fail with ArchivingException, cache and
 * entry management, and identity strings for the user agent, client id and app version.
 */
package com.solrefen.api;

import com.solrefen.db.archive.ArchivingException;

import java.io.InputStream;

public interface ClientInfo {
    enum StoredParameter {
        SERVER_LIST_XML("SERVER_XML"),
        CURRENT_SERVER("CURRENT_SERVER"),
        CURRENT_AITYPE_VERSION("AITYPE_VERSION"),
        UNIQUE_ID("UNIQUE_ID"),
        CURRENT_SERVER_NAME("CURRENT_SERVER_NAME"),
        CURRENT_USER_MODEL_ID("CURRENT_USER_MODEL_ID"),
        CURRENT_USER_MODEL_ID_MAP("CURRENT_USER_MODEL_ID_MAP");

        /**
         * The string given to each constant, which differs from the constant's own name for
         * SERVER_LIST_XML and CURRENT_AITYPE_VERSION.
         */
        public final String name;

        private StoredParameter(String name) {
            this.name = name;
        }
    }

    String getUserAgent();

    String getParameter(StoredParameter parameter);

    void setParameter(StoredParameter parameter, String value);

    void saveObject(Object o, String key) throws ArchivingException;

    void writeBytes(String key, byte[] b, int offset, int len) throws ArchivingException;

    byte[] readBytes(String key) throws ArchivingException;

    Object loadObject(String key) throws ArchivingException;

    String getCacheDirectory();

    boolean hasEntry(String name);

    void deleteEntry(String name);

    InputStream openInputStream();

    String getClientId();
    String getAppVersion();
}
