/*
 * Every method has an empty default, so a page implements only what it uses. onShown and onHidden
 * forward to showPage and hidePage, so a page that overrides only those two still reacts to
 * transitions.
 */
package com.vivo.doctors.ui;

/**
 * A page of the home screen. MainActivity calls the transition methods while a page grows out of
 * its entry or shrinks back; each page overrides the methods it needs.
 */
public interface PageView {
    default void onTransitionStart() {
    }

    default void onShown() {
        showPage();
    }

    default void onHidden() {
        hidePage();
    }

    default void showPage() {
    }

    default void hidePage() {
    }

    default void refreshPage() {
    }

    default void onPause() {
    }

    default void onResume() {
    }

    default void onReset() {
    }
}
