/*
 * Builds the body map before the target runs, fills status from the outcome, and returns the map
 * in place of the method's value. Path and timestamp are recorded up front, so they appear even
 * when the call fails. Any Throwable from the target is caught here, so such failures end as a map
 * and never reach the exception handler.
 */
package com.elromex.dataplatform.service.annotation.aop;

import com.elromex.dataplatform.service.annotation.AutoResponse;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps the result of a method annotated @AutoResponse in the body {status: {...}, data: result},
 * the shape GlobalExceptionHandler writes. The method must therefore be declared to return Object.
 * An exception's message goes to the log only.
 */
@Aspect
public class ResponseAspect extends AbstractAspect {
    private static final Logger log = LoggerFactory.getLogger(ResponseAspect.class);

    @Around("@annotation(autoResponse)")
    public Object wrapResponse(ProceedingJoinPoint point, AutoResponse autoResponse) {
        Map<String, Object> res = new HashMap<>(2);

        Map<String, Object> statusMap = new HashMap<>(6);
        res.put("status", statusMap);

        HttpServletRequest request = getRequest();
        String path = String.format("%s %s", request.getMethod(), request.getRequestURL().toString());
        statusMap.put("path", path);
        statusMap.put("timestamp", DateTime.now().toString("yyyy-MM-dd HH:mm:ss"));

        try {
            Object result = point.proceed();
            res.put("data", result);
            // Null counts as a failure only when allowNull is false. In both cases "data" is
            // present, holding null.
            if (result == null && !autoResponse.allowNull()) {
                statusMap.put("isSuccess", false);
                statusMap.put("msg", "请求失败, 返回结果为空。");
                statusMap.put("code", autoResponse.errorCode());
            } else {
                statusMap.put("isSuccess", true);
                statusMap.put("msg", "请求成功。");
                statusMap.put("code", autoResponse.successCode());
            }
        } catch (Throwable e) {
            // The client IP is looked up only on this path, for the log line. The exception itself
            // is passed to the logger with its stack.
            statusMap.put("isSuccess", false);
            statusMap.put("msg", "请求失败。");
            statusMap.put("code", autoResponse.errorCode());
            log.error(String.format("请求失败： \n" +
                    "\t url: %s \n" +
                    "\t 请求IP: %s \n" +
                    "\t 异常信息：%s", path, getIpAddr(request), e.getMessage()), e);
        }
        // When a test runs with default annotation values, it expects code "200" on success and
        // "500" on failure.
        return res;
    }
}
