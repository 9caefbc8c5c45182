/*
 * Runs named animations on a held object. It looks up a public method of the concrete subclass by
 * that name through reflection and keeps the returned AnimatorWrapper in a map keyed by the name
 * until it ends. Requesting a name again cancels its previous animator first. When the method is
 * missing or throws, a do-nothing animator is returned, so callers always get an Animator whose
 * end callbacks fire. Subclasses receive start, cancel and end events through the three protected
 * hooks.
 */
package velnedex.corp.sportsbook.client.ui.animation.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.LoggerFactory;

public abstract class AnimationHolder<A> {

    protected A mAnimatedObject;
    /**
     * Cancelling an entry during iteration fires its end callback, which removes that entry from
     * this map. ConcurrentHashMap's iterators tolerate removal during iteration.
     */
    private Map<String, AnimatorWrapper> mActiveAnimations = new ConcurrentHashMap<>();
    private boolean isAnimationsDisabled;

    public AnimationHolder(A object) {
        mAnimatedObject = object;
    }

    /**
     * Get wrapped object for an original animation
     *
     * @param animationName - key associated with using during this holder method call for concrete animation
     * @return {@link AnimatorWrapper}
     */
    public final AnimatorWrapper get(final String animationName) {
        AnimatorWrapper animator = mActiveAnimations.get(animationName);
        // A name with no entry yields a fresh empty single-value animator that is not stored, so
        // calls on it affect nothing in this holder.
        return animator != null ? animator : new AnimatorWrapper(ObjectAnimator.ofInt(0));
    }

    /**
     * Check if animation is running at the moment
     *
     * @param animationName - key associated with using during this holder method call for concrete animation
     * @return {@code true} - animation is running, otherwise {@code false}
     */
    public final boolean isRunning(final String animationName) {
        final Animator animator = mActiveAnimations.get(animationName);
        return animator != null && animator.isRunning();
    }

    /**
     * Get animations using as argument library method name
     *
     * @param animationName - equals to library method name
     * @return {@link Animator}
     */
    public final Animator animation(final String animationName) {
        return animation(animationName, null);
    }

    /**
     * Get animations using as argument library method name and optional parameter
     *
     * @param animationName        - equals to library method name
     * @param methodOptionalParams - animation custom params
     * @return {@link Animator}
     */
    public final Animator animation(final String animationName, final Object methodOptionalParams) {
        AnimatorWrapper prevAnimator = mActiveAnimations.get(animationName);
        AnimatorWrapper outAnimator = null;
        if (prevAnimator != null) {
            // The old animator is cancelled before the new entry is put, so its end listener
            // removes the old mapping rather than the new one.
            prevAnimator.cancel();
        }

        try {
            outAnimator = getAnimator(animationName, methodOptionalParams);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            LoggerFactory.getLogger(getClass().getSimpleName()).debug("issue with animation "
                    + animationName + " with data " + methodOptionalParams);
            e.printStackTrace();
        }
        if (outAnimator == null) {
            outAnimator = new AnimatorWrapper(ObjectAnimator.ofInt(0));
        }else if(isAnimationsDisabled && outAnimator.isCancellable()){
            AnimatorWrapper tempAnimator = new AnimatorWrapper(ObjectAnimator.ofInt(0));
            tempAnimator.setListeners(outAnimator.getListeners());
            outAnimator = tempAnimator;
        }
        // This listener is added to whichever animator is returned, real or empty, so the map
        // removal and the hooks run either way. Callbacks receive the inner Animator, not the
        // wrapper.
        outAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mActiveAnimations.remove(animationName);
                AnimationHolder.this.onAnimationEndListener(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                AnimationHolder.this.onAnimationStartListener(animation);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                AnimationHolder.this.onAnimationCancelListener(animation);
            }
        });
        // Entries leave the map only in onAnimationEnd, so an animator that is never started stays
        // mapped until its name is requested again.
        mActiveAnimations.put(animationName, outAnimator);
        return outAnimator;
    }

    protected void onAnimationCancelListener(Animator animation) {
    }

    protected void onAnimationStartListener(Animator animation) {
    }

    protected void onAnimationEndListener(Animator animation) {
    }

    /**
     * getMethod sees only public methods, including inherited ones. The result is cast to
     * AnimatorWrapper, and a ClassCastException is not caught here.
     */
    private AnimatorWrapper getAnimator(String animationName, Object methodOptionalParams) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Method libMethod;
        // Null params look up a no-argument method. Non-null params look up a one-argument method
        // whose parameter type is exactly Object.
        if (methodOptionalParams != null) {
            libMethod = getClass().getMethod(animationName, Object.class);
        } else {
            libMethod = getClass().getMethod(animationName);
        }
        if (methodOptionalParams != null) {
            return (AnimatorWrapper) libMethod.invoke(this, methodOptionalParams);
        } else {
            return (AnimatorWrapper) libMethod.invoke(this);
        }
    }


    public void cancelAll() {
        for (Map.Entry<String, AnimatorWrapper> animatorEntry : mActiveAnimations.entrySet()) {
            animatorEntry.getValue().cancel();
        }
    }

    /**
     * Unknown names are ignored, and duplicate names collapse in the set.
     */
    public void cancel(String... strings) {
        final Set<String> animationsForCancel = new HashSet<>(Arrays.asList(strings));
        for (Map.Entry<String, AnimatorWrapper> animatorEntry : mActiveAnimations.entrySet()) {
            if (animationsForCancel.contains(animatorEntry.getKey())) {
                animatorEntry.getValue().cancel();
            }
        }
    }

    /**
     * An empty argument list cancels every active animation.
     */
    public void cancelAllExceptThese(String... strings){
        final Set<String> exceptions = new HashSet<>(Arrays.asList(strings));
        for (Map.Entry<String, AnimatorWrapper> animatorEntry : mActiveAnimations.entrySet()) {
            if (!exceptions.contains(animatorEntry.getKey())) {
                animatorEntry.getValue().cancel();
            }
        }
    }
}
