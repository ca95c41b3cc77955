/*
 * Carries question_type, which is set through the only constructor, so no instance can be built
 * without one.
 */
package com.ralmerix.dev.event;

import java.io.Serializable;

public class RestartGameEvent implements Serializable {
    public String question_type;

    public RestartGameEvent(String question_type) {
        this.question_type = question_type;
    }
}
