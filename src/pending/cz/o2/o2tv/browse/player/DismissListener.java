package cz.o2.o2tv.browse.player;

import c.a.a.f_2;

import g.y.d.l;

/**
 * A single stateless instance is shared, and it only closes the dialog it is given.
 */
final class DismissListener implements f_2.m {
   public static final DismissListener INSTANCE = new DismissListener();

   @Override
   public final void a(f_2 dialog, c.a.a.b action) {
      l.c(dialog, "dialog");
      l.c(action, "<anonymous parameter 1>");
      dialog.dismiss();
   }
}
