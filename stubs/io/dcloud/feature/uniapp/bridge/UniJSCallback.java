// Stand-in for the uni-app runtime: the JS callback that a module method is given.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);
}
