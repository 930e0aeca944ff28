package com.velvitro.velvitro.adapter.fetard;

/**
 * One place suggestion of the location search: the Places id to resolve and the text shown.
 */
public class AutoCompletePlace {

    private String id;
    private String description;

    /**
     * Both fields are set once here; there are no setters.
     */
    public AutoCompletePlace(String id, String description) {
        this.id = id;
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    // The dropdown row and the text put back in the field both use toString().
    @Override
    public String toString() {
        return description;
    }
}
