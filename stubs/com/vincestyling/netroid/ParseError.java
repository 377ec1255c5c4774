// Stand-in for Netroid's (com.vincestyling.netroid) ParseError: the response could not be parsed.
package com.vincestyling.netroid;

public class ParseError extends NetroidError {
    public ParseError(Throwable cause) {
        super(cause);
    }
}
