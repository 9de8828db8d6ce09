/*
 * Mutable value object carrying a page's open request; its fields are public and stay null when
 * the empty constructor is used.
 */
package com.zalberio.lib;

/**
 * What a page is opened with: the module name and path, and the page and navi type it came from.
 */
public class SRURI {
	public String mModuleName;
	public String mModulePath;
	public String fromModuleID;
	/**
	 * Defaults to 0 when unset, since it is a plain int.
	 */
	public int fromNaviType;

	public SRURI() {
	}

	public SRURI(String moduleName, String modulePath) {
		mModuleName = moduleName;
		mModulePath = modulePath;
	}

	@Override
	public String toString() {
		return "SRURI{mModuleName=" + mModuleName + ", mModulePath=" + mModulePath
				+ ", fromModuleID=" + fromModuleID + ", fromNaviType=" + fromNaviType + "}";
	}
}
