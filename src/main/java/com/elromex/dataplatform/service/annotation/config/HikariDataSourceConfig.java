/*
 * Copies the map into Properties that HikariConfig applies by name. Each getDataSource call opens
 * a separate new pool, so callers should keep the one they get.
 */
package com.elromex.dataplatform.service.annotation.config;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

/**
 * One pool's settings, keyed by HikariConfig property names (jdbcUrl, username, ...).
 */
public class HikariDataSourceConfig {
    private final Properties properties = new Properties();

    public HikariDataSourceConfig(Map<String, String> config) {
        properties.putAll(config);
    }

    public DataSource getDataSource() {
        return new HikariDataSource(new HikariConfig(properties));
    }
}
