package com.jalteren.lib.util;

/**
 * GeoRect defines a rectangle by lon/lat.
 */
public class GeoRect
{
    public int left;
    public int top;
    public int right;
    public int bottom;

    public GeoRect(int left, int top, int right, int bottom)
    {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Defines if the rect is inside this rect.
     * <br>
     *
     * @param rect The rectangle to check
     * @return True if rect defines the rectangle that is contained inside this rect
     * False otherwise
     */
    public boolean contains(GeoRect rect)
    {
        // Treats left and top as lower bounds and right and bottom as upper bounds, all inclusive,
        // so (0,0,10,10) contains (2,3,10,8). A null rect throws NullPointerException.
        return  rect.left >= left &&
                rect.top >= top &&
                rect.right <= right &&
                rect.bottom <= bottom;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder("GeoRect");
        sb.append(" - {left: ").append(left);
        sb.append(", top: ").append(top);
        sb.append(", right: ").append(right);
        sb.append(", bottom: ").append(bottom);
        sb.append("}");
        return sb.toString();
    }

}
