// App part of app/listeners2/PreferenceDispatchListener.java (first commit) left out: BaseAdFragment's expandableTextView, expandButton and
// refreshContent() exist nowhere and no creator registers kind 3.
import androidx.core.widget.NestedScrollView;
import app.ads.rewarded.BaseAdFragment;
import com.jalnenex.app.ui.view.ExpandableTextView;
            case 3: {
                BaseAdFragment fragment = (BaseAdFragment) target;
                int DEFAULT_CODE = BaseAdFragment.DEFAULT_CODE;
                List<String> listeners = Arrays.asList(
                        "refresh_native_ad",
                        "on_native_ad_loaded",
                        "module_detail_content_refresh"
                );
                if (listeners.contains(key)) {
                    switch (key) {
                        case "refresh_native_ad": {
                            // A refresh request only marks the fragment as pending. The reset runs
                            // on the next loaded ad, once per request.
                            fragment.nativeAdRefreshPending = true;
                            break;
                        }
                        case "on_native_ad_loaded": {
                            if (fragment.nativeAdRefreshPending) {
                                fragment.nativeAdRefreshPending = false;
                                //reset scroll view scroll position to default (0)
                                NestedScrollView scrollView = fragment.scrollView;
                                if (scrollView != null) {
                                    // Passes the negated current offsets. For example, at scrollY
                                    // 420 it passes -420, aiming at (0, 0).
                                    scrollView.t(0 - scrollView.getScrollX(), 0 - scrollView.getScrollY(), false);
                                }

                                //collapse the expanded text view and reset its toggle
                                ExpandableTextView tv = fragment.expandableTextView;
                                // Collapsing and rotating the button back to 0 keeps the toggle
                                // icon in step with the text state.
                                if (tv != null && tv.expanded) {
                                    tv.collapse();
                                    View button = fragment.expandButton;

                                    if (button != null) {
                                        button.setRotation(0);
                                    }
                                }
                            }
                            break;
                        }

                        case "module_detail_content_refresh": {
                            fragment.refreshContent();
                            break;
                        }
                    }
                }
                break;
            }
