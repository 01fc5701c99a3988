/*
 * A data source that reports a size, creates input streams and can be cancelled.
 */
package com.alteria.restapi.multipartpost;

import java.io.InputStream;

public interface InputStreamSource {
    public long size();
    public InputStream createInputStream();
    public void cancel();
}
