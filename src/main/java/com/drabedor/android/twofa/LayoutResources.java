package com.drabedor.android.twofa;

/** The layouts that the authentication screen inflates. */
public final class LayoutResources {
    private LayoutResources() {
    }

    public static final int mk_fragment_authentication_container = R.layout.mk_fragment_authentication_container;
    public static final int mk_new_fp_dialog_content = R.layout.mk_new_fp_dialog_content;
}
