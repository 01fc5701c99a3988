package com.alteria.restapi.multipartpost;

/**
 * What a command run by {@link IRunUtil} ended with.
 */
public class CommandResult {
}
