package app.savedstate;

import androidx.lifecycle.m_2;

/**
 * A lifecycle owner that also provides access to its saved state registry.
 */
public interface SavedStateOwner extends m_2 {
    /**
     * The only member this interface adds to the type it extends.
     */
    androidx.savedstate.a_2 getSavedStateRegistry();
}
