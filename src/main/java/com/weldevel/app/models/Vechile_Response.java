/*
 * Gson model for a response whose "results" array becomes a list of Vechile_List entries, read
 * through getResults.
 */
package com.weldevel.app.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Vechile_Response {

    public List<Vechile_List> getResults() {
        return results;
    }

    public void setResults(List<Vechile_List> results) {
        this.results = results;
    }

    /**
     * The annotation still applies to results below; the blank line does not detach it.
     */
    @SerializedName("results")

    private List<Vechile_List> results;
}
