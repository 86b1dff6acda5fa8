package app.di;

/**
 * Holds the app's spacing values, built once when the class loads. DP_ fields come from T0.h_2.g
 * and SP_ fields from T0.r_2.d, each named after the number passed in.
 */
public abstract class SpacingTokens {

    /**
     * A name with an extra _n suffix reuses a number already taken by another field. DP_56,
     * DP_56_2, DP_56_3 and DP_56_4 all get 56, so changing one leaves the others as they are.
     */
    public static final float DP_0_1;
    public static final float DP_56;
    public static final float DP_64;
    public static final float DP_56_2;
    public static final float DP_8;
    public static final float DP_8_2;
    public static final float DP_24;
    public static final float DP_24_2;
    public static final float DP_32;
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
    public static final float DP_16;
    public static final float DP_8_4;
    public static final float DP_16_2;
    public static final float DP_56_3;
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
    public static final float DP_0_1_2;
    public static final float DP_0_1_3;
    public static final float DP_16_3;
    public static final float DP_248;
    public static final float DP_16_4;
    public static final float DP_20_4;
    public static final float DP_56_4;
    public static final float DP_48_2;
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
    public static final float DP_0_2;
    public static final float DP_8_6;
    public static final float DP_12_2;
    public static final float DP_16_6;
    public static final float DP_24_12;
    public static final float DP_32_5;
    public static final float DP_40_5;
    public static final float DP_100;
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
    public static final float DP_0_4;

