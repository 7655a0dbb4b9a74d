// Library-copy parts of app/ui/listeners/AnimationUpdateListener.java (first commit), left out of the build: no app code reaches them.
            case 0 -> {
                androidx.media3.ui.b_2 animatedView = (androidx.media3.ui.b_2) target;
                animatedView.F = (float) valueAnimator.getAnimatedValue();
                animatedView.invalidate(animatedView.a);
            }
