/*
 * Declares a single-call HTTP client that takes an HttpRequest model and returns an HttpResponse
 * model.
 */
package com.a.api;

import com.a.model.HttpRequest;
import com.a.model.HttpResponse;

public interface HttpClient {

    HttpResponse execute(HttpRequest aRequest);

}
