/*
 * Keeps one process-wide registry that maps protobuf full names to generated message classes, and
 * keeps the set of descriptors those classes carry. From those descriptors it lazily builds a
 * TypeRegistry pool. Registering a class or a file adds its descriptor and the descriptors of its
 * nested message classes, and drops the cached pool so the next getPool call rebuilds it from
 * everything registered so far. Lookups go from name to class, from class to name through the
 * BiMap inverse, and from name or class to descriptor through the pool. Every instance method is
 * synchronized on the singleton, so registration and lookups never interleave.
 */
package proto;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.AppLogger;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.google.protobuf.TypeRegistry;

import java.util.LinkedHashSet;
import java.util.Set;

public class MessageTypeRegistry {

    /**
     * volatile lets the unlocked check in getInstance see a fully constructed instance that was
     * published inside the synchronized block.
     */
    private static volatile MessageTypeRegistry INSTANCE = null;

    private static final String TAG = "#Proto#MessageTypeRegistry# ";

    /**
     * Cached pool built from descriptors; null means stale, and getPool rebuilds it on the next
     * call.
     */
    private TypeRegistry descriptorPool = null;

    /**
     * Used only by registerFile to turn each message full name into a class; setTypeResolver can
     * replace it.
     */
    private TypeResolver typeResolver = new DefaultTypeResolver();

    /**
     * LinkedHashSet keeps registration order and stores a descriptor registered twice only once.
     */
    private Set<Descriptors.Descriptor> descriptors = new LinkedHashSet<>();

    /**
     * Kept one-to-one by forcePut, so rebinding a name or a class drops the older pairing in both
     * directions.
     */
    private BiMap<String, Class<? extends Message>> classNames = HashBiMap.create();

    private MessageTypeRegistry() {
    }

    public static MessageTypeRegistry getInstance() {
        if (INSTANCE != null) {
            return INSTANCE;
        }
        synchronized (MessageTypeRegistry.class) {
            if (INSTANCE == null) {
                INSTANCE = new MessageTypeRegistry();
                log("MessageTypeRegistry launched.");
            }
        }
        return INSTANCE;
    }

    private static void log(String format, Object... args) {
        AppLogger.debugLegacy(TAG + String.format(format, args));
    }

    @NonNull
    private Class<? extends Message> resolveClass(@NonNull String fullName) {
        Class<? extends Message> result = typeResolver.resolve(fullName);
        if (result != null) {
            return result;
        }
        // Throwing here makes registerFile stop at the first unresolvable type, and types
        // registered earlier from the same file stay registered.
        throw new RuntimeException("Cannot resolve message : " + fullName);
    }

    @Nullable
    public synchronized Descriptors.Descriptor getDescriptor(Class<? extends Message> clazz) {
        // Returns null for a class that was never registered, even though the class itself has a
        // descriptor.
        String fullName = getFullName(clazz);
        if (fullName == null) {
            return null;
        }
        return getDescriptorByName(fullName);
    }

    @Nullable
    public synchronized Descriptors.Descriptor getDescriptorByName(String fullName) {
        return getPool().find(fullName);
    }

    @Nullable
    public synchronized String getFullName(Class<? extends Message> clazz) {
        return classNames.inverse().get(clazz);
    }

    @Nullable
    public synchronized Class<? extends Message> getMessageType(String name) {
        return classNames.get(name);
    }

    @NonNull
    synchronized TypeRegistry getPool() {
        if (descriptorPool == null) {
            descriptorPool = TypeRegistry.newBuilder().add(descriptors).build();
        }
        return descriptorPool;
    }

    public synchronized void registerFile(@Nullable Descriptors.FileDescriptor fileDescriptor) {
        if (fileDescriptor != null) {
            // getMessageTypes lists only top-level messages; nested ones are reached through
            // registerType's recursion over declared classes.
            for (Descriptors.Descriptor descriptor : fileDescriptor.getMessageTypes()) {
                registerType(resolveClass(descriptor.getFullName()));
            }
        } else {
            throw new RuntimeException("Invalid file descriptor");
        }
    }

    public synchronized void registerType(@Nullable Class<? extends Message> value) {
        if (value == null) {
            return;
        }
        Descriptors.Descriptor descriptor = ProtoUtils.getDescriptor(value);
        // A class whose descriptor cannot be read is not recorded, but its nested classes are
        // still visited below.
        if (descriptor != null) {
            log("Registering proto, full_name: %s", descriptor.getFullName());

            descriptors.add(descriptor);
            classNames.forcePut(descriptor.getFullName(), value);
            // Invalidates the pool so the new descriptor is visible to JSON parsing and printing.
            descriptorPool = null;
        }
        // Recurses into nested message classes, e.g. Outer containing Inner registers both; nested
        // Builder classes are not Message subtypes and are skipped.
        for (Class<?> clazz : value.getDeclaredClasses()) {
            if (Message.class.isAssignableFrom(clazz)) {
                registerType((Class<? extends Message>) clazz);
            }
        }
    }

    public synchronized void setTypeResolver(@Nullable TypeResolver typeResolver) {
        // A null argument is ignored and the current resolver is kept.
        if (typeResolver != null) {
            this.typeResolver = typeResolver;
        }
    }

    static class DefaultTypeResolver implements TypeResolver {
        @Nullable
        @Override
        public Class<? extends Message> resolve(@NonNull String fullName) {
            return ProtoUtils.loadClass(fullName);
        }
    }

    public interface TypeResolver {
        @Nullable
        Class<? extends Message> resolve(@NonNull String fullName);
    }
}
