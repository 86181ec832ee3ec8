/*
 * Defines 160 int constants that share the high half 0x7f06 and together take each low value from
 * 0x0000 to 0x009f exactly once, so no two names share a number and none is skipped. The suffix in
 * a name says nothing about its value, and the fields are listed in text order of their names
 * (STRING_1, STRING_10, STRING_100, ...), not by suffix or by value. Because the initializers are
 * constant expressions, code compiled against this class carries the numbers inline, and an edited
 * value reaches those callers only once they are recompiled.
 */
package com.taldeno.resources;

/**
 * Resource id constants.
 */
public final class Strings {
    /**
     * STRING_1 holds 0x7f06003e, far from the bottom of the range; the lowest values belong to
     * STRING_158 and STRING_157.
     */
    public final static int STRING_1 = 0x7f06003e;
    public final static int STRING_10 = 0x7f060039;
    /**
     * STRING_100 through STRING_108 occupy 0x7f060075 to 0x7f060082 in a shuffled order; for
     * example, STRING_101 to STRING_104 count down from 0x7c to 0x79 in the low byte.
     */
    public final static int STRING_100 = 0x7f060075;
    public final static int STRING_101 = 0x7f06007c;
    public final static int STRING_102 = 0x7f06007b;
    public final static int STRING_103 = 0x7f06007a;
    public final static int STRING_104 = 0x7f060079;
    public final static int STRING_105 = 0x7f06007e;
    public final static int STRING_106 = 0x7f06007d;
    public final static int STRING_107 = 0x7f060082;
    public final static int STRING_108 = 0x7f060081;
    /**
     * Many neighbouring pairs are swapped against value order: STRING_109 is 0x7f06006d and
     * STRING_110 is one lower at 0x7f06006c, and STRING_113/114, 115/116 and 117/118 repeat the
     * pattern.
     */
    public final static int STRING_109 = 0x7f06006d;
    public final static int STRING_11 = 0x7f060031;
    public final static int STRING_110 = 0x7f06006c;
    public final static int STRING_111 = 0x7f060099;
    public final static int STRING_112 = 0x7f060098;
    public final static int STRING_113 = 0x7f06005d;
    public final static int STRING_114 = 0x7f06005c;
    public final static int STRING_115 = 0x7f06008d;
    public final static int STRING_116 = 0x7f06008c;
    public final static int STRING_117 = 0x7f060057;
    public final static int STRING_118 = 0x7f060056;
    public final static int STRING_119 = 0x7f06006b;
    public final static int STRING_12 = 0x7f060033;
    public final static int STRING_120 = 0x7f06006a;
    public final static int STRING_121 = 0x7f06005f;
    public final static int STRING_122 = 0x7f060067;
    public final static int STRING_123 = 0x7f060066;
    public final static int STRING_124 = 0x7f060093;
    public final static int STRING_125 = 0x7f060092;
    public final static int STRING_126 = 0x7f060095;
    public final static int STRING_127 = 0x7f060094;
    public final static int STRING_128 = 0x7f060055;
    public final static int STRING_129 = 0x7f060054;
    public final static int STRING_13 = 0x7f060042;
    public final static int STRING_130 = 0x7f06009d;
    public final static int STRING_131 = 0x7f06009c;
    /**
     * STRING_132 holds 0x7f06009f, the largest value in the class, so a new entry that keeps the
     * run free of gaps and repeats would take 0x7f0600a0.
     */
    public final static int STRING_132 = 0x7f06009f;
    public final static int STRING_133 = 0x7f06009e;
    public final static int STRING_134 = 0x7f06009b;
    public final static int STRING_135 = 0x7f06009a;
    public final static int STRING_136 = 0x7f060097;
    public final static int STRING_137 = 0x7f06005b;
    public final static int STRING_138 = 0x7f06005a;
    public final static int STRING_139 = 0x7f060087;
    public final static int STRING_14 = 0x7f060035;
    public final static int STRING_140 = 0x7f060086;
    public final static int STRING_141 = 0x7f06008b;
    public final static int STRING_142 = 0x7f06008a;
    public final static int STRING_143 = 0x7f060061;
    public final static int STRING_144 = 0x7f060060;
    public final static int STRING_145 = 0x7f060063;
    public final static int STRING_146 = 0x7f060062;
    public final static int STRING_147 = 0x7f06005e;
    public final static int STRING_148 = 0x7f060088;
    public final static int STRING_149 = 0x7f060065;
    public final static int STRING_15 = 0x7f06002a;
    public final static int STRING_150 = 0x7f060064;
    public final static int STRING_151 = 0x7f060069;
    public final static int STRING_152 = 0x7f060068;
    public final static int STRING_153 = 0x7f060059;
    public final static int STRING_154 = 0x7f060058;
    public final static int STRING_155 = 0x7f06006f;
    public final static int STRING_156 = 0x7f06006e;
    /**
     * STRING_157 and STRING_158 hold 0x7f060001 and 0x7f060000, the two smallest values, in
     * reverse order of their suffixes.
     */
    public final static int STRING_157 = 0x7f060001;
    public final static int STRING_158 = 0x7f060000;
    /**
     * STRING_159 holds 0x7f060025 and STRING_160 holds 0x7f060096, so the last two suffixes land
     * far apart in the range.
     */
    public final static int STRING_159 = 0x7f060025;
    public final static int STRING_16 = 0x7f060029;
    public final static int STRING_160 = 0x7f060096;
    public final static int STRING_17 = 0x7f060034;
    public final static int STRING_18 = 0x7f060045;
    public final static int STRING_19 = 0x7f06003b;
    public final static int STRING_2 = 0x7f06003c;
    public final static int STRING_20 = 0x7f06002c;
    public final static int STRING_21 = 0x7f06002b;
    public final static int STRING_22 = 0x7f060044;
    public final static int STRING_23 = 0x7f06002f;
    public final static int STRING_24 = 0x7f060041;
    public final static int STRING_25 = 0x7f060043;
    public final static int STRING_26 = 0x7f06002e;
    public final static int STRING_27 = 0x7f06002d;
    public final static int STRING_28 = 0x7f06003d;
    public final static int STRING_29 = 0x7f060032;
    public final static int STRING_3 = 0x7f06003f;
    public final static int STRING_30 = 0x7f060026;
    public final static int STRING_31 = 0x7f060028;
    public final static int STRING_32 = 0x7f060027;
    public final static int STRING_33 = 0x7f060050;
    public final static int STRING_34 = 0x7f060049;
    public final static int STRING_35 = 0x7f060046;
    public final static int STRING_36 = 0x7f060048;
    public final static int STRING_37 = 0x7f06004b;
    public final static int STRING_38 = 0x7f06004a;
    public final static int STRING_39 = 0x7f06004e;
    public final static int STRING_4 = 0x7f06003a;
    public final static int STRING_40 = 0x7f06004c;
    public final static int STRING_41 = 0x7f06004d;
    public final static int STRING_42 = 0x7f060051;
    public final static int STRING_43 = 0x7f060047;
    public final static int STRING_44 = 0x7f06004f;
    /**
     * STRING_45 drops back to 0x7f060002, although its neighbours STRING_33 to STRING_46 otherwise
     * sit in the 0x46 to 0x52 low-byte band.
     */
    public final static int STRING_45 = 0x7f060002;
    public final static int STRING_46 = 0x7f060052;
    /**
     * STRING_47 holds 0x7f060089, between STRING_148 (0x7f060088) and STRING_142 (0x7f06008a) in
     * value, while STRING_48 drops to 0x7f060009.
     */
    public final static int STRING_47 = 0x7f060089;
    /**
     * STRING_48 through STRING_81 take every value from 0x7f060003 to 0x7f060024 exactly once, in
     * an order unrelated to their suffixes; for example, STRING_54 is 0x7f06000b and STRING_61 is
     * 0x7f06000a.
     */
    public final static int STRING_48 = 0x7f060009;
    public final static int STRING_49 = 0x7f060016;
    public final static int STRING_5 = 0x7f060040;
    public final static int STRING_50 = 0x7f060014;
    public final static int STRING_51 = 0x7f060012;
    public final static int STRING_52 = 0x7f060011;
    public final static int STRING_53 = 0x7f060010;
    public final static int STRING_54 = 0x7f06000b;
    public final static int STRING_55 = 0x7f06000f;
    public final static int STRING_56 = 0x7f06000d;
    public final static int STRING_57 = 0x7f06000e;
    public final static int STRING_58 = 0x7f06000c;
    public final static int STRING_59 = 0x7f06001a;
    public final static int STRING_6 = 0x7f060030;
    public final static int STRING_60 = 0x7f060019;
    public final static int STRING_61 = 0x7f06000a;
    public final static int STRING_62 = 0x7f060018;
    public final static int STRING_63 = 0x7f060017;
    public final static int STRING_64 = 0x7f060007;
    public final static int STRING_65 = 0x7f060008;
    public final static int STRING_66 = 0x7f060006;
    public final static int STRING_67 = 0x7f060024;
    public final static int STRING_68 = 0x7f060023;
    public final static int STRING_69 = 0x7f06001b;
    public final static int STRING_7 = 0x7f060036;
    public final static int STRING_70 = 0x7f06001d;
    public final static int STRING_71 = 0x7f06001c;
    public final static int STRING_72 = 0x7f06001e;
    public final static int STRING_73 = 0x7f060015;
    public final static int STRING_74 = 0x7f060013;
    public final static int STRING_75 = 0x7f060021;
    public final static int STRING_76 = 0x7f06001f;
    public final static int STRING_77 = 0x7f060020;
    public final static int STRING_78 = 0x7f060022;
    public final static int STRING_79 = 0x7f060005;
    public final static int STRING_8 = 0x7f060037;
    public final static int STRING_80 = 0x7f060004;
    public final static int STRING_81 = 0x7f060003;
    /**
     * STRING_82 through STRING_84 count down from 0x7f060072 to 0x7f060070, the reverse of their
     * suffix order.
     */
    public final static int STRING_82 = 0x7f060072;
    public final static int STRING_83 = 0x7f060071;
    public final static int STRING_84 = 0x7f060070;
    public final static int STRING_85 = 0x7f060090;
    public final static int STRING_86 = 0x7f060091;
    public final static int STRING_87 = 0x7f06008f;
    public final static int STRING_88 = 0x7f06008e;
    /**
     * STRING_89 holds 0x7f060053, just above STRING_46 (0x7f060052) and just below STRING_129
     * (0x7f060054).
     */
    public final static int STRING_89 = 0x7f060053;
    public final static int STRING_9 = 0x7f060038;
    /**
     * STRING_90 and STRING_91 hold 0x7f060080 and 0x7f06007f, on either side of the low-byte step
     * from 0x7f to 0x80.
     */
    public final static int STRING_90 = 0x7f060080;
    public final static int STRING_91 = 0x7f06007f;
    public final static int STRING_92 = 0x7f060084;
    public final static int STRING_93 = 0x7f060085;
    public final static int STRING_94 = 0x7f060083;
    public final static int STRING_95 = 0x7f060074;
    public final static int STRING_96 = 0x7f060078;
    public final static int STRING_97 = 0x7f060077;
    public final static int STRING_98 = 0x7f060073;
    public final static int STRING_99 = 0x7f060076;
}
