/*
 * Static helpers for protobuf messages. They create builders and read descriptors by reflection on
 * the generated static newBuilder and getDescriptor methods. They parse binary and JSON input and
 * print JSON, using MessageTypeRegistry's pool so Any fields can be resolved. They read field
 * values by proto field name, following a chain of "base" messages, and copy values into plain
 * objects by field name or FieldAlias path. Name-based entry points such as newBuilderByName, the
 * toJsonFrom methods and unpack find only types already registered in MessageTypeRegistry.
 * Failures are mostly logged and returned as null; loadClass and setField throw instead.
 */
package proto;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.StringUtil;
import app.log.AppLogger;
import app.log.annotation.FieldAlias;

import com.google.protobuf.Any;
import com.google.protobuf.Descriptors;
import com.google.protobuf.MapEntry;
import com.google.protobuf.Message;
import com.google.protobuf.util.JsonFormat;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProtoUtils {

    private static final String TAG = "#Proto#ProtoUtils# ";

    private static final String PACKAGE_PREFIX = "com.sina.proto.";

    @Nullable
    public static <T extends Message> T parseFrom(@NonNull InputStream stream, @NonNull Class<T> clazz) {
        Message.Builder builder = newBuilder(clazz);
        if (builder == null) {
            AppLogger.warnLegacy(TAG + "Cannot get message builder from type: " + clazz.getName());
            return null;
        }
        try {
            // mergeFrom reads the stream to its end; any parse or I/O exception is logged and the
            // result is null.
            return (T) builder.mergeFrom(stream).build();
        } catch (Exception e) {
            AppLogger.errorLegacyThrowableFirst(e, TAG + "Error in parsing stream to type: " + clazz.getName());
        }
        return null;
    }

    @Nullable
    public static <T extends Message> T parseJson(@NonNull InputStream stream, @NonNull Charset charset, @NonNull Class<T> clazz) {
        Message.Builder builder = newBuilder(clazz);
        if (builder == null) {
            AppLogger.warnLegacy(TAG + "Cannot get message builder from type: " + clazz.getName());
            return null;
        }
        try {
            // The type registry lets Any values in the JSON be resolved by their type URL, and
            // ignoringUnknownFields skips JSON keys the message does not define instead of
            // failing.
            JsonFormat.parser()
                    .usingTypeRegistry(MessageTypeRegistry.getInstance().getPool())
                    .ignoringUnknownFields()
                    .merge(new InputStreamReader(stream, charset), builder);
        } catch (Exception e) {
            AppLogger.errorLegacyThrowableFirst(e, TAG + "Error in parsing json stream for type: " + clazz.getName());
            return null;
        }
        return (T) builder.build();
    }

    @Nullable
    public static <T extends Message> T parseJsonString(@NonNull String json, @NonNull Class<T> clazz) {
        // Encoding and decoding use the same default charset, so the string round-trips whatever
        // the platform default is.
        Charset charset = Charset.defaultCharset();
        return parseJson(new ByteArrayInputStream(json.getBytes(charset)), charset, clazz);
    }

    /**
     * Collects fields of clazz and each superclass up to Object, skipping any field whose
     * modifiers share a bit with flag. Subclasses are visited first, so a same-named superclass
     * field replaces the subclass entry in the map.
     */
    private static Map<String, Field> getFieldMap(Class<?> clazz, int flag) {
        if (clazz == null) {
            return Collections.emptyMap();
        }

        Map<String, Field> map = new HashMap<>();
        while (!Object.class.getName().equals(clazz.getName())) {
            for (Field field : clazz.getDeclaredFields()) {
                if ((field.getModifiers() & flag) == 0) {
                    map.put(field.getName(), field);
                }
            }
            clazz = clazz.getSuperclass();
        }
        return map;
    }

    @Nullable
    public static Descriptors.Descriptor getDescriptor(@NonNull Class<? extends Message> clazz) {
        try {
            // getDeclaredMethod searches only clazz itself, and invoke(null) calls the static
            // method; if the method is absent or the call fails, the result is null after a
            // warning.
            Method method = clazz.getDeclaredMethod("getDescriptor");
            method.setAccessible(true);
            return (Descriptors.Descriptor) method.invoke(null);
        } catch (NoSuchMethodException e) {
            AppLogger.warnLegacyThrowableFirst(e, TAG + "No such method : Message.getDescriptor");
        } catch (Exception e) {
            AppLogger.warnLegacyThrowableFirst(e, TAG + "Error in invoking Message.getDescriptor");
        }
        return null;
    }

    @Nullable
    public static <R> R getFieldValue(Message source, String name) {
        if (source == null || name == null) {
            return null;
        }

        // Matches the field name as written in the .proto definition, e.g. "user_id", not the Java
        // accessor name.
        Descriptors.FieldDescriptor descriptor = source.getDescriptorForType().findFieldByName(name);
        if (descriptor == null) {
            return null;
        }

        // getField returns map fields as a list of MapEntry, which is copied into a HashMap, e.g.
        // entries (a,1),(b,2) give {a=1, b=2}; the result is read-only.
        if (descriptor.isMapField()) {
            Map<Object, Object> map = new HashMap<>();
            List<MapEntry> it = (List<MapEntry>) source.getField(descriptor);
            for (MapEntry entry : it) {
                map.put(entry.getKey(), entry.getValue());
            }
            return (R) Collections.unmodifiableMap(map);

        } else if (descriptor.isRepeated()) {
            // Repeated fields always yield a read-only list, empty when there are no elements,
            // never null.
            return (R) Collections.unmodifiableList((List) source.getField(descriptor));

        } else if (source.hasField(descriptor)) {
            return (R) source.getField(descriptor);

        }
        return null;
    }

    @NonNull
    public static <R> R getFieldValueOrDefault(Message source, String name, @NonNull R def) {
        Object val = getFieldValue(source, name);
        return val != null ? (R) val : def;
    }

    /**
     * Looks up name on source, then on source's "base" message, then on that message's "base", and
     * so on until a value is found or no base message remains.
     */
    @Nullable
    public static <R> R findFieldValue(Message source, String name) {
        if (source == null) {
            return null;
        }
        Object val = getFieldValue(source, name);
        if (val != null) {
            return (R) val;
        }
        Object base = getFieldValue(source, "base");
        if (base instanceof Message) {
            return findFieldValue((Message) base, name);
        }
        return null;
    }

    @NonNull
    public static <R> R findFieldValueOrDefault(Message source, String name, @NonNull R def) {
        Object val = findFieldValue(source, name);
        return val != null ? (R) val : def;
    }

    @Nullable
    public static String getTypeNameFromUrl(String url) {
        if (StringUtil.isEmpty(url)) {
            return null;
        }
        // For example "type.googleapis.com/pkg.Msg" splits into two parts and yields "pkg.Msg"; a
        // string without "/" gives null.
        String[] parts = url.split("/");
        if (parts.length < 2) {
            return null;
        }
        return parts[parts.length - 1];
    }

    @NonNull
    static Class<? extends Message> loadClass(@NonNull String fullName) {
        // The package prefix constant is prepended to the full name, so "pkg.Msg" is loaded as
        // that prefix followed by "pkg.Msg".
        String newName = PACKAGE_PREFIX + fullName;
        try {

            return (Class<? extends Message>) Class.forName(newName);

        } catch (ClassNotFoundException e) {
            // Wrapped as unchecked, so the registry's default resolver reports a missing class by
            // throwing rather than by returning null.
            throw new RuntimeException("Failed to load proto class " + newName, e);
        }
    }

    @Nullable
    public static Message.Builder newBuilder(@NonNull Class<? extends Message> clazz) {
        try {
            // Invokes the generated static newBuilder with a null receiver, which gives a fresh
            // empty builder.
            Method method = clazz.getDeclaredMethod("newBuilder");
            method.setAccessible(true);
            return (Message.Builder) method.invoke(null);
        } catch (NoSuchMethodException e) {
            AppLogger.warnLegacyThrowableFirst(e, TAG + "No such method : Message.newBuilder");
        } catch (Exception e) {
            AppLogger.warnLegacyThrowableFirst(e, TAG + "Error in invoking Message.newBuilder");
        }
        return null;
    }

    @Nullable
    public static Message.Builder newBuilderByName(@NonNull String fullName) {
        // Only classes registered in MessageTypeRegistry under exactly this full name are found.
        Class<? extends Message> clazz = MessageTypeRegistry.getInstance().getMessageType(fullName);
        if (clazz == null) {
            AppLogger.warnLegacy(TAG + "Cannot get message type from full name: " + fullName);
            return null;
        }
        return newBuilder(clazz);
    }

    /**
     * Resolves a dotted path one segment at a time. For "user.name", "user" is found on the
     * Message through findFieldValue, which includes the base chain. Then "name" is looked up on
     * that value, which must be a Message or a Map. The last segment's value is written into
     * dest's field. A missing segment logs a warning and leaves the field unchanged.
     */
    private static void setField(@NonNull Object dest,
                                 @NonNull Field field,
                                 @NonNull Object source,
                                 @NonNull String path) throws IllegalAccessException {
            // A limit of 2 splits off only the first segment and keeps the rest of the path intact
            // for the recursive call.
            String[] parts = path.split("\\.", 2);
            Object value;
            if (source instanceof Message) {
                value = findFieldValue((Message) source, parts[0]);
            } else if (source instanceof Map) {
                // Maps built from proto map fields are keyed by their key objects, so a String
                // segment matches only string-keyed maps.
                value = ((Map) source).get(parts[0]);
            } else {
                throw new RuntimeException(String.format("Unsupported source type : %s, only Message or Map is allowed.", source.getClass()));
            }
            if (value == null) {
                AppLogger.warnLegacy(TAG + String.format("Failed to find field : %s", path));
                return;
            }
            if (parts.length == 1) {
                field.setAccessible(true);
                // A value whose type does not fit the field makes Field.set throw, and copyFields
                // catches and logs that.
                field.set(dest, value);
            } else {
                setField(dest, field, value, parts[1]);
            }
    }

    /**
     * Fills every non-static, non-final field of obj's class hierarchy from source. Each field
     * uses its own name as the path unless a FieldAlias supplies one, and each field's failure is
     * logged on its own so the other fields are still copied.
     */
    public static void copyFields(@NonNull Object obj, @NonNull Message source) {
        // 24 = static | final: such fields are skipped
        Map<String, Field> fields = getFieldMap(obj.getClass(), 24);
        for (Map.Entry<String, Field> entry : fields.entrySet()) {
            Field field = entry.getValue();
            String pathName = entry.getKey();
            FieldAlias alias = field.getAnnotation(FieldAlias.class);
            if (alias != null) {
                pathName = alias.value();
            }
            try {
                setField(obj, field, source, pathName);
            } catch (Exception e) {
                AppLogger.warnLegacyThrowableFirst(e, TAG + String.format("Error in setting field : %s", field.toString()));
            }
        }
    }

    @NonNull
    public static Any pack(@NonNull Message message) {
        // Any.pack stores the default type URL prefix followed by the full name, which
        // getTypeNameFromUrl strips again in unpack.
        return Any.pack(message);
    }

    @Nullable
    public static String toJson(Message message) {
        if (message == null) {
            return null;
        }
        try {
            // The pool is needed to print Any fields; an Any whose type is not registered makes
            // print throw, and the result is null.
            return JsonFormat.printer()
                    .usingTypeRegistry(MessageTypeRegistry.getInstance().getPool())
                    .print(message);
        } catch (Exception e) {
            AppLogger.errorLegacyThrowableFirst(e, TAG + "Error in json-print " + message.toString());
        }
        return null;
    }

    @Nullable
    public static String toJsonFromStream(@NonNull String fullName, @NonNull InputStream data) {
        Message.Builder builder = newBuilderByName(fullName);
        if (builder == null) {
            AppLogger.warnLegacy(TAG + "Cannot get message builder from full name: " + fullName);
            return null;
        }
        try {
            // Parses data as the binary form of the registered type fullName and prints it as
            // JSON; parse and print failures both give null.
            return toJson(builder.mergeFrom(data).build());
        } catch (Exception e) {
            AppLogger.errorLegacyThrowableFirst(e, TAG + "Error in json-print " + fullName);
        }
        return null;
    }

    @Nullable
    public static String toJsonFromBytes(@NonNull String fullName, @NonNull byte[] data) {
        Message.Builder builder = newBuilderByName(fullName);
        if (builder == null) {
            AppLogger.warnLegacy(TAG + "Cannot get message builder from full name: " + fullName);
            return null;
        }
        try {
            // Same flow as toJsonFromStream, reading the message from a byte array.
            return toJson(builder.mergeFrom(data).build());
        } catch (Exception e) {
            AppLogger.errorLegacyThrowableFirst(e, TAG + "Error in json-print " + fullName);
        }
        return null;
    }

    @Nullable
    public static <T extends Message> T unpack(@NonNull Any any) {
        String fullName = getTypeNameFromUrl(any.getTypeUrl());
        if (fullName == null) {
            AppLogger.warnLegacy(TAG + "Cannot parse full name from typeUrl: " + any.getTypeUrl());
            return null;
        }
        // An unregistered type gives null without a log entry; any.unpack throws when the type URL
        // does not match clazz or the bytes are invalid, which is logged.
        Class<T> clazz = (Class<T>) MessageTypeRegistry.getInstance().getMessageType(fullName);
        if (clazz == null) {
            return null;
        }
        try {
            return any.unpack(clazz);
        } catch (Exception e) {
            AppLogger.warnLegacyThrowableFirst(e, TAG + "Error in unpacking Any message : " + any.toString());
        }
        return null;
    }
}
