/*
 * Boots a Spring application with pool routing, response wrapping and audit logging switched on.
 * It imports GlobalExceptionHandler, which answers errors raised outside the wrapped methods, such
 * as failed validation or path conversion. Both test classes start from it.
 */
package com.elromex.dataplatform.service.example;

import com.elromex.dataplatform.service.annotation.EnableAutoResponse;
import com.elromex.dataplatform.service.annotation.EnableDynamicDataSource;
import com.elromex.dataplatform.service.annotation.EnableLogAudit;
import com.elromex.dataplatform.service.annotation.handler.GlobalExceptionHandler;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Import;

/**
 * Example host application that turns on every part of the library.
 */
@SpringBootApplication
@EnableDynamicDataSource
@EnableAutoResponse
@EnableLogAudit
@Import(GlobalExceptionHandler.class)
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }
}
