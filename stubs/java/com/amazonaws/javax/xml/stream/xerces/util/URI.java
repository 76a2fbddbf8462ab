/*
 * Stand-in for the old AWS SDK's copy of the Xerces URI class (that SDK is not served): the calls
 * that VideoActivity and YouTubeVideosActivity make, handed on to Xerces' own URI, which behaves
 * the same.
 */
package com.amazonaws.javax.xml.stream.xerces.util;

public class URI {

	private final org.apache.xerces.util.URI uri;

	public URI(String uriSpec) throws MalformedURIException {
		try {
			uri = new org.apache.xerces.util.URI(uriSpec);
		} catch (org.apache.xerces.util.URI.MalformedURIException e) {
			throw new MalformedURIException(e.getMessage());
		}
	}

	public String getQueryString() {
		return uri.getQueryString();
	}

	public static class MalformedURIException extends java.io.IOException {

		public MalformedURIException(String message) {
			super(message);
		}
	}
}
