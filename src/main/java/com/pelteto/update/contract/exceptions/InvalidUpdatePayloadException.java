/*
 * Unchecked exception thrown when a message Bundle is null or lacks an expected key.
 */
package com.pelteto.update.contract.exceptions;

public class InvalidUpdatePayloadException extends RuntimeException {
    public InvalidUpdatePayloadException(String message) {
        super(message);
    }
}
