/*
 * Turns fixed numbers into dp and sp values once, when the class is first used, and exposes them
 * as static final fields. The static block assigns them in the same order they are declared, and
 * reading any one field runs the whole block first. Fields that share a value differ only by a
 * numeric suffix that counts repeats, so DP_24 through DP_24_13 all hold 24 dp. SpinnerLoaderKt
 * reads DP_40 from here.
 */
package app.di;

import androidx.compose.ui.unit.DpKt;
import androidx.compose.ui.unit.TextUnitKt;

/**
 * Holds the app's spacing values, built once when the class loads. DP_ fields come from DpKt.getDp
 * and SP_ fields from TextUnitKt.getSp, each named after the number passed in.
 */
public abstract class SpacingTokens {

    /**
     * Holds 0.1 dp: here the underscore after 0 acts as a decimal point, unlike in DP_0_2 to
     * DP_0_4 further down.
     */
    public static final float DP_0_1;
    /**
     * DP_56, DP_56_2, DP_56_3 and DP_56_4 all hold 56 dp; the suffix only tells repeats apart, so
     * changing one initializer leaves its siblings untouched.
     */
    public static final float DP_56;
    public static final float DP_64;
    public static final float DP_56_2;
    /**
     * DP_8 through DP_8_7 are seven separate fields, each 8 dp.
     */
    public static final float DP_8;
    public static final float DP_8_2;
    /**
     * DP_24 is the first of thirteen 24 dp fields, the most repeated value in the class; DP_24_13
     * is the last of them.
     */
    public static final float DP_24;
    public static final float DP_24_2;
    /**
     * DP_32 through DP_32_5 are five separate fields, all 32 dp.
     */
    public static final float DP_32;
    /**
     * SpinnerLoaderKt.SpinnerLoader passes this value to L.Q_2.o together with its modifier; none
     * of the other 40 dp fields are read there.
     */
    public static final float DP_40;
    public static final float DP_14;
    public static final float DP_90;
    public static final float DP_40_2;
    public static final float DP_32_2;
    public static final float DP_14_2;
    public static final float DP_28;
    public static final float DP_160;
    public static final float DP_28_2;
    public static final float DP_138;
    public static final float DP_24_3;
    public static final float DP_20;
    public static final float DP_20_2;
    public static final float DP_18;
    public static final float DP_164;
    public static final float DP_18_2;
    public static final float DP_114;
    public static final float DP_22;
    public static final float DP_145;
    public static final float DP_78;
    public static final float DP_48;
    public static final float DP_24_4;
    public static final float DP_24_5;
    public static final float DP_120;
    public static final float DP_300;
    public static final float DP_24_6;
    public static final float DP_146;
    public static final float DP_24_7;
    public static final float DP_91;
    public static final float DP_24_8;
    public static final float DP_116;
    public static final float DP_24_9;
    public static final float DP_92;
    public static final float DP_24_10;
    public static final float DP_156;
    public static final float DP_18_3;
    public static final float DP_191;
    public static final float DP_8_3;
    /**
     * Holds 2 dp, the same value as DP_2_2 further down.
     */
    public static final float DP_2;
    public static final float DP_28_3;
    public static final float DP_14_3;
    public static final float DP_18_4;
    public static final float DP_192;
    public static final float DP_4;
    public static final float DP_44;
    public static final float DP_252;
    public static final float DP_260;
    public static final float DP_60;
    public static final float DP_40_3;
    /**
     * Seven fields hold 16 dp, DP_16 through DP_16_7.
     */
    public static final float DP_16;
    public static final float DP_8_4;
    public static final float DP_16_2;
    public static final float DP_56_3;
    /**
     * Holds 0.5 dp; like DP_0_1, it is built from a float cast rather than an int literal.
     */
    public static final float DP_0_5;
    public static final float DP_36;
    public static final float DP_22_2;
    public static final float DP_44_2;
    public static final float DP_22_3;
    public static final float DP_132;
    public static final float DP_20_3;
    public static final float DP_196;
    public static final float DP_40_4;
    public static final float DP_32_3;
    /**
     * This and DP_0_1_3 are the second and third copies of 0.1 dp; the trailing _2 and _3 count
     * repeats of DP_0_1.
     */
    public static final float DP_0_1_2;
    public static final float DP_0_1_3;
    public static final float DP_16_3;
    public static final float DP_248;
    public static final float DP_16_4;
    public static final float DP_20_4;
    public static final float DP_56_4;
    public static final float DP_48_2;
    /**
     * From here to DP_78_2 the fields rise in value: 0, 2, 4, 6, 8, 12, 16, 24, 32, 48, 64 and 78
     * dp.
     */
    public static final float DP_0;
    public static final float DP_2_2;
    public static final float DP_4_2;
    public static final float DP_6;
    public static final float DP_8_5;
    public static final float DP_12;
    public static final float DP_16_5;
    public static final float DP_24_11;
    public static final float DP_32_4;
    public static final float DP_48_3;
    public static final float DP_64_2;
    public static final float DP_78_2;
    /**
     * Holds 0 dp, not 0.2: the _2 is a repeat count, and this field starts a second rising run of
     * 0, 8, 12, 16, 24, 32, 40 and 100 dp.
     */
    public static final float DP_0_2;
    public static final float DP_8_6;
    public static final float DP_12_2;
    public static final float DP_16_6;
    public static final float DP_24_12;
    public static final float DP_32_5;
    public static final float DP_40_5;
    public static final float DP_100;
    /**
     * Also holds 0 dp; it opens a third rising run through DP_64_3 (0, 1, 4, 6, 8, 12, 16, 24, 36,
     * 64), which ends with DP_0_4 back at 0 dp.
     */
    public static final float DP_0_3;
    public static final float DP_1;
    public static final float DP_4_3;
    public static final float DP_6_2;
    public static final float DP_8_7;
    public static final float DP_12_3;
    public static final float DP_16_7;
    public static final float DP_24_13;
    public static final float DP_36_2;
    public static final float DP_64_3;
    /**
     * Four fields hold 0 dp: DP_0, DP_0_2, DP_0_3 and this one; DP_0_1 is not among them.
     */
    public static final float DP_0_4;

