/*
 * Type-level annotation that, through @Import, brings DataSourceConfiguration and
 * DynamicDataSourceAspect into the Spring context, which defines the Hikari pools, the routing
 * data source and the MyBatis session factory.
 */
package com.elromex.dataplatform.service.annotation;

import com.elromex.dataplatform.service.annotation.aop.DynamicDataSourceAspect;
import com.elromex.dataplatform.service.annotation.config.DataSourceConfiguration;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Target(value = ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import({DataSourceConfiguration.class, DynamicDataSourceAspect.class})
public @interface EnableDynamicDataSource {

}
