package com.dratavo.protocol;

import com.google.gson.annotations.Expose;

/**
 * One stroke of a drawn signature.
 */
public class Curve {
    /** x,y pairs. */
    @Expose
    public float[] controlPoints;
    @Expose
    public float lineWidth;
    @Expose
    public String color;
    @Expose
    public boolean smoothing;
}
