package com.js.schoolapp.mvp.entity;

/**
 * A bound card of the card list. id is the card number, def 1 marks the main card.
 */
public class CardEntity {
    private String id;
    private String text;
    private int def;

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public int getDef() {
        return def;
    }
}
