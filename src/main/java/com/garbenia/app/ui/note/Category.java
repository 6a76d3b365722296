package com.garbenia.app.ui.note;

/**
 * One row of the note's category list: the top category's name and the path chosen under it
 * (e.g. "数学 - 一年级"), empty while nothing is chosen.
 */
public class Category {
    private String label;
    private String selectedLabel;

    public Category(String label, String selectedLabel) {
        this.label = label;
        this.selectedLabel = selectedLabel;
    }

    public String getLabel() {
        return label;
    }

    public String getSelectedLabel() {
        return selectedLabel;
    }

    public void setSelectedLabel(String selectedLabel) {
        this.selectedLabel = selectedLabel;
    }
}
