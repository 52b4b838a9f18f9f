/*
 * Holds the thermal values of one boundary surface shell; each field starts null and has an isSet
 * check.
 */
package eu.weldanor.ade.energy;

/**
 * Thermal properties of a boundary surface: construction, U-value, reflectance and windows.
 */
public class ShellProperties {

    private String constructionTypeId;
    private Double uValue;
    private Double shortWaveReflectance;
    private Double windowRatio;
    private String windowTypeId;
    private Double windowFrameRatio;

    public String getConstructionTypeId() {
        return constructionTypeId;
    }

    public boolean isSetConstructionTypeId() {
        return constructionTypeId != null;
    }

    public void setConstructionTypeId(String constructionTypeId) {
        this.constructionTypeId = constructionTypeId;
    }

    /**
     * Unboxes, so it throws NullPointerException before a value is set; getShortWaveReflectance
     * and getWindowRatio behave the same way, so test the isSet method first.
     */
    public double getUValue() {
        return uValue;
    }

    public boolean isSetUValue() {
        return uValue != null;
    }

    /**
     * All Double setters here accept null, which clears the value and makes the isSet check false
     * again.
     */
    public void setUValue(Double uValue) {
        this.uValue = uValue;
    }

    public double getShortWaveReflectance() {
        return shortWaveReflectance;
    }

    public boolean isSetShortWaveReflectance() {
        return shortWaveReflectance != null;
    }

    public void setShortWaveReflectance(Double shortWaveReflectance) {
        this.shortWaveReflectance = shortWaveReflectance;
    }

    public double getWindowRatio() {
        return windowRatio;
    }

    public boolean isSetWindowRatio() {
        return windowRatio != null;
    }

    public void setWindowRatio(Double windowRatio) {
        this.windowRatio = windowRatio;
    }

    public String getWindowTypeId() {
        return windowTypeId;
    }

    public boolean isSetWindowTypeId() {
        return windowTypeId != null;
    }

    public void setWindowTypeId(String windowTypeId) {
        this.windowTypeId = windowTypeId;
    }

    public boolean isSetWindowFrameRatio() {
        return windowFrameRatio != null;
    }

    public void setWindowFrameRatio(Double windowFrameRatio) {
        this.windowFrameRatio = windowFrameRatio;
    }
}
