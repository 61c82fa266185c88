/*
 * Unchecked exception thrown when a manager request is made without a service connection.
 */
package com.pelteto.update.contract.exceptions;

public class UpdateServiceNotBoundException extends RuntimeException {
    public UpdateServiceNotBoundException(String message) {
        super(message);
    }
}
