/*
 * Example endpoints that exercise each annotation: they read and insert through BookMapper while
 * the aspects wrap results, log calls and choose the pool.
 */
package com.elromex.dataplatform.service.example;

import com.elromex.dataplatform.service.annotation.AutoResponse;
import com.elromex.dataplatform.service.annotation.DataSource;
import com.elromex.dataplatform.service.annotation.LogAudit;

import javax.validation.Valid;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * Methods under @AutoResponse return Object, since the aspect replaces the result with its body.
 */
@RestController
public class BookController {
    private final BookMapper bookMapper;

    public BookController(BookMapper bookMapper) {
        this.bookMapper = bookMapper;
    }

    /**
     * A missing id makes the mapper return null, which AutoResponse reports as a failure because
     * allowNull is not set. The audit line includes the Book because showResult is true.
     */
    @GetMapping("/books/{id}")
    @AutoResponse
    @LogAudit(value = "find book", logName = "audit", showResult = true)
    public Object findBook(@PathVariable long id) {
        return bookMapper.findById(id);
    }

    /**
     * Runs the same query on the pool named archive. Setting allowNull turns a missing row into a
     * success with null data.
     */
    @GetMapping("/archive/books/{id}")
    @AutoResponse(allowNull = true)
    @DataSource("archive")
    public Object findArchivedBook(@PathVariable long id) {
        return bookMapper.findById(id);
    }

    @PostMapping("/books")
    @AutoResponse
    @LogAudit(value = "add book", logName = "audit")
    public Object addBook(@Valid @RequestBody Book book) {
        bookMapper.insert(book);
        return book;
    }
}
