/*
 * Stand-in for AnimationState of the circle progress library (at.grabner.circleprogress), which
 * Maven Central does not serve: the phases a CircleProgressView goes through.
 */
package at.grabner.circleprogress;

public enum AnimationState {
    IDLE,
    SPINNING,
    END_SPINNING,
    END_SPINNING_START_ANIMATING,
    ANIMATING
}
