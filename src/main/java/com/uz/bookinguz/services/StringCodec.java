package com.uz.bookinguz.services;

import java.io.IOException;

public interface StringCodec {
    /**
     * encode may throw IOException. decode declares no checked exception.
     */
    public String encode(String string) throws IOException;

    public String decode(String string);
}
