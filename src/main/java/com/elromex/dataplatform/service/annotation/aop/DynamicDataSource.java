package com.elromex.dataplatform.service.annotation.aop;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * Routes each connection to the pool named for the current thread; with no name set, to the
 * default (primary) pool.
 */
public class DynamicDataSource extends AbstractRoutingDataSource {
    private static final ThreadLocal<String> DATA_SOURCE_NAME = new ThreadLocal<>();

    public static String getDataSourceName() {
        return DATA_SOURCE_NAME.get();
    }

    //null 表示回到主数据源
    public static void setDataSourceName(String name) {
        if (name == null) {
            DATA_SOURCE_NAME.remove();
        } else {
            DATA_SOURCE_NAME.set(name);
        }
    }

    @Override
    protected Object determineCurrentLookupKey() {
        return DATA_SOURCE_NAME.get();
    }
}
