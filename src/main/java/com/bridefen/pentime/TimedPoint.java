package com.bridefen.pentime;

public class TimedPoint {
    public final float x;
    public final float y;
    public final float PenWidth;
    public final long timestamp;

    public TimedPoint(float x, float y, float PenWidth) {
        this.x = x;
        this.y = y;
        this.PenWidth = PenWidth;
        // Wall-clock ms at construction; velocities come out in coordinate units per millisecond.
        this.timestamp = System.currentTimeMillis();
    }

    public float velocityFrom(TimedPoint start) {
        // Points stamped in the same millisecond count as 1 ms apart, so the speed stays finite.
        float velocity = distanceTo(start) / Math.max(this.timestamp - start.timestamp, 1);

        // A NaN is reported as zero.
        if (Float.isNaN(velocity)) {
            velocity = 0.0f;
        }

        return velocity;
    }

    public float distanceTo(TimedPoint start) {
        return (float) Math.sqrt(Math.pow(start.x - this.x, 2) + Math.pow(start.y - this.y, 2));
    }
}
