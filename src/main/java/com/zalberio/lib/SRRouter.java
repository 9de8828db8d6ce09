/*
 * Maps a page URI to the SRSource it loads, through a lazily created singleton. sourceFromURi
 * builds the source from the module name alone, ignoring the path; loadConfig and
 * processUseBundleForURi only return.
 */
package com.zalberio.lib;

public class SRRouter {
	private static volatile SRRouter mSharedInstance;
	public SRSource mIndexURI;

	public static SRRouter getInstance() {
		if (mSharedInstance == null) {
			synchronized (SRRouter.class) {
				if (mSharedInstance == null) {
					mSharedInstance = new SRRouter();
				}
			}
		}
		return mSharedInstance;
	}

	public void loadConfig() {
		return;
	}

	private SRRouter() {
		this.loadConfig();
	}

	public SRSource sourceFromURi(SRURI uri) {
		SRSource source = new SRSource(uri.mModuleName, 1, uri.mModuleName);
		return source;
	}

	public static SRSource defaultWebviewBundle() {
		SRSource source = new SRSource("rn://app.example/content", 0, "http://localhost:8081/reactview/content.bundle");
		return source;
	}

	public boolean processUseBundleForURi(String url) {

		return false;
	}
}
