// Stand-in for React Native's ViewManager; no native views are managed without the engine.
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
