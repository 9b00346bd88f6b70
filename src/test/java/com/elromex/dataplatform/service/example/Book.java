/*
 * Request and result type for the example. A blank title fails @NotBlank under @Valid, and
 * toString gives the form the audit log tests match.
 */
package com.elromex.dataplatform.service.example;

import javax.validation.constraints.NotBlank;

public class Book {
    private Long id;

    @NotBlank
    private String bookTitle;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    @Override
    public String toString() {
        return String.format("Book{id=%s, bookTitle=%s}", id, bookTitle);
    }
}
