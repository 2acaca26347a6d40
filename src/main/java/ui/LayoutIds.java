/*
 * Holds a single layout resource id, read from the generated R class.
 */
package ui;

import com.quasara.maeiliA.R;

/**
 * DefaultDialog's layout.
 */
public abstract class LayoutIds {
    public static final int dialog = R.layout.tms_dialog;
}