    /**
     * SP_ fields are long, not float, because T0.r_2.d returns long. Keep the type if more are
     * added.
     */
    public static final long SP_12;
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
        // Each final field must be set exactly once in this block, or the class will not compile.
        // Assignments run top to bottom, in source order.
        DP_0_1 = T0.h_2.g((float) 0.1);
        DP_56 = T0.h_2.g(56);
        DP_64 = T0.h_2.g(64);
        DP_56_2 = T0.h_2.g(56);
        DP_8 = T0.h_2.g(8);
        DP_8_2 = T0.h_2.g(8);
        DP_24 = T0.h_2.g(24);
        DP_24_2 = T0.h_2.g(24);
        DP_32 = T0.h_2.g(32);
        DP_40 = T0.h_2.g(40);
        DP_14 = T0.h_2.g(14);
        DP_90 = T0.h_2.g(90);
        DP_40_2 = T0.h_2.g(40);
        DP_32_2 = T0.h_2.g(32);
        DP_14_2 = T0.h_2.g(14);
        DP_28 = T0.h_2.g(28);
        DP_160 = T0.h_2.g(160);
        DP_28_2 = T0.h_2.g(28);
        DP_138 = T0.h_2.g(138);
        DP_24_3 = T0.h_2.g(24);
        DP_20 = T0.h_2.g(20);
        DP_20_2 = T0.h_2.g(20);
        DP_18 = T0.h_2.g(18);
        DP_164 = T0.h_2.g(164);
        DP_18_2 = T0.h_2.g(18);
        DP_114 = T0.h_2.g(114);
        DP_22 = T0.h_2.g(22);
        DP_145 = T0.h_2.g(145);
        DP_78 = T0.h_2.g(78);
        // Some calls keep no result, for example 164 and 128 here. They still run in this order at
        // load time, so dropping one changes which calls run.
        T0.h_2.g(164);
        DP_48 = T0.h_2.g(48);
        T0.h_2.g(128);
        DP_24_4 = T0.h_2.g(24);
        DP_24_5 = T0.h_2.g(24);
        DP_120 = T0.h_2.g(120);
        DP_300 = T0.h_2.g(300);
        T0.h_2.g(56);
        DP_24_6 = T0.h_2.g(24);
        DP_146 = T0.h_2.g(146);
        DP_24_7 = T0.h_2.g(24);
        DP_91 = T0.h_2.g(91);
        DP_24_8 = T0.h_2.g(24);
        DP_116 = T0.h_2.g(116);
        DP_24_9 = T0.h_2.g(24);
        DP_92 = T0.h_2.g(92);
        DP_24_10 = T0.h_2.g(24);
        DP_156 = T0.h_2.g(156);
        DP_18_3 = T0.h_2.g(18);
        DP_191 = T0.h_2.g(191);
        T0.h_2.g(26);
        DP_8_3 = T0.h_2.g(8);
        DP_2 = T0.h_2.g(2);
        DP_28_3 = T0.h_2.g(28);
        DP_14_3 = T0.h_2.g(14);
        DP_18_4 = T0.h_2.g(18);
        DP_192 = T0.h_2.g(192);
        DP_4 = T0.h_2.g(4);
        DP_44 = T0.h_2.g(44);
        DP_252 = T0.h_2.g(252);
        DP_260 = T0.h_2.g(260);
        DP_60 = T0.h_2.g(60);
        DP_40_3 = T0.h_2.g(40);
        DP_16 = T0.h_2.g(16);
        DP_8_4 = T0.h_2.g(8);
        DP_16_2 = T0.h_2.g(16);
        T0.h_2.g(16);
        T0.h_2.g(28);
        T0.h_2.g(22);
        DP_56_3 = T0.h_2.g(56);
        // Fractional inputs such as 0.1 and 0.5 are cast to float because g takes a float.
        DP_0_5 = T0.h_2.g((float) 0.5);
        DP_36 = T0.h_2.g(36);
        DP_22_2 = T0.h_2.g(22);
        DP_44_2 = T0.h_2.g(44);
        DP_22_3 = T0.h_2.g(22);
        DP_132 = T0.h_2.g(132);
        DP_20_3 = T0.h_2.g(20);
        T0.h_2.g(187);
        DP_196 = T0.h_2.g(196);
        DP_40_4 = T0.h_2.g(40);
        DP_32_3 = T0.h_2.g(32);
        DP_0_1_2 = T0.h_2.g((float) 0.1);
        DP_0_1_3 = T0.h_2.g((float) 0.1);
        T0.h_2.g(10);
        DP_16_3 = T0.h_2.g(16);
        DP_248 = T0.h_2.g(248);
        DP_16_4 = T0.h_2.g(16);
        T0.h_2.g(30);
        T0.h_2.g(156);
        T0.h_2.g(42);
        T0.h_2.g(6);
        DP_20_4 = T0.h_2.g(20);
        DP_56_4 = T0.h_2.g(56);
        DP_48_2 = T0.h_2.g(48);
        // DP_0, DP_0_2, DP_0_3 and DP_0_4 all come from g(0). None of them comes from the 0.1
        // calls above.
        DP_0 = T0.h_2.g(0);
        DP_2_2 = T0.h_2.g(2);
        DP_4_2 = T0.h_2.g(4);
        DP_6 = T0.h_2.g(6);
        DP_8_5 = T0.h_2.g(8);
        DP_12 = T0.h_2.g(12);
        DP_16_5 = T0.h_2.g(16);
        DP_24_11 = T0.h_2.g(24);
        DP_32_4 = T0.h_2.g(32);
        DP_48_3 = T0.h_2.g(48);
        DP_64_2 = T0.h_2.g(64);
        DP_78_2 = T0.h_2.g(78);
        DP_0_2 = T0.h_2.g(0);
        T0.h_2.g(6);
        DP_8_6 = T0.h_2.g(8);
        DP_12_2 = T0.h_2.g(12);
        T0.h_2.g(14);
        DP_16_6 = T0.h_2.g(16);
        T0.h_2.g(20);
        DP_24_12 = T0.h_2.g(24);
        DP_32_5 = T0.h_2.g(32);
        DP_40_5 = T0.h_2.g(40);
        DP_100 = T0.h_2.g(100);
        DP_0_3 = T0.h_2.g(0);
        DP_1 = T0.h_2.g(1);
        T0.h_2.g(2);
        DP_4_3 = T0.h_2.g(4);
        DP_6_2 = T0.h_2.g(6);
        DP_8_7 = T0.h_2.g(8);
        DP_12_3 = T0.h_2.g(12);
        DP_16_7 = T0.h_2.g(16);
        DP_24_13 = T0.h_2.g(24);
        T0.h_2.g(32);
        DP_36_2 = T0.h_2.g(36);
        T0.h_2.g(48);
        T0.h_2.g(56);
        DP_64_3 = T0.h_2.g(64);
        DP_0_4 = T0.h_2.g(0);
        T0.h_2.g(1);
        // The text-size calls start here and run after all DP_ calls. The calls for 8 and 11 keep
        // no result.
        T0.r_2.d(8);
        T0.r_2.d(11);
        SP_12 = T0.r_2.d(12);
        SP_14 = T0.r_2.d(14);
        SP_13 = T0.r_2.d(13);
        SP_15 = T0.r_2.d(15);
        SP_16 = T0.r_2.d(16);
        SP_17 = T0.r_2.d(17);
        SP_20 = T0.r_2.d(20);
        SP_24 = T0.r_2.d(24);
        SP_36 = T0.r_2.d(36);
        T0.r_2.d(6);
        SP_16_2 = T0.r_2.d(16);
        SP_18 = T0.r_2.d(18);
        SP_20_2 = T0.r_2.d(20);
        SP_22 = T0.r_2.d(22);
        SP_24_2 = T0.r_2.d(24);
        SP_46 = T0.r_2.d(46);
    }

}
