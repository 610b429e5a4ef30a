/*
 * Stand-in for AnimationStateChangedListener of the circle progress library
 * (at.grabner.circleprogress), which Maven Central does not serve.
 */
package at.grabner.circleprogress;

public interface AnimationStateChangedListener {
    void onAnimationStateChanged(AnimationState currentState);
}
