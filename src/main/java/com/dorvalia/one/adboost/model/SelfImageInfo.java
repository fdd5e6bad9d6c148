/*
 * Plain two-field holder with no logic.
 */
package com.dorvalia.one.adboost.model;

/**
 * One image of a self ad: its type (such as "l" for the large image a native ad shows) and its
 * url relative to the image server.
 */
public class SelfImageInfo {
    public String type;
    public String imgurl;
}
