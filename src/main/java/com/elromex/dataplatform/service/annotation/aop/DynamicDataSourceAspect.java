package com.elromex.dataplatform.service.annotation.aop;

import com.elromex.dataplatform.service.annotation.DataSource;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

/**
 * While a method annotated @DataSource runs, its queries go to the named pool; afterwards the
 * pool that was current before is back.
 */
@Aspect
public class DynamicDataSourceAspect extends AbstractAspect {

    @Around("@annotation(dataSource)")
    public Object switchDataSource(ProceedingJoinPoint point, DataSource dataSource) throws Throwable {
        String previous = DynamicDataSource.getDataSourceName();
        DynamicDataSource.setDataSourceName(dataSource.value());
        try {
            return point.proceed();
        } finally {
            DynamicDataSource.setDataSourceName(previous);
        }
    }
}
