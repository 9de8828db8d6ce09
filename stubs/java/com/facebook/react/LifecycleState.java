// Stand-in for React Native's LifecycleState (React Native is an engine that cannot run on the JVM).
package com.facebook.react;

public enum LifecycleState {
    BEFORE_RESUME,
    RESUMED,
}
