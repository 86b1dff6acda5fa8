/*
 * Draws a painter with a GraphicsLayerAlpha built from a float animated from 0 to 360. Arguments
 * left out are flagged by bits of defaultValue and filled in the body: a green color, a default
 * description string, the ic_spinner drawable, 1000 ms, H.D_2.b() easing and Restart. The changed
 * flags and per-argument checks are folded into dirty, which decides whether the body is skipped.
 * On exit, a BlockRenderer holding the resolved values goes to the object returned by x(), when
 * that object is not null.
 */
package app.di;

import kotlin.jvm.functions.Function1;

public abstract class SpinnerLoaderKt {

    public static final void SpinnerLoader(g0.h_2 modifier, long color, String contentDescription,
            o0.c_2 painter, int durationMillis, H.C_2 easing, H.U_2 repeatMode, V.l_2 composer,
            int changed, int defaultValue) {
        V.l_2 restartGroup = composer.q(-74994824);
        // Bit value 1 of defaultValue marks modifier as left out; values 2 to 64 do the same for
        // color, contentDescription, painter, durationMillis, easing and repeatMode, in that
        // order.
        int modifierDefault = defaultValue & 1;
        g0.h_2 actionHandler = modifier;
        int dirty;
        // Each argument owns a three-bit slot of dirty starting at bit 1 + 3 × index, so modifier
        // uses mask 14, color 112 and contentDescription 896. A defaulted modifier gets 6;
        // otherwise an unset slot gets 4 when P returns true and 2 when it returns false.
        if (modifierDefault != 0) {
            dirty = changed | 6;
        } else if ((changed & 14) == 0) {
            dirty = (restartGroup.P(modifier) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 112) == 0) {
            dirty |= (defaultValue & 2) == 0 && restartGroup.j(color) ? 32 : 16;
        }
        String stringResource = contentDescription;
        if ((changed & 896) == 0) {
            dirty |= (defaultValue & 4) == 0 && restartGroup.P(contentDescription) ? 256 : 128;
        }
        int painterDefault = defaultValue & 8;
        // A defaulted painter sets only 1024, the low bit of its slot; a supplied painter sets no
        // bits, and that later rules out skipping.
        if (painterDefault != 0) {
            dirty |= 1024;
        }
        if ((57344 & changed) == 0) {
            dirty |= (defaultValue & 16) == 0 && restartGroup.i(durationMillis) ? 16384 : 8192;
        }
        H.C_2 linear = easing;
        if ((458752 & changed) == 0) {
            dirty |= (defaultValue & 32) == 0 && restartGroup.P(easing) ? 131072 : 65536;
        }
        int repeatModeDefault = defaultValue & 64;
        H.U_2 repeatMode2 = repeatMode;
        if (repeatModeDefault != 0) {
            // 1572864 is 3 shifted into repeatMode's slot at bits 19 to 21, the same value a
            // defaulted modifier gets in its own slot (6 is 3 << 1).
            dirty |= 1572864;
        } else if ((3670016 & changed) == 0) {
            dirty |= restartGroup.P(repeatMode) ? 1048576 : 524288;
        }
        o0.c_2 painter2;
        // Skips the body when nothing relevant changed and no default painter is needed.
        if (painterDefault == 8 && (2995931 & dirty) == 599186 && restartGroup.t()) {
            restartGroup.C();
            painter2 = painter;
        } else {
            restartGroup.p();
            // When bit 0 of changed is set and F() is false, defaults are not recomputed: incoming
            // values are kept and only the defaulted slots are cleared. For example, -113 is ~112,
            // which zeroes color's slot.
            if ((changed & 1) != 0 && !restartGroup.F()) {
                restartGroup.C();
                if ((defaultValue & 2) != 0) {
                    dirty &= -113;
                }
                if ((defaultValue & 4) != 0) {
                    dirty &= -897;
                }
                if (painterDefault != 0) {
                    dirty &= -7169;
                }
                if ((defaultValue & 16) != 0) {
                    dirty &= -57345;
                }
                if ((defaultValue & 32) != 0) {
                    dirty &= -458753;
                }
                painter2 = painter;
            } else {
                if (modifierDefault != 0) {
                    actionHandler = g0.h_2.t;
                }
                if ((defaultValue & 2) != 0) {
                    color = ColorsKt.getGreen(l0.C0_2.b, restartGroup);
                    dirty &= -113;
                }
                if ((defaultValue & 4) != 0) {
                    stringResource = D0.e_2.a(res.string.sid_rotate_spinner_default_description, restartGroup, 0);
                    dirty &= -897;
                }
                if (painterDefault != 0) {
                    painter2 = D0.c_2.d(res.drawable.ic_spinner, restartGroup, 0);
                    dirty &= -7169;
                } else {
                    painter2 = painter;
                }
                if ((defaultValue & 16) != 0) {
                    dirty &= -57345;
                    durationMillis = 1000;
                }
                if ((defaultValue & 32) != 0) {
                    linear = H.D_2.b();
                    dirty &= -458753;
                }
                if (repeatModeDefault != 0) {
                    repeatMode2 = H.U_2.Restart;
                }
            }
            restartGroup.O();
            if (V.n_2.M()) {
                V.n_2.X(-74994824, dirty, -1, "sid.sdk.ui.base_components.spinners.Loader (Loader.kt:57)");
            }
            V.J0_2 animateFloat = H.N_2.a(H.N_2.c("RotateSpinnerTransition", restartGroup, 6, 0),
                    0.0F, 360.0F, new H.L_2(
                            H.k_2.f(durationMillis, 0, linear, 2, null),
                            repeatMode2, 0L, 4, null),
                    D0.e_2.a(res.string.sid_rotate_spinner_label_animation, restartGroup, 0), restartGroup,
                    H.M_2.f | 0x1b0 | H.L_2.d << 9, 0);
            l0.D0_2 tint = l0.D0_2.a_2.b(l0.D0_2.b, color, 0, 2, null);
            g0.h_2 then = L.Q_2.o(actionHandler, SpacingTokens.DP_40);
            restartGroup.e(1157296644);
            boolean changed2 = restartGroup.P(animateFloat);
            Object rememberedValue = restartGroup.f();
            if (changed2 || rememberedValue == V.l_2.a.a()) {
                rememberedValue = new GraphicsLayerAlpha(animateFloat);
                restartGroup.I(rememberedValue);
            }
            restartGroup.M();
            // The expression dirty >> 3 & 112 moves contentDescription's slot from bits 7 to 9
            // down to bits 4 to 6, and 8 is or-ed in.
            I.w_2.a(painter2, stringResource,
                    androidx.compose.ui.graphics.c_2.a(then, (Function1) rememberedValue),
                    null, null, 0.0F, tint, restartGroup, dirty >> 3 & 112 | 8, 56);
            if (V.n_2.M()) {
                V.n_2.W();
            }
        }
        V.q0_2 endRestartGroup = restartGroup.x();
        if (endRestartGroup != null) {
            endRestartGroup.a(new BlockRenderer(actionHandler, color, stringResource, painter2, durationMillis, linear,
                    repeatMode2, changed, defaultValue));
        }
    }
}
