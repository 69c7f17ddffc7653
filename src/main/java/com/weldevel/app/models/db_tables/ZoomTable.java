/*
 * Plain holder that pairs a zoom level with a resolution and an estimated width and height.
 */
package com.weldevel.app.models.db_tables;

public class ZoomTable
{
    public int getZoom() {
        return zoom;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public double getResolution() {
        return resolution;
    }

    public void setResolution(double resolution) {
        this.resolution = resolution;
    }

    public Long getEst_width() {
        return est_width;
    }

    public void setEst_width(Long est_width) {
        this.est_width = est_width;
    }

    public Long getEst_height() {
        return est_height;
    }

    public void setEst_height(Long est_height) {
        this.est_height = est_height;
    }

    int zoom;
    double resolution;
    /**
     * The two estimates are boxed Long values that start as null, while zoom and resolution start
     * at 0. Unboxing an estimate before it is set throws.
     */
    Long est_width;
    Long est_height;
}
