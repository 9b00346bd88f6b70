/*
 * Builds the data sources for a routing setup from the properties under spring.datasource.hikari,
 * where each child key names one Hikari pool. hikariDataSourceConfig binds those properties into a
 * map from pool key to settings. primaryDataSource makes the pool named by primary, or else the
 * first entry iterated, the @Primary bean and registers every other pool as a singleton under its
 * key. dataSource then gathers those singletons and the primary into a DynamicDataSource, and
 * sqlSessionFactoryBean puts MyBatis on top of it. The primary field is shared: primaryDataSource
 * may rewrite it, so dataSource has to run after it.
 */
package com.elromex.dataplatform.service.annotation.config;

import com.elromex.dataplatform.service.annotation.aop.DynamicDataSource;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.boot.context.properties.bind.BindHandler;
import org.springframework.boot.context.properties.bind.Bindable;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.boot.context.properties.bind.PropertySourcesPlaceholdersResolver;
import org.springframework.boot.context.properties.bind.handler.IgnoreErrorsBindHandler;
import org.springframework.boot.context.properties.source.ConfigurationPropertySources;
import org.springframework.boot.convert.ApplicationConversionService;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.core.ResolvableType;
import org.springframework.core.annotation.Order;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MutablePropertySources;

@Configuration
@Order(value = 1)
public class DataSourceConfiguration {
    private final Logger logger = LoggerFactory.getLogger(DataSourceConfiguration.class);

    /**
     * Key under spring.datasource.hikari that marks the primary pool. primaryDataSource may
     * reassign it, and dataSource relies on reading that updated value.
     */
    @Value("${spring.datasource.primary:primary}")
    private String primary ;

    /**
     * Fills a new HashMap with every property under spring.datasource.hikari; the other beans read
     * it as pool key to setting map, and each makes its own copy before changing it.
     */
    @Bean(name = "hikariDataSourceConfig")
    public Map<String, Map<String, String>> hikariDataSourceConfig(ConfigurableEnvironment environment,
                                                                   ConfigurableBeanFactory bf){
        // IgnoreErrorsBindHandler skips properties that fail to bind instead of stopping the bind.
        BindHandler handler = new IgnoreErrorsBindHandler(BindHandler.DEFAULT);
        MutablePropertySources propertySources = environment.getPropertySources();
        // The binder is built by hand from the environment's property sources, with placeholder
        // resolution, the shared conversion service and the bean factory's registered editors.
        Binder binder = new Binder(ConfigurationPropertySources.from(propertySources),
                new PropertySourcesPlaceholdersResolver(propertySources),
                ApplicationConversionService.getSharedInstance(),
                bf::copyRegisteredEditorsTo);

        Map<String, Map<String, String>> hikariDataSourceConfig = new HashMap<>();
        ResolvableType type = ResolvableType.forClass(HashMap.class);
        // withExistingValue makes the binder fill the map created above, which is why that same
        // instance is returned and the bind result is ignored.
        Bindable<?> target = Bindable.of(type)
                .withExistingValue(hikariDataSourceConfig);

        binder.bind("spring.datasource.hikari", target, handler);
        return hikariDataSourceConfig;
    }


