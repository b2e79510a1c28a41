-- Sample database for the example and the tests: two schemas with a few tables.
DROP SCHEMA IF EXISTS sales CASCADE;
DROP SCHEMA IF EXISTS hr CASCADE;
CREATE SCHEMA sales;
CREATE SCHEMA hr;
CREATE TABLE sales.customers (id integer PRIMARY KEY, name varchar(100) NOT NULL, city varchar(60));
CREATE TABLE sales.orders (id integer PRIMARY KEY, customer_id integer REFERENCES sales.customers, total numeric(10,2));
CREATE TABLE hr.employees (id integer PRIMARY KEY, name varchar(100) NOT NULL, salary numeric(10,2));
CREATE VIEW hr.salaries AS SELECT name, salary FROM hr.employees;
INSERT INTO sales.customers VALUES (1, 'Ada', 'London'), (2, 'Linus', 'Helsinki'), (3, 'Grace', 'Arlington');
INSERT INTO sales.orders VALUES (10, 1, 120.50), (11, 1, 30.00), (12, 3, 99.99);
INSERT INTO hr.employees VALUES (1, 'Ken', 5100.00), (2, 'Barbara', 6200.00);
