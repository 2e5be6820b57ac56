package com.dratavo.common_uses.exception;

/**
 * Marks that the data could not be taken from the local storage and must be requested again.
 */
public class LoadFromStorageException extends RuntimeException {
}
