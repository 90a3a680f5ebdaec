/*
 * Holds one search suggestion, which consists only of a game name.
 */
package com.mobile.btyouxi.bean;

/**
 * A search suggestion.
 */
public class SearchMatch {
    private String game;

    public String getGame() {
        return game;
    }
}
