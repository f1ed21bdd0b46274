package com.mellevex.smrt.model;

/**
 * One section of the navigation drawer: a header title and its rows, each with a title and a
 * summary (parallel arrays).
 */
public class NavSection {
    private final String title;
    private final String[] itemTitles;
    private final String[] itemSummaries;

    public NavSection(String title, String[] itemTitles, String[] itemSummaries) {
        this.title = title;
        this.itemTitles = itemTitles;
        this.itemSummaries = itemSummaries;
    }

    public String getTitle() {
        return title;
    }

    public String[] getItemTitles() {
        return itemTitles;
    }

    public String[] getItemSummaries() {
        return itemSummaries;
    }
}
