/*
 * Holds three animation resource ids from the generated R class: an enter for opening, an exit for
 * closing, and a hold.
 */
package ui;

import com.quasara.maeiliA.R;

/**
 * DefaultDialog's open and close transitions.
 */
public abstract class AnimIds {
    public static final int openEnter = R.anim.tms_open_enter;
    public static final int closeExit = R.anim.tms_close_exit;
    public static final int hold = R.anim.tms_hold;
}
