/*
 * Runtime-visible method annotation that holds one string value with no default, so every use of
 * it must supply that value.
 */
package com.elromex.dataplatform.service.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>注解。属性值不能为null。</p>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface DataSource {
    String value();
}
