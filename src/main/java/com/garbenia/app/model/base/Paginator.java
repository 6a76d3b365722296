/*
 * Paging state sent with list responses: page position, page size, overall total and item count.
 */
package com.garbenia.app.model.base;

public class Paginator {
    public int current_page;
    public int last_page;
    public boolean has_more_pages;
    public boolean on_first_page;
    public int per_page;
    public int total;
    public int count;
}
