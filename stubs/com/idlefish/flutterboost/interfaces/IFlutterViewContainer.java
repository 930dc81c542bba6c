// Stand-in for FlutterBoost 1.x (com.idlefish.flutterboost, a Flutter plugin no registry serves). No Flutter
// a native page that holds a Flutter page.
package com.idlefish.flutterboost.interfaces;

import java.util.Map;

public interface IFlutterViewContainer {
    String getContainerUrl();

    Map getContainerUrlParams();
}
