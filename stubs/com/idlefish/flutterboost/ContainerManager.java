// Stand-in for FlutterBoost 1.x (com.idlefish.flutterboost, a Flutter plugin no registry serves). No Flutter
// the containers that are open, newest last.
package com.idlefish.flutterboost;

import com.idlefish.flutterboost.interfaces.IContainerManager;
import com.idlefish.flutterboost.interfaces.IContainerRecord;
import com.idlefish.flutterboost.interfaces.IFlutterViewContainer;

import java.util.ArrayList;
import java.util.List;

public class ContainerManager implements IContainerManager {
    private final List<IContainerRecord> records = new ArrayList<>();
    private int nextId;

    public IContainerRecord recordCreate(final IFlutterViewContainer container) {
        final String uniqueId = System.currentTimeMillis() + "-" + (nextId++);
        IContainerRecord record = new IContainerRecord() {
            @Override
            public String getUniqueId() {
                return uniqueId;
            }

            @Override
            public IFlutterViewContainer getContainer() {
                return container;
            }
        };
        records.add(record);
        return record;
    }

    public void recordDestroy(IContainerRecord record) {
        records.remove(record);
    }

    @Override
    public IContainerRecord getCurrentTopRecord() {
        return records.isEmpty() ? null : records.get(records.size() - 1);
    }
}
