// Stand-in for the React Native barcode scanner add-on; it needs the real engine and a camera, so it
// contributes nothing.
package com.eguma.barcodescanner;

import com.facebook.react.shell.MainReactPackage;

public class BarcodeScanner extends MainReactPackage {
}
