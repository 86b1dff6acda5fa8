package app.di

class PaddingLayoutFunction : Function1<Any?, Any?> {

  override fun invoke(p1: Any?): Any? {
    // The built transitions only feed these calls, and the result is never returned.
    G.b_2.c(
      G.j_2.C(null, SlideInOffset, 1, null).b(G.j_2.r(null, 0.0f, 3, null)),
      G.j_2.H(null, SlideOutOffset, 1, null).b(G.j_2.t(null, 0.0f, 3, null))
    )
    G.b_2.b(true, null, 2, null)
    // Always fails; the built transforms are discarded
    throw NullPointerException()
  }
}
