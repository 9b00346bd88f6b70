/*
 * Runtime-visible method annotation with a value, a log name and a flag for showing the result;
 * both strings default to empty.
 */
package com.elromex.dataplatform.service.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface LogAudit {

    String value() default "";

    String logName() default "";

    //是否输出执行结果
    boolean showResult() default false;
}