    /**
     * SP_ fields are long, not float, because TextUnitKt.getSp returns long. Keep the type if more are
     * added.
     */
    public static final long SP_12;
    /**
     * SP_ names follow the same suffix rule as DP_ names: SP_16_2, SP_20_2 and SP_24_2 repeat 16,
     * 20 and 24 sp.
     */
    public static final long SP_14;
    public static final long SP_13;
    public static final long SP_15;
    public static final long SP_16;
    public static final long SP_17;
    public static final long SP_20;
    public static final long SP_24;
    public static final long SP_36;
    public static final long SP_16_2;
    public static final long SP_18;
    public static final long SP_20_2;
    public static final long SP_22;
    public static final long SP_24_2;
    public static final long SP_46;

    static {
        // Assigns the fields in declaration order. A new static final field must get exactly one
        // assignment in this block, or the class will not compile. The (float) cast is needed
        // because the literal 0.1 is a double in Java.
        DP_0_1 = DpKt.getDp((float) 0.1);
        DP_56 = DpKt.getDp(56);
        DP_64 = DpKt.getDp(64);
        DP_56_2 = DpKt.getDp(56);
        DP_8 = DpKt.getDp(8);
        DP_8_2 = DpKt.getDp(8);
        DP_24 = DpKt.getDp(24);
        DP_24_2 = DpKt.getDp(24);
        DP_32 = DpKt.getDp(32);
        DP_40 = DpKt.getDp(40);
        DP_14 = DpKt.getDp(14);
        DP_90 = DpKt.getDp(90);
        DP_40_2 = DpKt.getDp(40);
        DP_32_2 = DpKt.getDp(32);
        DP_14_2 = DpKt.getDp(14);
        DP_28 = DpKt.getDp(28);
        DP_160 = DpKt.getDp(160);
        DP_28_2 = DpKt.getDp(28);
        DP_138 = DpKt.getDp(138);
        DP_24_3 = DpKt.getDp(24);
        DP_20 = DpKt.getDp(20);
        DP_20_2 = DpKt.getDp(20);
        DP_18 = DpKt.getDp(18);
        DP_164 = DpKt.getDp(164);
        DP_18_2 = DpKt.getDp(18);
        DP_114 = DpKt.getDp(114);
        DP_22 = DpKt.getDp(22);
        DP_145 = DpKt.getDp(145);
        DP_78 = DpKt.getDp(78);
        DpKt.getDp(164);
        DP_48 = DpKt.getDp(48);
        DpKt.getDp(128);
        DP_24_4 = DpKt.getDp(24);
        DP_24_5 = DpKt.getDp(24);
        DP_120 = DpKt.getDp(120);
        DP_300 = DpKt.getDp(300);
        DpKt.getDp(56);
        DP_24_6 = DpKt.getDp(24);
        DP_146 = DpKt.getDp(146);
        DP_24_7 = DpKt.getDp(24);
        DP_91 = DpKt.getDp(91);
        DP_24_8 = DpKt.getDp(24);
        DP_116 = DpKt.getDp(116);
        DP_24_9 = DpKt.getDp(24);
        DP_92 = DpKt.getDp(92);
        DP_24_10 = DpKt.getDp(24);
        DP_156 = DpKt.getDp(156);
        DP_18_3 = DpKt.getDp(18);
        DP_191 = DpKt.getDp(191);
        DpKt.getDp(26);
        DP_8_3 = DpKt.getDp(8);
        DP_2 = DpKt.getDp(2);
        DP_28_3 = DpKt.getDp(28);
        DP_14_3 = DpKt.getDp(14);
        DP_18_4 = DpKt.getDp(18);
        DP_192 = DpKt.getDp(192);
        DP_4 = DpKt.getDp(4);
        DP_44 = DpKt.getDp(44);
        DP_252 = DpKt.getDp(252);
        DP_260 = DpKt.getDp(260);
        DP_60 = DpKt.getDp(60);
        DP_40_3 = DpKt.getDp(40);
        DP_16 = DpKt.getDp(16);
        DP_8_4 = DpKt.getDp(8);
        DP_16_2 = DpKt.getDp(16);
        DpKt.getDp(16);
        DpKt.getDp(28);
        DpKt.getDp(22);
        DP_56_3 = DpKt.getDp(56);
        DP_0_5 = DpKt.getDp((float) 0.5);
        DP_36 = DpKt.getDp(36);
        DP_22_2 = DpKt.getDp(22);
        DP_44_2 = DpKt.getDp(44);
        DP_22_3 = DpKt.getDp(22);
        DP_132 = DpKt.getDp(132);
        DP_20_3 = DpKt.getDp(20);
        DpKt.getDp(187);
        DP_196 = DpKt.getDp(196);
        DP_40_4 = DpKt.getDp(40);
        DP_32_3 = DpKt.getDp(32);
        // Both copies repeat DP_0_1's 0.1 dp, using the same float cast.
        DP_0_1_2 = DpKt.getDp((float) 0.1);
        DP_0_1_3 = DpKt.getDp((float) 0.1);
        DpKt.getDp(10);
        DP_16_3 = DpKt.getDp(16);
        DP_248 = DpKt.getDp(248);
        DP_16_4 = DpKt.getDp(16);
        DpKt.getDp(30);
        DpKt.getDp(156);
        DpKt.getDp(42);
        DpKt.getDp(6);
        DP_20_4 = DpKt.getDp(20);
        DP_56_4 = DpKt.getDp(56);
        DP_48_2 = DpKt.getDp(48);
        // Each value in this run comes from a fresh getDp call rather than a copy of an earlier
        // field, so DP_8_5 does not follow edits to DP_8.
        DP_0 = DpKt.getDp(0);
        DP_2_2 = DpKt.getDp(2);
        DP_4_2 = DpKt.getDp(4);
        DP_6 = DpKt.getDp(6);
        DP_8_5 = DpKt.getDp(8);
        DP_12 = DpKt.getDp(12);
        DP_16_5 = DpKt.getDp(16);
        DP_24_11 = DpKt.getDp(24);
        DP_32_4 = DpKt.getDp(32);
        DP_48_3 = DpKt.getDp(48);
        DP_64_2 = DpKt.getDp(64);
        DP_78_2 = DpKt.getDp(78);
        DP_0_2 = DpKt.getDp(0);
        DpKt.getDp(6);
        DP_8_6 = DpKt.getDp(8);
        DP_12_2 = DpKt.getDp(12);
        DpKt.getDp(14);
        DP_16_6 = DpKt.getDp(16);
        DpKt.getDp(20);
        DP_24_12 = DpKt.getDp(24);
        DP_32_5 = DpKt.getDp(32);
        DP_40_5 = DpKt.getDp(40);
        DP_100 = DpKt.getDp(100);
        DP_0_3 = DpKt.getDp(0);
        DP_1 = DpKt.getDp(1);
        DpKt.getDp(2);
        DP_4_3 = DpKt.getDp(4);
        DP_6_2 = DpKt.getDp(6);
        DP_8_7 = DpKt.getDp(8);
        DP_12_3 = DpKt.getDp(12);
        DP_16_7 = DpKt.getDp(16);
        DP_24_13 = DpKt.getDp(24);
        DpKt.getDp(32);
        DP_36_2 = DpKt.getDp(36);
        DpKt.getDp(48);
        DpKt.getDp(56);
        DP_64_3 = DpKt.getDp(64);
        DP_0_4 = DpKt.getDp(0);
        DpKt.getDp(1);
        TextUnitKt.getSp(8);
        TextUnitKt.getSp(11);
        // SP_12 through SP_46 are set here in declaration order; SP_16_2 is a second, independent
        // 16 sp value rather than a read of SP_16.
        SP_12 = TextUnitKt.getSp(12);
        SP_14 = TextUnitKt.getSp(14);
        SP_13 = TextUnitKt.getSp(13);
        SP_15 = TextUnitKt.getSp(15);
        SP_16 = TextUnitKt.getSp(16);
        SP_17 = TextUnitKt.getSp(17);
        SP_20 = TextUnitKt.getSp(20);
        SP_24 = TextUnitKt.getSp(24);
        SP_36 = TextUnitKt.getSp(36);
        TextUnitKt.getSp(6);
        SP_16_2 = TextUnitKt.getSp(16);
        SP_18 = TextUnitKt.getSp(18);
        SP_20_2 = TextUnitKt.getSp(20);
        SP_22 = TextUnitKt.getSp(22);
        SP_24_2 = TextUnitKt.getSp(24);
        // This is the last assignment; once it runs, the class is initialised and the final fields
        // keep these values from then on.
        SP_46 = TextUnitKt.getSp(46);
    }

}
