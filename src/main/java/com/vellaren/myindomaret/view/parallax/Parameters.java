package com.vellaren.myindomaret.view.parallax;

/**
 * How fast the parallax view moves: speed is the fraction of the list's scroll it follows.
 */
public class Parameters {

    private final double speed;

    public Parameters(double speed) {
        this.speed = speed;
    }

    public double getSpeed() {
        return speed;
    }
}
