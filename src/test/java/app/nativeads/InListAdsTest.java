/*
 * Checks how NativeAdLoader interleaves native ad rows into a 30-row source adapter and maps
 * positions in both directions. Placement is set to a first ad at index 2, then one every 10 rows,
 * at most 3 ads. With no fill the loader shows only the 30 posts; once fill is on, destroyAds plus
 * a data change on the source yield 33 rows.
 */
package app.nativeads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdMobStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InListAdsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The source adapter has 30 blank views; only its count matters to the loader.
     */
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> posts = new RecyclerView.Adapter<>() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new View(context)) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return 30;
        }
    };

    @After
    public void noFill() {
        // Fill is a static flag, so it is cleared after the test even if an assertion fails.
        AdMobStandIn.setFill(false);
    }

    @Test
    public void nativeAdsTakeRowsAmongThePostsOnlyWhenTheyLoad() {
        NativeAdLoader loader = new NativeAdLoader(context, "unit");
        loader.adPlacement.firstAdIndex = 2;
        loader.adPlacement.interval = 10;
        loader.adPlacement.adsLimit = 3;
        loader.setSourceAdapter(posts);
        // The idle lets the first, unfilled, ad requests answer before the counts are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30, loader.getItemCount());
        assertEquals(0, loader.getAdCount());

        AdMobStandIn.setFill(true);
        loader.destroyAds();
        posts.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        // Three ads were added, the adsLimit, giving 30 + 3 rows.
        assertEquals(33, loader.getItemCount());
        assertEquals(AdListAdapter.AD_VIEW_TYPE, loader.getItemViewType(13));
        assertEquals(AdListAdapter.AD_VIEW_TYPE, loader.getItemViewType(24));
        // Adapter row 14 maps to post 12 and back again, and the last adapter row, 32, is post 29
        // because all three ads come before it.
        assertEquals(12, loader.adPlacement.toSourcePosition(14, loader.getFetchedAdCount(), 30));
        assertEquals(14, loader.adPlacement.toAdapterPosition(12, loader.getFetchedAdCount()));
        assertEquals(29, loader.adPlacement.toSourcePosition(32, loader.getFetchedAdCount(), 30));
    }
}
