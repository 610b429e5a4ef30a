/*
 * Stand-in for AnimationMsg of the circle progress library (at.grabner.circleprogress), which
 * Maven Central does not serve: the messages a CircleProgressView's handler takes; a message's
 * code is the constant's ordinal.
 */
package at.grabner.circleprogress;

public enum AnimationMsg {
    START_SPINNING,
    STOP_SPINNING,
    SET_VALUE_ANIMATED,
    TICK
}
