package com.solrefen.db.archive;

/** Thrown when an object or bytes cannot be stored or read back (see api.ClientInfo). */
public class ArchivingException extends Exception {
}
