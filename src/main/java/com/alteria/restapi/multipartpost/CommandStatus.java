/*
 * Outcome of a timed run: success, failure, timeout, or a thrown exception.
 */
package com.alteria.restapi.multipartpost;

public enum CommandStatus {
    SUCCESS,
    FAILED,
    TIMED_OUT,
    EXCEPTION
}
