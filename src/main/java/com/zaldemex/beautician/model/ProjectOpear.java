/*
 * Serializable pair of step and times values, both kept as unchecked strings with plain getters
 * and setters.
 */
package com.zaldemex.beautician.model;

import java.io.Serializable;

public class ProjectOpear implements Serializable {
    private String step;
    private String times;

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }
}
