/*
 * Runtime-visible method annotation that carries a success code, an error code and a flag on
 * allowing null, with defaults "200", "500" and false.
 */
package com.elromex.dataplatform.service.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface AutoResponse {

    /**
     * 默认响应码
     */
    String successCode() default "200";

    String errorCode() default "500";


    boolean allowNull() default false;

}
