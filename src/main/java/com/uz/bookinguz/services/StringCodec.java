package com.uz.bookinguz.services;

import java.io.IOException;

public interface StringCodec {
    /**
     * encode (a POST) may throw IOException. get (a GET of the URL) declares no checked exception.
     */
    public String encode(String string) throws IOException;

    public String get(String url);
}
