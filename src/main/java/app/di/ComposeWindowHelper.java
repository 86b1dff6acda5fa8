/*
 * Runs one composition step: hands view and owner.f() to V.O0_2.b, calls composer2.h(), then
 * returns V.s0_2.a applied to V.s0_2.b(composer3).
 */
package app.di;

public abstract class ComposeWindowHelper {

    public static V.s0_2 composeContent(A0.g_2.a_2 owner, V.l_2 composer,
            androidx.compose.ui.platform.w1_2 view, V.l_2 composer2, V.l_2 composer3) {
        V.O0_2.b(composer, view, owner.f());
        composer2.h();
        return V.s0_2.a(V.s0_2.b(composer3));
    }

}
