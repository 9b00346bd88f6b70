/*
 * Type-level annotation that, through @Import, registers WebLogAspect in the Spring context when a
 * configuration class carries it.
 */
package com.elromex.dataplatform.service.annotation;

import com.elromex.dataplatform.service.annotation.aop.WebLogAspect;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Target(value = ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import({WebLogAspect.class})
public @interface EnableLogAudit {
}
