/*
 * Public fields filled from the server's answer; images starts as an empty list, so the random
 * pick never sees null.
 */
package com.dorvalia.one.adboost.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * One self ad as the server gives it: the advertised app's package, its title, short description,
 * icon and images. res is the resource a show or click report names.
 */
public class SelfAdData {
    public String title;
    public String sdesc;
    public String res;
    public String icon;
    public String iconurl;
    public String pkgname;
    public List<SelfImageInfo> images = new ArrayList<>();

    /**
     * One of the images of the given type, chosen at random, or null when there is none.
     */
    public SelfImageInfo getRandomImageByType(String type) {
        List<SelfImageInfo> matches = new ArrayList<>();
        for (SelfImageInfo image : images) {
            if (type.equals(image.type)) {
                matches.add(image);
            }
        }
        // Example: images of types "l", "s", "l" asked for "l" give two matches, and nextInt(2)
        // picks either one. No match gives null.
        return matches.isEmpty() ? null : matches.get(new Random().nextInt(matches.size()));
    }
}
