/*
 * Writes a start line with the URL, client IP, target method and arguments. After the call it
 * writes either an end line with the elapsed milliseconds, plus the result if asked, or an error
 * line. The exception is rethrown unchanged, so outer aspects and handlers still see it.
 */
package com.elromex.dataplatform.service.annotation.aop;

import com.elromex.dataplatform.service.annotation.LogAudit;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

/**
 * Writes an audit log through ThreadLogger, under the annotation's logName, around each method
 * annotated @LogAudit.
 */
@Aspect
public class WebLogAspect extends AbstractAspect {

    @Around("@annotation(logAudit)")
    public Object logAudit(ProceedingJoinPoint point, LogAudit logAudit) throws Throwable {
        String logName = logAudit.logName();
        HttpServletRequest request = getRequest();
        // Arguments go through Arrays.toString, so a single Book logs as "[Book{id=3,
        // bookTitle=Emma}]".
        ThreadLogger.logInfo(logName, String.format("%s 开始： \n" +
                        "\t url: %s %s \n" +
                        "\t 请求IP: %s \n" +
                        "\t 方法: %s.%s \n" +
                        "\t 参数: %s", logAudit.value(), request.getMethod(), request.getRequestURL(),
                getIpAddr(request), point.getSignature().getDeclaringTypeName(),
                point.getSignature().getName(), Arrays.toString(point.getArgs())));

        // The timer starts after the start line is written, so building that line is not counted.
        long start = System.currentTimeMillis();
        try {
            Object result = point.proceed();
            String msg = String.format("%s 结束, 耗时: %d ms", logAudit.value(), System.currentTimeMillis() - start);
            //是否输出执行结果
            if (logAudit.showResult()) {
                // The result is formatted with its toString. For findBook that gives "Book{id=1,
                // bookTitle=Dune}", the raw Book rather than the wrapped body.
                msg = String.format("%s, 结果: %s", msg, result);
            }
            ThreadLogger.logInfo(logName, msg);
            return result;
        } catch (Throwable e) {
            ThreadLogger.logError(logName, String.format("%s 异常, 耗时: %d ms, 异常信息：%s", logAudit.value(),
                    System.currentTimeMillis() - start, e.getMessage()), e);
            throw e;
        }
    }
}
