// Stand-in for Netroid's (com.vincestyling.netroid) Network: performs one request and returns its answer.
package com.vincestyling.netroid;

public interface Network {
    NetworkResponse performRequest(Request<?> request) throws NetroidError;
}
