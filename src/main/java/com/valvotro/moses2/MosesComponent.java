package com.valvotro.moses2;

/**
 * A part that is attached to a MosesContext before use and detached when dropped.
 */
public interface MosesComponent {
    void onAttached(MosesContext mosesContext);

    void onDetached();
}
