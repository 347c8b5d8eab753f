package com.cyrolia.puzzlemanpronew.opengl.utils;

/**
 * A rectangle in world units, with its origin at the bottom left.
 */
public class CGRect {
    public float originX;
    public float originY;
    public float sizeX;
    public float sizeY;

    public CGRect() {
    }

    public CGRect(float originX, float originY, float sizeX, float sizeY) {
        setValues(originX, originY, sizeX, sizeY);
    }

    public void setValues(float originX, float originY, float sizeX, float sizeY) {
        this.originX = originX;
        this.originY = originY;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
    }

    /**
     * True when the rectangle x, y, w, h lies wholly inside this one.
     */
    public boolean containsRect(float x, float y, float w, float h) {
        return x >= originX && y >= originY && x + w <= originX + sizeX && y + h <= originY + sizeY;
    }

    /**
     * True when the point lies inside this rectangle grown by margin on every side.
     */
    public boolean containsPoint(float x, float y, float margin) {
        return x >= originX - margin && y >= originY - margin
                && x <= originX + sizeX + margin && y <= originY + sizeY + margin;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CGRect)) {
            return false;
        }
        CGRect other = (CGRect) o;
        return originX == other.originX && originY == other.originY && sizeX == other.sizeX && sizeY == other.sizeY;
    }
}
