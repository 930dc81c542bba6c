// Stand-in for FlutterBoost 1.x (com.idlefish.flutterboost, a Flutter plugin no registry serves). No Flutter
// one open container and its page id.
package com.idlefish.flutterboost.interfaces;

public interface IContainerRecord {
    String getUniqueId();

    IFlutterViewContainer getContainer();
}
