/*
 * Source-only annotation holding the two channel type names as constants.
 */
package app.history.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ChannelType {

    String LOOP_TYPE = "LOOP";
    String MQTT_TYPE = "MQTT";
}
