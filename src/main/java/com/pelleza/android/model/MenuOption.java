/*
 * Answers which choices of a menu option are selected. An exclusive option counts one choice, and
 * a non-exclusive one counts every choice it has selected. Both getters scan the choices in list
 * order and read each entry's isSelected flag.
 */
package com.pelleza.android.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MenuOption implements Serializable {

    private static final long serialVersionUID = -8108455520810702780L;

    private String id;
    private String name;
    private int position;
    private boolean exclusive;
    /**
     * Starts empty, so the selection getters return null or an empty list until choices are added.
     */
    private ArrayList<OptionChoices> choices = new ArrayList<OptionChoices>();

    public MenuOption() {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isExclusive() {
        return exclusive;
    }

    public void setExclusive(boolean exclusive) {
        this.exclusive = exclusive;
    }

    public ArrayList<OptionChoices> getChoices() {
        return choices;
    }

    public void setChoices(ArrayList<OptionChoices> choices) {
        this.choices = choices;
    }

    /**
     * Returns null for a non-exclusive option even when choices are selected. In exclusive mode,
     * if several choices are flagged, the last one wins: flags [true, false, true] return the
     * third.
     */
    public OptionChoices getSelectedOptionChoice() {
        OptionChoices selected = null;

        if (isExclusive()) {
            for (OptionChoices c : getChoices()) {
                if (c.isSelected())
                    selected = c;
            }
        }

        return selected;
    }

    public List<OptionChoices> getSelectedOptionChoices() {
        List<OptionChoices> selected = new LinkedList<OptionChoices>();

        // Simply put the selected choice if we have a single mode, or all
        // selected items if we have the multi-mode.
        if (isExclusive()) {
            // Uses the same last-selected-wins rule as getSelectedOptionChoice, so exclusive mode
            // adds at most one element.
            OptionChoices tempSelected = null;
            for (OptionChoices c : getChoices()) {
                if (c.isSelected())
                    tempSelected = c;
            }

            if (tempSelected != null)
                selected.add(tempSelected);

        } else {
            for (OptionChoices c : getChoices()) {
                if (c.isSelected())
                    selected.add(c);
            }
        }

        return selected;
    }
}
