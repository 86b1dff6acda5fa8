/*
 * Builds two shared animation specs once, when the class loads, and keeps them in static final
 * fields that any caller can read.
 */
package app.di;

public abstract class AnimationSpecs {

    public static final G.k_2 fadeSpec;

    public static final G.m_2 sizeSpec;

    static {
        H.Y_2 spring = H.k_2.d(0.0F, 200.0F, null, 5, null);
        ResultMapper resultMapper = ResultMapper.instance;
        int defaultIndex = IndexDefaults.DEFAULT_INDEX;
        int numKeyframes = PaddingLayoutFunction.DEFAULT_INDEX;

        G.j_2.r(spring, 0.0F, 2, null).b(G.j_2.v(spring, 0.0F, 0L, 6, null));
        // The same ResultMapper.instance goes into both fadeSpec and sizeSpec.
        fadeSpec = G.j_2.r(null, 0.0F, 3, null).b(G.j_2.A(null, resultMapper, 1, null));
        sizeSpec = G.j_2.F(null, resultMapper, 1, null);
    }


}
