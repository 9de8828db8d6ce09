/*
 * Plain holder for a bundle source's name, type and url, with a helper for the url's file name.
 */
package com.zalberio.lib;

/**
 * Where a module's bundle comes from, as SRRouter resolves it.
 */
public class SRSource {
	public String mName;
	public int mType;
	public String mUrl;

	public SRSource(String name, int type, String url) {
		mName = name;
		mType = type;
		mUrl = url;
	}

	/**
	 * The last path segment of the url, e.g. "content.bundle".
	 */
	public String getJSBundleFileName() {
		// With no '/' in the url, lastIndexOf gives -1, so the whole url is returned.
		return mUrl.substring(mUrl.lastIndexOf('/') + 1);
	}

	@Override
	public String toString() {
		return "SRSource{mName=" + mName + ", mType=" + mType + ", mUrl=" + mUrl + "}";
	}
}
