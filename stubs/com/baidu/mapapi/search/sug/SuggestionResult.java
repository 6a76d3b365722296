// Stands in for the Baidu search SDK's SuggestionResult (com.baidu.mapapi.search.sug): the suggested
// addresses, or none when the search failed.
package com.baidu.mapapi.search.sug;

import java.util.List;

public class SuggestionResult {

    private final List<SuggestionInfo> suggestions;

    SuggestionResult(List<SuggestionInfo> suggestions) {
        this.suggestions = suggestions;
    }

    /** Null when the search failed. */
    public List<SuggestionInfo> getAllSuggestions() {
        return suggestions;
    }

    public static class SuggestionInfo {

        /** The suggested address text. */
        public final String key;

        SuggestionInfo(String key) {
            this.key = key;
        }
    }
}
