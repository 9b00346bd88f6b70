/*
 * Turns exceptions thrown by web handlers into a map shaped as status holding path, isSuccess,
 * msg, timestamp and code, and logs each failure with the request path and client IP. getIpAddr
 * comes from AbstractAspect. Failed argument validation gets its own handler, which also returns
 * the field errors. Every other exception goes to the catch-all, which returns less detail.
 */
package com.elromex.dataplatform.service.annotation.handler;

import com.elromex.dataplatform.service.annotation.aop.AbstractAspect;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@RestControllerAdvice
public class GlobalExceptionHandler extends AbstractAspect {
    private static final Logger log = LoggerFactory.getLogger(GlobalExceptionHandler.class);

    @ExceptionHandler({MethodArgumentNotValidException.class})
    @ResponseBody
    public Object methodArgumentNotValidExceptionHandler(
            MethodArgumentNotValidException e, HttpServletRequest request){
        Map<String, Object> res = new HashMap<>(1);

        Map<String, Object> statusMap = new HashMap<>(4);
        res.put("status", statusMap);

        String path = String.format("%s %s", request.getMethod(), request.getRequestURL().toString());
        statusMap.put("path", path);

        String ipAddr = getIpAddr(request);

        statusMap.put("isSuccess", false);
        statusMap.put("msg", "请求失败, 请求参数异常。");
        statusMap.put("timestamp", DateTime.now().toString("yyyy-MM-dd HH:mm:ss"));
        // The code 400 lives only in the body; neither handler sets the HTTP status itself.
        statusMap.put("code", 400);
        BindingResult bindingResult = e.getBindingResult();
        // The list of FieldError objects is put in as it is, so each rejected field and its
        // message are serialized along with the rest.
        statusMap.put("details", bindingResult.getFieldErrors());

        // Only the exception message is logged, without its stack trace.
        log.error(String.format("请求失败, 参数校验异常： \n" +
                "\t url: %s \n" +
                "\t 请求IP: %s \n" +
                "\t 异常信息：%s", path, ipAddr, e.getMessage()));
        return res;
    }

    /**
     * Catch-all for every other exception. Spring picks the most specific handler, so validation
     * errors still go to the method above. This one also reports 400; the exception message goes
     * to the log only, not to the client.
     */
    @ExceptionHandler(Exception.class)
    @ResponseBody
    public Object exceptionHandler(Exception exception, HttpServletRequest request){
        Map<String, Object> res = new HashMap<>(1);

        Map<String, Object> statusMap = new HashMap<>(4);

        String ipAddr = getIpAddr(request);

        String path = String.format("%s %s", request.getMethod(), request.getRequestURL().toString());
        statusMap.put("path", path);
        statusMap.put("isSuccess", false);
        statusMap.put("msg", "请求失败。");

        statusMap.put("code", 400);
        statusMap.put("timestamp", DateTime.now().toString("yyyy-MM-dd HH:mm:ss"));

        // Without this put the client would get an empty map; the status entry is the whole body.
        res.put("status", statusMap);


        log.error(String.format("请求失败, 参数校验异常： \n" +
                "\t url: %s \n" +
                "\t 请求IP: %s \n" +
                "\t 异常信息：%s", path, ipAddr, exception.getMessage()));

        return res;
    }
}
