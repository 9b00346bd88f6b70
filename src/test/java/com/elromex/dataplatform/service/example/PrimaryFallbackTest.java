/*
 * Starts the application with a primary name that matches no pool, then calls the mapper directly
 * on the test thread. A plain query reaches the fallback primary, and naming the other pool on the
 * thread reroutes the same query.
 */
package com.elromex.dataplatform.service.example;

import static org.assertj.core.api.Assertions.assertThat;

import com.elromex.dataplatform.service.annotation.aop.DynamicDataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;

/**
 * spring.datasource.primary names no configured pool: one pool becomes primary and the other is
 * still registered and routed by its name.
 */
@SpringBootTest(properties = "spring.datasource.primary=missing")
class PrimaryFallbackTest {
    @Autowired
    private ApplicationContext context;

    @Autowired
    private BookMapper bookMapper;

    @Test
    void firstPoolBecomesPrimaryAndOtherStaysRouted() {
        // Exactly one of the two names is a bean, and that one is the pool not picked as primary.
        assertThat(context.containsBean("main")).isNotEqualTo(context.containsBean("archive"));
        String other = context.containsBean("main") ? "main" : "archive";
        // Archive holds Ulysses, as the other test shows, so if main is the routed pool the
        // primary is archive.
        String expectedPrimaryTitle = other.equals("main") ? "Ulysses" : "Dune";

        assertThat(bookMapper.findById(1).getBookTitle()).isEqualTo(expectedPrimaryTitle);
        DynamicDataSource.setDataSourceName(other);
        try {
            assertThat(bookMapper.findById(1).getBookTitle()).isNotEqualTo(expectedPrimaryTitle);
        } finally {
            // Null removes the thread's name, so later code on this test thread goes back to the
            // primary pool.
            DynamicDataSource.setDataSourceName(null);
        }
    }
}
