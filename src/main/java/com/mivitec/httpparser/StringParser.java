/*
 * Reads a reply's whole body as text, decoded by its declared charset.
 */
package com.mivitec.httpparser;

import java.io.IOException;

import okhttp3.Response;

public class StringParser {

    public String parse(Response response) throws IOException {
        return response.body().string();
    }
}
