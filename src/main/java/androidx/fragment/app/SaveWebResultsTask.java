/*
 * Background step that stores a MUV web search's parsed results. run casts target, source and
 * elements to the search fragment, a Source and Jsoup Elements, then calls saveWebResults with the
 * fragment's context. run does not read kind. Any exception, including a failed cast, is
 * swallowed, so nothing is saved and the caller sees no error.
 */
package androidx.fragment.app;

import org.jsoup.select.Elements;

import app.ui.muv.IxraRenSearchFragment;
import com.jalnenex.app.model.modules.web.Source;

/** Background steps of the search screens, chosen by kind. 4: the MUV web search's results stored as posts. */
public final class SaveWebResultsTask implements Runnable {
    public final Object target;
    public final Object source;
    public final Object elements;
    public final int kind;

    public SaveWebResultsTask(Object target, Object source, Object elements, int kind) {
        this.target = target;
        this.source = source;
        this.elements = elements;
        this.kind = kind;
    }

    @Override
    public void run() {
        IxraRenSearchFragment fragment = (IxraRenSearchFragment) target;
        try {
            // requireContext throws IllegalStateException once the fragment is detached. The catch
            // turns that into a silent no-op, as it does for failures inside saveWebResults.
            fragment.saveWebResults(fragment.requireContext(), (Source) source, (Elements) elements);
        } catch (Exception ignored) {
        }
    }
}
