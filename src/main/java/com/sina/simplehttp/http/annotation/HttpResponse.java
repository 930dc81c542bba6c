/*
 * RUNTIME retention on types, so the parser class can be read by reflection while the app runs.
 */
package com.sina.simplehttp.http.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the parser that turns a response body into the annotated bean.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface HttpResponse {
    Class<?> parser();
}
