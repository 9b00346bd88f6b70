/*
 * MyBatis mapper for the book table. The pool each call uses is whatever DynamicDataSource holds
 * for the calling thread.
 */
package com.elromex.dataplatform.service.example;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Select;

@Mapper
public interface BookMapper {

    /**
     * Returns null when no row matches.
     */
    @Select("SELECT id, book_title FROM book WHERE id = #{id}")
    Book findById(long id);

    @Insert("INSERT INTO book (id, book_title) VALUES (#{id}, #{bookTitle})")
    int insert(Book book);
}
