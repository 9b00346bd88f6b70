/*
 * Gives subclasses the servlet request that Spring bound to the current thread, and the client
 * address from it. getRequest throws IllegalStateException when no request is bound, because
 * currentRequestAttributes does so.
 */
package com.elromex.dataplatform.service.annotation.aop;

import com.google.common.base.Strings;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Base of GlobalExceptionHandler and the aspects: the current request and the client's address.
 */
public abstract class AbstractAspect {

    protected HttpServletRequest getRequest() {
        return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
    }

    //客户端IP: 有X-Forwarded-For时取其第一个地址
    protected String getIpAddr(HttpServletRequest request) {
        String forwardedFor = request.getHeader("X-Forwarded-For");
        if (Strings.isNullOrEmpty(forwardedFor)) {
            return request.getRemoteAddr();
        }
        return forwardedFor.split(",")[0].trim();
    }
}
