// Stand-in for the React Native toast add-on; it needs the real engine, so it contributes nothing.
package com.remobile.toast;

import com.facebook.react.shell.MainReactPackage;

public class RCTToastPackage extends MainReactPackage {
}