    @Bean(name = "primary")
    @Primary
    public DataSource primaryDataSource(ConfigurableBeanFactory bf,
                                        @Qualifier("hikariDataSourceConfig") Map<String, Map<String, String>> configMap) {

        // The copy keeps the removals below from changing the shared configuration bean that
        // dataSource reads later.
        Map<String, Map<String, String>> hikariDataSourceConfig = new HashMap<>(configMap);

        HikariDataSourceConfig primaryDataSourceConfig = null;
        // remove both fetches the primary pool's settings and drops them from the copy, so the
        // loop never registers the primary pool a second time.
        Map<String, String> objectMap = hikariDataSourceConfig.remove(primary);
        if(objectMap != null){
            primaryDataSourceConfig = new HikariDataSourceConfig(objectMap);
        }

        DataSource dataSource = null;
        if(!hikariDataSourceConfig.isEmpty()){
            Iterator<Map.Entry<String, Map<String, String>>> iterator =
                    hikariDataSourceConfig.entrySet().iterator();

            while (iterator.hasNext()){
                Map.Entry<String, Map<String, String>> dataSourceConfig = iterator.next();
                // Until a primary is known, the current entry becomes the primary; each later
                // entry is built and registered. With keys a and b and no entry named by primary,
                // whichever HashMap iterates first becomes the primary and the other is
                // registered.
                if(primaryDataSourceConfig != null){

                    try {
                        dataSource = new HikariDataSourceConfig(dataSourceConfig.getValue()).getDataSource();
                        bf.registerSingleton(dataSourceConfig.getKey(), dataSource);
                    } catch (Exception e) {
                        logger.error(String.format("注册数据源：%s失败",
                                dataSourceConfig.getKey()), e);
                    }
                }else{
                    primaryDataSourceConfig = new HikariDataSourceConfig(dataSourceConfig.getValue());//取第一个作为主数据源
                    // Rewriting the shared field makes dataSource skip this key as well.
                    primary = dataSourceConfig.getKey();
                }
            }
        }

        // With no entries under spring.datasource.hikari, primaryDataSourceConfig stays null and
        // the bean method returns null.
        if(primaryDataSourceConfig != null) {
            dataSource = primaryDataSourceConfig.getDataSource();
        }
        return dataSource;
    }

    /**
     * The routing source maps each non-primary key to its pool, adds the primary under the key
     * "primary", and sets the primary as the default target.
     */
    @Bean(name = "dynamicDS")
    public DataSource dataSource(ConfigurableBeanFactory bf,
                                 @Qualifier("primary")DataSource primaryDataSource,
                                 @Qualifier("hikariDataSourceConfig") Map<String, Map<String, String>> configMap) {

        DynamicDataSource dynamicDataSource = new DynamicDataSource();
        Map<Object, Object> dsMap = new HashMap<>();

        Map<String, Map<String, String>> hikariDataSourceConfig = new HashMap<>(configMap);

        // The primary parameter forces primaryDataSource to run first, so this excludes whichever
        // key it finally chose.
        hikariDataSourceConfig.remove(primary);

        if(!hikariDataSourceConfig.isEmpty()){
            Iterator<Map.Entry<String, Map<String, String>>> iterator =
                    hikariDataSourceConfig.entrySet().iterator();

            while (iterator.hasNext()){
                Map.Entry<String, Map<String, String>> dataSourceConfig = iterator.next();
                DataSource dataSource = null;
                try {
                    // Reuses the singleton that primaryDataSource registered; if the lookup throws
                    // BeansException, the pool is built and registered here instead.
                    dataSource = bf.getBean(dataSourceConfig.getKey(), DataSource.class);
                } catch (BeansException e) {
                    logger.error(String.format("未注册%s的数据库连接池。", dataSourceConfig.getKey()), e);
                    dataSource = new HikariDataSourceConfig(dataSourceConfig.getValue()).getDataSource();
                    bf.registerSingleton(dataSourceConfig.getKey(), dataSource);
                }
                dsMap.put(dataSourceConfig.getKey(), dataSource);
            }
        }

        dynamicDataSource.setDefaultTargetDataSource(primaryDataSource);
        // The key is the literal "primary", whatever name the primary field holds.
        dsMap.put("primary", primaryDataSource);
        dynamicDataSource.setTargetDataSources(dsMap);
        return dynamicDataSource;
    }

    @Bean(name="sqlSessionFactory")
    @Order(3)
    public SqlSessionFactory sqlSessionFactoryBean(@Qualifier("dynamicDS") DataSource dynamicDS) throws Exception {
        SqlSessionFactoryBean sqlSessionFactoryBean = new SqlSessionFactoryBean();
        sqlSessionFactoryBean.setDataSource(dynamicDS);
        // getObject builds the factory on the first call and returns that same instance
        // afterwards, so this setting, which maps a column such as user_name to a property such as
        // userName, is on the factory returned below.
        sqlSessionFactoryBean.getObject().getConfiguration().setMapUnderscoreToCamelCase(true);

        return sqlSessionFactoryBean.getObject();
    }
}
