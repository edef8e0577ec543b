package cz.o2.o2tv.views.skeleton;

/**
 * Something that shows a loading placeholder and hides it again.
 */
public interface LoadingDialog {
    void show();

    void hide();
}
