/*
 * Runs the example application through MockMvc and checks each feature from outside: pool routing,
 * the wrapped body, audit lines captured from standard output, and the exception handler's
 * answers. The assertions expect id 1 to read Dune in the primary pool and Ulysses in archive, and
 * id 999 to be absent.
 */
package com.elromex.dataplatform.service.example;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.nullValue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.ApplicationContext;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
@ExtendWith(OutputCaptureExtension.class)
class ExampleApplicationTest {
    @Autowired
    private MockMvc mvc;

    @Autowired
    private ApplicationContext context;

    @Test
    void dataSourceSwitchesPerMethodAndReturnsToPrimary() throws Exception {
        mvc.perform(get("/books/1")).andExpect(jsonPath("$.data.bookTitle").value("Dune"));
        mvc.perform(get("/archive/books/1")).andExpect(jsonPath("$.data.bookTitle").value("Ulysses"));
        // MockMvc runs requests on the test thread, so this repeat would still reach archive if
        // the aspect did not restore the previous name.
        mvc.perform(get("/books/1")).andExpect(jsonPath("$.data.bookTitle").value("Dune"));
        // Archive, which is not the primary pool here, is also registered as a DataSource bean
        // under its own name.
        assertThat(context.getBean("archive")).isInstanceOf(DataSource.class);
    }

    @Test
    void autoResponseWrapsResultsNullsAndErrors() throws Exception {
        mvc.perform(get("/books/1"))
                .andExpect(jsonPath("$.status.code").value("200"))
                .andExpect(jsonPath("$.status.isSuccess").value(true))
                .andExpect(jsonPath("$.status.path").value("GET http://localhost/books/1"))
                .andExpect(jsonPath("$.data.id").value(1));
        // No row for 999 gives null, and findBook does not allow null, so the body carries the
        // error code.
        mvc.perform(get("/books/999"))
                .andExpect(jsonPath("$.status.code").value("500"))
                .andExpect(jsonPath("$.status.isSuccess").value(false));
        // The same missing row through the archive endpoint counts as success, because allowNull
        // is set there.
        mvc.perform(get("/archive/books/999"))
                .andExpect(jsonPath("$.status.isSuccess").value(true))
                .andExpect(jsonPath("$.data").value(nullValue()));
        // This insert is expected to fail. ResponseAspect catches the exception itself, so the
        // body lacks the details field that the exception handler adds.
        mvc.perform(post("/books").contentType(MediaType.APPLICATION_JSON).content("{\"id\":2,\"bookTitle\":\"Again\"}"))
                .andExpect(jsonPath("$.status.code").value("500"))
                .andExpect(jsonPath("$.status.isSuccess").value(false))
                .andExpect(jsonPath("$.status.details").doesNotExist());
    }

    @Test
    void logAuditWritesCallAndResultToNamedLogger(CapturedOutput output) throws Exception {
        // Only the first forwarded address is logged. The trailing space in the expected text
        // comes from the " \n" in the log format.
        mvc.perform(get("/books/1").header("X-Forwarded-For", "203.0.113.7, 10.0.0.1"));
        assertThat(output.getOut())
                .contains("audit", "find book", "GET http://localhost/books/1", "请求IP: 203.0.113.7 ")
                .containsPattern("find book 结束, 耗时: \\d+ ms, 结果: Book\\{id=1, bookTitle=Dune}");

        mvc.perform(post("/books").contentType(MediaType.APPLICATION_JSON).content("{\"id\":3,\"bookTitle\":\"Emma\"}"));
        assertThat(output.getOut())
                .contains("参数: [Book{id=3, bookTitle=Emma}]")
                .containsPattern("add book 结束, 耗时: \\d+ ms\\R");
    }

    @Test
    void exceptionHandlerAnswersValidationAndConversionErrors(CapturedOutput output) throws Exception {
        // A blank title fails @NotBlank during argument binding, before any aspect runs. The
        // exception handler therefore answers with 400 and per-field details.
        mvc.perform(post("/books").contentType(MediaType.APPLICATION_JSON).content("{\"id\":4,\"bookTitle\":\" \"}"))
                .andExpect(jsonPath("$.status.code").value(400))
                .andExpect(jsonPath("$.status.isSuccess").value(false))
                .andExpect(jsonPath("$.status.details[0].field").value("bookTitle"));
        // "abc" cannot convert to long, which also fails before the method runs. The handler
        // answers 400 without details and logs the URL and the forwarded IP.
        mvc.perform(get("/books/abc").header("X-Forwarded-For", "198.51.100.9"))
                .andExpect(jsonPath("$.status.code").value(400))
                .andExpect(jsonPath("$.status.details").doesNotExist());
        assertThat(output.getOut()).contains("url: GET http://localhost/books/abc", "请求IP: 198.51.100.9");
    }
}
