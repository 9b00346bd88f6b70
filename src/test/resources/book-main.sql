CREATE TABLE IF NOT EXISTS book (id BIGINT PRIMARY KEY, book_title VARCHAR(200));
MERGE INTO book KEY (id) VALUES (1, 'Dune'), (2, 'Emma');
