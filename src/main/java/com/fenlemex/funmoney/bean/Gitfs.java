/*
 * Holds a gift's id, name, point price and image name, with getters only. Being Serializable lets
 * a whole gift be put into an Intent extra or a Bundle.
 */
package com.fenlemex.funmoney.bean;

import java.io.Serializable;

/**
 * A gift that points can be redeemed for.
 */
public class Gitfs implements Serializable {

    private int id;
    private String name;
    private int point;
    private String imageName;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPoint() {
        return point;
    }

    public String getImageName() {
        return imageName;
    }
}
