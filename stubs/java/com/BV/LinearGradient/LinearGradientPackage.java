// Stand-in for the React Native linear gradient add-on; it needs the real engine, so it contributes
// nothing.
package com.BV.LinearGradient;

import com.facebook.react.shell.MainReactPackage;

public class LinearGradientPackage extends MainReactPackage {
}
