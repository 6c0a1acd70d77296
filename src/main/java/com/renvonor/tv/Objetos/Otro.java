package com.renvonor.tv.Objetos;

/**
 * One sub-category option: the label shown and the name of its array in the reply.
 */
public class Otro {

    String variable, category;

    public Otro(String variable, String category) {
        this.variable = variable;
        this.category = category;
    }

    public String getVariable() {
        return variable;
    }

    public String getCategory() {
        return category;
    }
}
