// Stand-in for FlutterBoost 1.x (com.idlefish.flutterboost, a Flutter plugin no registry serves). No Flutter
// the open containers.
package com.idlefish.flutterboost.interfaces;

public interface IContainerManager {
    IContainerRecord getCurrentTopRecord();
}
