package com.mivitec.httpparser;

import java.io.IOException;

import okhttp3.Response;

/**
 * WeChat's replies name no charset, though they are UTF-8.
 */
public class StringParserWx extends StringParser {

    @Override
    public String parse(Response response) throws IOException {
        return new String(response.body().bytes(), "utf-8");
    }
}
